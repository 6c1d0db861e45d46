/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.api.CommunicationManagerBase),
 * which cannot be had. It carries the library's exchanges with the reader over an RFCOMM BluetoothSocket
 * (serial port profile) to the reader's MAC, through Android's Bluetooth API; the reader itself is not
 * rebuilt (a run plays it on the socket's other end).
 *
 * Frame on the wire, both ways:
 *   02 | type | length (2 bytes, big-endian) | payload | LRC | 03
 *   LRC = XOR of the type byte, the two length bytes and the payload.
 *   type 'D' (0x44): data; from the phone a request, from the reader its answer (-> onReceive)
 *   type 'P' (0x50): a progress message from the reader (-> onProgress)
 * exchangeData writes one 'D' frame with the caller's bytes, calls onSendOK, and from then on a reader
 * thread hands every frame that comes in to that callback (on the reader thread); no 'D' answer within
 * the timeout gives onTimeout. Errors: 7 frame format, 12 exchange cancelled, 20 link lost.
 * The audio-jack channel has no modem here: it opens (and stays connected) only while the phone reports a
 * wired headset, i.e. a reader plugged into the jack, and carries no data. Only classic (SPP) search is done. */
package com.landicorp.robert.comm.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.landicorp.download.FirmwareDownloader;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.adapter.CommParameter;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class CommunicationManagerBase {
    private static final String TAG = "CommManager";

    public enum DeviceCommunicationChannel {
        AUDIOJACK, BLUETOOTH
    }

    public enum CommunicationMode {
        MODE_DUPLEX
    }

    public interface DeviceSearchListener {
        void onDeviceFound(DeviceInfo device);

        void onSearchFinished();
    }

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte TYPE_DATA = 'D';
    public static final byte TYPE_PROGRESS = 'P';

    public static final int ERROR_FRAME = 7;
    public static final int ERROR_CANCELLED = 12;
    public static final int ERROR_LINK_LOST = 20;

    private static final Map<DeviceCommunicationChannel, CommunicationManagerBase> instances =
            new EnumMap<DeviceCommunicationChannel, CommunicationManagerBase>(DeviceCommunicationChannel.class);

    private final DeviceCommunicationChannel channel;
    private final Context context;
    private final Timer timer = new Timer("landi-comm-timeout", true);
    private final Object writeLock = new Object();

    private volatile BluetoothSocket socket;
    private volatile BluetoothSocket connectingSocket;
    private volatile boolean openBroken;
    private volatile boolean closing;
    private volatile boolean audioOpen;
    private volatile CommunicationCallBack callback;
    private CommunicationMode mode;
    private Thread readerThread;
    private int exchangeId = 0;
    private boolean waiting = false;
    private TimerTask timeoutTask;

    protected CommunicationManagerBase(DeviceCommunicationChannel channel, Context context) {
        this.channel = channel;
        this.context = context;
    }

    /** One manager per channel, so every part of the library shares the open link. */
    public static synchronized CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        CommunicationManagerBase manager = instances.get(channel);
        if (manager == null) {
            manager = new CommunicationManagerBase(channel, context == null ? null : context.getApplicationContext());
            instances.put(channel, manager);
        }
        return manager;
    }

    public int openDevice(String identifier, CommunicationCallBack callback) {
        return open(identifier, null, callback, CommunicationMode.MODE_DUPLEX);
    }

    public int openDevice(String identifier, CommParameter parameter, CommunicationCallBack callback, CommunicationMode mode) {
        if (parameter != null) {
            Log.d(TAG, "open with " + parameter);
        }
        return open(identifier, null, callback, mode);
    }

    public int openDeviceWithSetpin(String identifier, String pin, CommunicationCallBack callback, CommunicationMode mode) {
        return open(identifier, pin, callback, mode);
    }

    private int open(String identifier, String pin, CommunicationCallBack callback, CommunicationMode mode) {
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            if (!headsetPlugged()) {
                Log.w(TAG, "no device on the audio jack");
                return -1;
            }
            this.mode = mode;
            this.callback = callback;
            audioOpen = true;
            return 0;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            Log.w(TAG, "bluetooth is off");
            return -1;
        }
        if (identifier == null || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
            Log.w(TAG, "not a bluetooth address: " + identifier);
            return -1;
        }
        closeResource();
        BluetoothDevice device = adapter.getRemoteDevice(identifier);
        BluetoothSocket s = null;
        try {
            if (pin != null) {
                device.setPin(pin.getBytes("UTF-8"));
            }
            adapter.cancelDiscovery();
            openBroken = false;
            s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            connectingSocket = s;
            s.connect();
        } catch (IOException e) {
            Log.w(TAG, "connect " + identifier + ": " + e.getMessage());
            closeQuietly(s);
            return -1;
        } finally {
            connectingSocket = null;
        }
        if (openBroken) {
            closeQuietly(s);
            return -1;
        }
        this.socket = s;
        this.mode = mode;
        this.callback = callback;
        this.closing = false;
        startReader(s);
        return 0;
    }

    public boolean isConnected() {
        if (channel == DeviceCommunicationChannel.AUDIOJACK) {
            return audioOpen && headsetPlugged();
        }
        BluetoothSocket s = socket;
        return s != null && s.isConnected();
    }

    /** Aborts an open that is still connecting. */
    public void breakOpenProcess() {
        openBroken = true;
        closeQuietly(connectingSocket);
    }

    private boolean headsetPlugged() {
        AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.isWiredHeadsetOn();
    }

    public void closeResource() {
        closing = true;
        audioOpen = false;
        BluetoothSocket s = socket;
        socket = null;
        closeQuietly(s);
        if (readerThread != null) {
            readerThread.interrupt();
            readerThread = null;
        }
        synchronized (this) {
            waiting = false;
            cancelTimeout();
        }
        mode = null;
    }

    /** 0 when the frame went out; the answer comes to the callback. */
    public int exchangeData(List<Byte> data, long timeout, final CommunicationCallBack callback) {
        BluetoothSocket s = socket;
        if (s == null || !s.isConnected()) {
            return -1;
        }
        byte[] payload = new byte[data.size()];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = data.get(i);
        }
        final int id;
        synchronized (this) {
            cancelTimeout();
            this.callback = callback;
            id = ++exchangeId;
            waiting = true;
        }
        try {
            synchronized (writeLock) {
                OutputStream out = s.getOutputStream();
                out.write(frame(TYPE_DATA, payload));
                out.flush();
            }
        } catch (IOException e) {
            Log.w(TAG, "send: " + e.getMessage());
            synchronized (this) {
                waiting = false;
            }
            return -1;
        }
        callback.onSendOK();
        synchronized (this) {
            if (waiting && id == exchangeId) {
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (CommunicationManagerBase.this) {
                            if (!waiting || id != exchangeId) {
                                return;
                            }
                            waiting = false;
                        }
                        callback.onTimeout();
                    }
                };
                timer.schedule(timeoutTask, Math.max(1, timeout));
            }
        }
        return 0;
    }

    /** 0 when a waiting exchange was cancelled (its callback gets error 12). */
    public int cancelExchange() {
        CommunicationCallBack cb;
        synchronized (this) {
            if (!waiting) {
                return -1;
            }
            waiting = false;
            cancelTimeout();
            cb = callback;
        }
        if (cb != null) {
            cb.onError(ERROR_CANCELLED, "exchange cancelled");
        }
        return 0;
    }

    /** Sends raw bytes to a Bluetooth slip printer on its own RFCOMM connection. */
    public int printer(String address, byte[] data) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        BluetoothSocket s = null;
        try {
            s = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            OutputStream out = s.getOutputStream();
            out.write(data);
            out.flush();
            return 0;
        } catch (IOException e) {
            Log.w(TAG, "printer " + address + ": " + e.getMessage());
            return -1;
        } finally {
            closeQuietly(s);
        }
    }

    /** Runs the tree's FirmwareDownloader over this link, on a thread of its own (it blocks while it works). */
    public void downLoad(final String filePath, final DownloadCallback callback) {
        new Thread("landi-download") {
            @Override
            public void run() {
                new FirmwareDownloader().download(CommunicationManagerBase.this, filePath, callback);
            }
        }.start();
    }

    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return channel;
    }

    /** 1 while open in duplex mode. */
    public int getCommunicationMode() {
        return mode == CommunicationMode.MODE_DUPLEX ? 1 : 0;
    }

    // ---- search (classic discovery; the BLE flag is not used by any caller and is ignored) ----

    private static BroadcastReceiver searchReceiver;
    private static Context searchContext;
    private static DeviceSearchListener searchListener;
    private static Handler searchHandler;
    private static final Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            stopSearchDevices();
        }
    };

    public static synchronized void searchDevices(DeviceSearchListener listener, boolean searchBle, boolean searchSpp,
                                                  long timeout, Context context) {
        stopSearchDevices();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (listener == null || context == null || adapter == null || !adapter.isEnabled() || !searchSpp) {
            if (listener != null) {
                listener.onSearchFinished();
            }
            return;
        }
        searchListener = listener;
        searchContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        searchReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    DeviceSearchListener l = searchListener;
                    if (device != null && l != null) {
                        DeviceInfo info = new DeviceInfo();
                        info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
                        info.setIdentifier(device.getAddress());
                        info.setName(device.getName());
                        l.onDeviceFound(info);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    stopSearchDevices();
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        searchContext.registerReceiver(searchReceiver, filter);
        searchHandler = new Handler(Looper.getMainLooper());
        searchHandler.postDelayed(searchTimeout, timeout);
        adapter.startDiscovery();
    }

    public static synchronized void stopSearchDevices() {
        if (searchReceiver == null) {
            return;
        }
        searchContext.unregisterReceiver(searchReceiver);
        searchHandler.removeCallbacks(searchTimeout);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        DeviceSearchListener l = searchListener;
        searchReceiver = null;
        searchContext = null;
        searchListener = null;
        searchHandler = null;
        l.onSearchFinished();
    }

    // ---- frames ----

    static byte[] frame(byte type, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 6);
        out.write(STX);
        out.write(type);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        out.write(lrc(type, payload));
        out.write(ETX);
        return out.toByteArray();
    }

    static byte lrc(byte type, byte[] payload) {
        byte sum = (byte) (type ^ (payload.length >> 8) ^ payload.length);
        for (byte b : payload) {
            sum ^= b;
        }
        return sum;
    }

    private void startReader(final BluetoothSocket s) {
        readerThread = new Thread("landi-comm-reader") {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (!closing && socket == s) {
                        readFrame(in);
                    }
                } catch (IOException e) {
                    if (!closing && socket == s) {
                        Log.w(TAG, "link lost: " + e.getMessage());
                        socket = null;
                        closeQuietly(s);
                        synchronized (CommunicationManagerBase.this) {
                            waiting = false;
                            cancelTimeout();
                        }
                        CommunicationCallBack cb = callback;
                        if (cb != null) {
                            cb.onError(ERROR_LINK_LOST, "bluetooth link lost");
                        }
                    }
                }
            }
        };
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private void readFrame(DataInputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                throw new IOException("end of stream");
            }
        } while (b != STX);
        byte type = in.readByte();
        int length = in.readUnsignedShort();
        byte[] payload = new byte[length];
        in.readFully(payload);
        byte check = in.readByte();
        byte end = in.readByte();
        CommunicationCallBack cb = callback;
        if (end != ETX || check != lrc(type, payload) || (type != TYPE_DATA && type != TYPE_PROGRESS)) {
            Log.w(TAG, "bad frame, type " + type + " length " + length);
            if (cb != null) {
                cb.onError(ERROR_FRAME, "frame format error");
            }
            return;
        }
        if (type == TYPE_PROGRESS) {
            if (cb != null) {
                cb.onProgress(payload);
            }
            return;
        }
        synchronized (this) {
            waiting = false;
            cancelTimeout();
        }
        if (cb != null) {
            cb.onReceive(payload);
        }
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
