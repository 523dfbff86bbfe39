package com.BT.UniversalPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2 and 8: the pad as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class UniversalPadTest {

    private static void enableBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    private static void assertPadSetUp(Activity pad) {
        assertTrue(((FrameLayout) pad.findViewById(R.id.bg)).getChildAt(0) instanceof DrawView);
        assertTrue(((FrameLayout) pad.findViewById(R.id.lg)).getChildAt(0) instanceof BarView);
        assertTrue(((CheckBox) pad.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void startShowsTitleAndPad() {
        enableBluetooth(true);
        UniversalPad pad = Robolectric.setupActivity(UniversalPad.class);
        assertEquals(pad.getString(R.string.app_name),
                ((TextView) pad.findViewById(R.id.title_left_text)).getText().toString());
        assertEquals("not connected", ((TextView) pad.findViewById(R.id.title_right_text)).getText().toString());
        assertPadSetUp(pad);
    }

    @Test
    public void bluetoothOffAsksToEnableIt() {
        enableBluetooth(false);
        UniversalPad refused = Robolectric.setupActivity(UniversalPad.class);
        Intent request = shadowOf(refused).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(refused.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        UniversalPad accepted = Robolectric.setupActivity(UniversalPad.class);
        request = shadowOf(accepted).getNextStartedActivityForResult().intent;
        shadowOf(accepted).receiveResult(request, Activity.RESULT_OK, null);
        assertFalse(accepted.isFinishing());
        assertPadSetUp(accepted);
    }

    @Test
    public void noBluetoothLeaves() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        UniversalPad pad = Robolectric.buildActivity(UniversalPad.class).create().get();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(pad.isFinishing());
    }

    @Test
    public void wakeLockFollowsTheFrontAndQuitCloses() {
        enableBluetooth(true);
        ActivityController<UniversalPad> controller = Robolectric.buildActivity(UniversalPad.class).setup();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.quit));
        assertTrue(controller.get().isFinishing());
        // Destroying the pad ends its sending task
        Handler task = ReflectionHelpers.getField(controller.get(), "tHandler");
        controller.destroy();
        assertFalse(task.post(() -> { }));
    }
}
