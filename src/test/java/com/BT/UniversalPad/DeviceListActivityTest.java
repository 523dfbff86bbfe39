package com.BT.UniversalPad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3: choosing the device, opened from the pad. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void enableBluetooth() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Opens the list as the pad's Connect button does. */
    private DeviceListActivity openFromPad() {
        UniversalPad pad = Robolectric.setupActivity(UniversalPad.class);
        pad.findViewById(R.id.button1).performClick();
        Intent intent = shadowOf(pad).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void broadcast(Activity list, Intent intent) {
        list.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsPairedAndFoundDevicesAndReturnsTheTappedOne() {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
                device("EV3", "00:16:53:00:00:01"), device("NXT", "00:16:53:00:00:02"))));
        DeviceListActivity list = openFromPad();
        ListView paired = list.findViewById(R.id.paired_devices);
        assertEquals(2, paired.getAdapter().getCount());
        assertTrue(Arrays.asList(paired.getAdapter().getItem(0), paired.getAdapter().getItem(1))
                .contains("EV3\n00:16:53:00:00:01"));

        list.findViewById(R.id.button_scan).performClick();
        assertEquals(list.getString(R.string.scanning), list.getTitle().toString());
        broadcast(list, new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("HC-05", "98:D3:31:00:00:03")));
        broadcast(list, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(list.getString(R.string.select_device), list.getTitle().toString());
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("HC-05\n98:D3:31:00:00:03", found.getAdapter().getItem(0));

        tap(found, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("98:D3:31:00:00:03",
                shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertTrue(list.isFinishing());
    }

    @Test
    public void noneRowsReturnNothing() {
        DeviceListActivity list = openFromPad();
        list.findViewById(R.id.button_scan).performClick();
        broadcast(list, new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ListView paired = list.findViewById(R.id.paired_devices);
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(list.getString(R.string.none_paired), paired.getAdapter().getItem(0));
        assertEquals(list.getString(R.string.none_found), found.getAdapter().getItem(0));

        tap(paired, 0);
        tap(found, 0);
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }
}
