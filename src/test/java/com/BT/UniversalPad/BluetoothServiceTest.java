package com.BT.UniversalPad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 to 7: the link to the device, driven through the pad. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private UniversalPad pad;
    private BluetoothDevice device;
    private BluetoothSocket socket;

    @Before
    public void startPad() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice("00:16:53:00:00:01");
        shadowOf(device).setName("EV3");
        // The device hands the app this same socket
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        pad = Robolectric.setupActivity(UniversalPad.class);
    }

    private String title() {
        return ((TextView) pad.findViewById(R.id.title_right_text)).getText().toString();
    }

    /** Runs the main looper until the title and the latest toast read so, or five seconds pass. */
    private void await(String title, String toast) throws InterruptedException {
        for (int i = 0; i < 500 && !(title().equals(title) && toast.equals(ShadowToast.getTextOfLatestToast())); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(title, title());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Presses Connect, as long as the service listens, and returns the list's request. */
    private Intent pressConnect() {
        pad.findViewById(R.id.button1).performClick();
        Intent request = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), request.getComponent().getClassName());
        return request;
    }

    private void chooseDevice() {
        Intent data = new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, device.getAddress());
        shadowOf(pad).receiveResult(pressConnect(), Activity.RESULT_OK, data);
    }

    private void touch(int id, float x, float y) {
        View view = ((FrameLayout) pad.findViewById(id)).getChildAt(0);
        view.layout(0, 0, 200, 200);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    private byte[] sent(int length) throws IOException {
        byte[] bytes = new byte[length];
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(bytes);
        return bytes;
    }

    @Test
    public void chosenDeviceGetsConnected() throws Exception {
        chooseDevice();
        await("connected to EV3", "Connected to EV3");
    }

    @Test
    public void failedConnectToastsAndListensAgain() throws Exception {
        // A closed socket fails to connect here
        socket.close();
        chooseDevice();
        await("not connected", "Unable to connect device");
        pressConnect();
    }

    @Test
    public void incomingConnectionGetsConnected() throws Exception {
        Object service = ReflectionHelpers.getField(pad, "mBTService");
        BluetoothServerSocket server = ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "mAcceptThread"), "mmServerSocket");
        socket = shadowOf(server).deviceConnected(device);
        await("connected to EV3", "Connected to EV3");
    }

    @Test
    public void touchesAreSentAsBytesOrText() throws Exception {
        chooseDevice();
        await("connected to EV3", "Connected to EV3");
        touch(R.id.bg, 150, 150);
        touch(R.id.lg, 20, 0);
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The 100 ms pauses between packets must not hold up the main thread
        assertTrue(System.nanoTime() - start < 200_000_000L);
        assertArrayEquals(new byte[] {50, -50, 0, 0, 0, -80}, sent(6));
        // Lets the task finish its pause and schedule its next run
        shadowOf(((Handler) ReflectionHelpers.getField(pad, "tHandler")).getLooper()).idle();

        pad.findViewById(R.id.checkBox1).performClick();
        touch(R.id.bg, 100, 0);
        touch(R.id.lg, 200, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("0,100,0\n0,0,100\n", new String(sent(16), StandardCharsets.US_ASCII));
    }

    @Test
    public void lostLinkToastsAndListensAgain() throws Exception {
        chooseDevice();
        await("connected to EV3", "Connected to EV3");
        shadowOf(socket).getInputStreamFeeder().close();
        await("not connected", "Device connection was lost");
        pressConnect();
    }
}
