/*
 * Runs one LandiTrans instance through device search, Bluetooth open and close, open with a PIN,
 * and the audio-jack reader, then checks the ConnectState broadcasts the sequence produced. Search
 * results arrive through an ACTION_FOUND broadcast once the main looper is idled. At the end, the
 * connected flags of all sent broadcasts are collected in order and must match the opens and
 * closes.
 */
package com.landicorp.android.basetran.landi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finding, opening and closing readers through LandiTrans, with the connect-state broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandiConnectionTest {
    private static final String MAC = "00:15:83:68:DB:C3";

    @Test
    public void searchOpenCloseAndTheDefaultReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LandiTrans trans = LandiTrans.getInstance();
        trans.init(app);

        List<String> found = new ArrayList<>();
        // An array, so the anonymous listener can set the flag from an effectively final variable.
        boolean[] finished = {false};
        trans.searchDevices(new CommunicationManagerBase.DeviceSearchListener() {
            public void onDeviceFound(DeviceInfo device) { found.add(device.getIdentifier()); }
            public void onSearchFinished() { finished[0] = true; }
        }, 10000);
        assertTrue(adapter.isDiscovering());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(MAC)));
        shadowOf(Looper.getMainLooper()).idle();
        // onSearchFinished must have run by the time stopSearching returns, because finished[0] is
        // asserted right after.
        trans.stopSearching();
        assertEquals(Arrays.asList(MAC), found);
        assertTrue(finished[0]);

        assertTrue(trans.openDevice(MAC));
        assertTrue(trans.isConnected());
        trans.closeDevice();
        assertFalse(trans.isConnected());
        LandiTransTest.Outcome refused = new LandiTransTest.Outcome();
        trans.balanceTran(refused);
        // A job on a closed link ends at once: its latch is already at zero when balanceTran
        // returns, with no reader involved.
        assertEquals(0, refused.done.getCount());

        ShadowBluetoothDevice.reset(); // a fresh link for the next connection
        assertTrue(trans.openDeviceWithPin(MAC, "1234"));
        // The PIN given to openDeviceWithPin is set on the shadow device as its bytes.
        assertArrayEquals("1234".getBytes(), shadowOf(adapter.getRemoteDevice(MAC)).getPin());

        // the default reader is the audio-jack one: there only while something is plugged into the jack
        assertFalse(trans.openM15Device(null));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        assertTrue(trans.openM15Device(null));
        assertTrue(trans.isConnected());
        trans.closeDevice();
        assertFalse(trans.isConnected());

        List<Boolean> states = new ArrayList<>();
        // Only broadcasts with the ConnectState action count. Their "connected" extra defaults to
        // false if missing.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.landicorp.android.ConnectState".equals(sent.getAction())) states.add(sent.getBooleanExtra("connected", false));
        }
        // Traced: open true, close false, PIN open true, jack open true, close false. The failed
        // jack open adds nothing, and switching from the PIN link to the jack reader sends no
        // false.
        assertEquals(Arrays.asList(true, false, true, true, false), states);
    }
}
