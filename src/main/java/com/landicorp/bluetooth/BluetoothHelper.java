/*
 * Wraps the default BluetoothAdapter and turns Android's asynchronous calls into blocking ones by
 * polling. Enabling, bonding and closing loop with short sleeps until the wanted state appears or
 * a deadline passes. Discovery results reach the devices set through a broadcast receiver that
 * init registers and release removes, so init must come before startDiscovery for getDevices to
 * fill. Every device call goes through getDevice, which rejects malformed addresses and returns a
 * device only when an adapter exists. Socket methods report failure as false, null or a short
 * count, and log the exception instead of throwing.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Bluetooth on Android's own API for the test screens: adapter on and off, discovery, bonding,
 * and RFCOMM client and server sockets on the serial-port profile UUID.
 */
public class BluetoothHelper {
    private static final String TAG = "BluetoothHelper";
    /** The serial port profile, which the peer's server (or client) uses as well. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Service name that the server socket registers together with SPP_UUID.
     */
    private static final String SERVER_NAME = "landi_bluetooth_test";
    /**
     * Deadlines in milliseconds: 10 s for setEnabled to see the new state, 30 s for a bond change.
     */
    private static final long STATE_WAIT_MS = 10000;
    private static final long BOND_WAIT_MS = 30000;

    private final Context context;
    /**
     * Null on hardware without Bluetooth; every method that uses it checks it, either directly or
     * through getDevice.
     */
    private BluetoothAdapter adapter;
    /**
     * Insertion-ordered, so devices come back in the order they were found. The receiver on the
     * main thread and the callers share it, so every access locks it.
     */
    private final Set<BluetoothDevice> devices = new LinkedHashSet<BluetoothDevice>();
    /**
     * Guards against registering twice, and against unregistering a receiver that is not
     * registered, which Android rejects with an exception.
     */
    private boolean registered = false;

    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Each ACTION_FOUND broadcast carries one device, and the set drops a device it
            // already holds.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                synchronized (devices) {
                    devices.add(device);
                }
            }
        }
    };

    public BluetoothHelper(Context context) {
        this.context = context;
        this.adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Starts collecting the devices that discovery finds. */
    public void init() {
        if (!registered) {
            context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
    }

    public void release() {
        if (registered) {
            context.unregisterReceiver(foundReceiver);
            registered = false;
        }
        // A running discovery is cancelled as well, since it outlives the receiver.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    /** Switches the adapter on or off; with wait, returns only once the adapter is in that state (or after 10 s). */
    public boolean setEnabled(boolean on, boolean wait) {
        if (adapter == null) {
            return false;
        }
        // A change is requested only when the state differs, so enabling an enabled adapter
        // returns true without a call. enable and disable only start the change.
        if (adapter.isEnabled() != on) {
            boolean started = on ? adapter.enable() : adapter.disable();
            if (!started) {
                return false;
            }
        }
        if (!wait) {
            return true;
        }
        long end = System.currentTimeMillis() + STATE_WAIT_MS;
        // Polls every 100 ms. The result is the state at the end, so an adapter still switching
        // after 10 s yields false.
        while (adapter.isEnabled() != on && System.currentTimeMillis() < end) {
            sleep(100);
        }
        return adapter.isEnabled() == on;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /** Seconds the adapter stays discoverable. */
    public int getDiscoverableTimeout() {
        // Returns 0 when there is no adapter or no timeout is set.
        if (adapter == null || adapter.getDiscoverableTimeout() == null) {
            return 0;
        }
        return (int) adapter.getDiscoverableTimeout().getSeconds();
    }

    public boolean isDiscovering() {
        return adapter != null && adapter.isDiscovering();
    }

    public boolean isBonded(String mac) {
        BluetoothDevice device = getDevice(mac);
        return device != null && device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public String getLocalName() {
        return adapter == null ? null : adapter.getName();
    }

    public String getLocalAddress() {
        return adapter == null ? null : adapter.getAddress();
    }

    /** Forgets the devices found so far and starts a new discovery. */
    public boolean startDiscovery() {
        synchronized (devices) {
            // Cleared before the scan starts so that getDevices shows only this scan; the set
            // still fills only while init's receiver is registered.
            devices.clear();
        }
        return adapter != null && adapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        return adapter != null && adapter.cancelDiscovery();
    }

    /** The devices found since the last startDiscovery. */
    public Set<BluetoothDevice> getDevices() {
        synchronized (devices) {
            // Returns a copy taken under the lock, so callers can iterate while discovery keeps
            // adding.
            return new LinkedHashSet<BluetoothDevice>(devices);
        }
    }

    public boolean pair(String mac, boolean wait) {
        BluetoothDevice device = getDevice(mac);
        if (device == null) {
            return false;
        }
        // Already bonded counts as success with no new request. createBond only starts bonding;
        // with wait, the state is then polled every 200 ms for up to 30 s.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            return true;
        }
        if (!device.createBond()) {
            return false;
        }
        return !wait || waitBondState(device, BluetoothDevice.BOND_BONDED);
    }

    public boolean unpair(String mac, boolean wait) {
        BluetoothDevice device = getDevice(mac);
        if (device == null) {
            return false;
        }
        // Mirror of pair: with no bond there is nothing to remove.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            return true;
        }
        if (!device.removeBond()) {
            return false;
        }
        return !wait || waitBondState(device, BluetoothDevice.BOND_NONE);
    }

    /** An RFCOMM connection to the device's serial port, or null. */
    public BluetoothSocket connect(String mac) {
        BluetoothDevice device = getDevice(mac);
        if (device == null) {
            return null;
        }
        BluetoothSocket socket = null;
        try {
            // adapter cannot be null here, because getDevice returned a device. Discovery is
            // cancelled first because a running scan slows connecting.
            adapter.cancelDiscovery();
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails; on failure the half-made socket is closed and
            // null is returned.
            socket.connect();
            return socket;
        } catch (IOException e) {
            Log.e(TAG, "connect " + mac + ": " + e.getMessage());
            closeQuietly(socket);
            return null;
        }
    }

    public boolean send(BluetoothSocket socket, byte[] data) {
        return sendData(socket, data);
    }

    /**
     * Reads until len bytes have come or timeout ms have passed; returns how many bytes were read.
     */
    public int receive(BluetoothSocket socket, byte[] buffer, int len, int timeout) {
        int count = 0;
        long end = System.currentTimeMillis() + timeout;
        try {
            InputStream in = socket.getInputStream();
            while (count < len && System.currentTimeMillis() < end) {
                // Reads only what is available, so read never blocks past the deadline; when
                // nothing is available it sleeps 10 ms and checks again.
                int available = in.available();
                if (available > 0) {
                    int n = in.read(buffer, count, Math.min(available, len - count));
                    // -1 means the stream ended; the bytes read so far are still returned.
                    if (n < 0) {
                        break;
                    }
                    count += n;
                } else {
                    sleep(10);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "receive: " + e.getMessage());
        }
        // The count may be below len after a timeout, the end of the stream or an IOException.
        // With len 10, 4 and then 3 bytes arriving before the deadline give 7.
        return count;
    }

    /** Closes the socket; with wait, returns once it reports itself unconnected (at most 1 s). */
    public boolean close(BluetoothSocket socket, boolean wait) {
        boolean closed = disconnect(socket);
        long end = System.currentTimeMillis() + 1000;
        // Waits only when the close succeeded, and for at most 1 s. The return value is that of
        // the close, not whether isConnected turned false.
        while (wait && closed && socket.isConnected() && System.currentTimeMillis() < end) {
            sleep(10);
        }
        return closed;
    }

    public boolean disconnect(BluetoothSocket socket) {
        return closeSocket(socket);
    }

    public BluetoothServerSocket createServerSocket() {
        if (adapter == null) {
            return null;
        }
        try {
            // Registers SPP_UUID under SERVER_NAME, so a client that connects to that UUID reaches
            // this socket.
            return adapter.listenUsingRfcommWithServiceRecord(SERVER_NAME, SPP_UUID);
        } catch (IOException e) {
            Log.e(TAG, "listen: " + e.getMessage());
            return null;
        }
    }

    /** Blocks until a client connects; null when the server socket fails or is closed. */
    public BluetoothSocket acceptSocket(BluetoothServerSocket serverSocket) {
        try {
            // Closing the server socket from another thread with closeServerSocket makes accept
            // throw, which ends here as null.
            return serverSocket.accept();
        } catch (IOException e) {
            Log.e(TAG, "accept: " + e.getMessage());
            return null;
        }
    }

    public boolean sendData(BluetoothSocket socket, byte[] data) {
        if (socket == null || data == null) {
            return false;
        }
        try {
            OutputStream out = socket.getOutputStream();
            // Writes the whole array and flushes. Returns false for a null socket, null data or a
            // write error.
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "send: " + e.getMessage());
            return false;
        }
    }

    public boolean closeSocket(BluetoothSocket socket) {
        if (socket == null) {
            return false;
        }
        try {
            socket.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "close: " + e.getMessage());
            return false;
        }
    }

    public boolean closeServerSocket(BluetoothServerSocket serverSocket) {
        if (serverSocket == null) {
            return false;
        }
        try {
            serverSocket.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "close server: " + e.getMessage());
            return false;
        }
    }

    private BluetoothDevice getDevice(String mac) {
        // checkBluetoothAddress wants the form XX:XX:XX:XX:XX:XX with upper-case hex, so a
        // lower-case address gives null here and every caller fails.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter.getRemoteDevice(mac);
    }

    private boolean waitBondState(BluetoothDevice device, int state) {
        long end = System.currentTimeMillis() + BOND_WAIT_MS;
        // Returns the state actually reached, so a bond still in progress after 30 s gives false.
        while (device.getBondState() != state && System.currentTimeMillis() < end) {
            sleep(200);
        }
        return device.getBondState() == state;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so code further up the stack can
            // still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
