/*
 * Drives a Bluetooth test screen where each button runs one BluetoothHelper action and writes the
 * result to a log box. The actions are switching Bluetooth on or off, showing local info,
 * discovery, pairing, a 50-round send-and-receive test, and a receiving server. Open, close, pair,
 * unpair, the comm test and the server run on new threads and report through showMessage, which
 * posts a Message that messageHandler appends to the log on the UI thread. The address field is
 * refreshed from the MAC box when info, pair, unpair or the comm test is pressed. The server field
 * holds the server the server button creates, which is stopped on close and in onDestroy. onCreate
 * creates and initializes the helper before any listener is attached, and onDestroy releases it
 * last.
 */
package com.landicorp.andcomlib;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.norlerio.net.R;
import com.landicorp.bluetooth.BluetoothHelper;
import com.landicorp.bluetooth.test.BluetoothTestServer;
import com.landicorp.bluetooth.test.BtSignalTest;
import com.landicorp.log.Logger;
import com.landicorp.util.CommonUtils;
import com.landicorp.util.ContextHelper;

import java.util.Set;

public class BluetoothActivity extends Activity {
    /**
     * Used both as the log tag and as the Bundle key under which showMessage stores text and
     * handleMessage reads it back.
     */
    private static final String TAG = "landi_tag_AndComLib_bluetoothActivity";

    ContextHelper contextHelper;
    BluetoothHelper bluetoothManager;

    EditText logText;
    EditText macInput;
    Button openButton;
    Button closeButton;
    Button localInfoButton;
    Button signalTestButton;
    Button pairButton;
    Button unpairButton;
    Button commTestButton;
    Button scanButton;
    Button stopScanButton;
    Button serverButton;

    /**
     * Target device for info, pair, unpair and the comm test; it is re-read from the MAC box when
     * those buttons are pressed, and runCommTest and reconnectAndSend read it on worker threads.
     */
    private String address;

    /**
     * handle messages
     */
    Handler messageHandler = new Handler() {
        // Runs on the UI thread for each Message sent by showMessage, so worker threads never
        // touch logText directly; the text gets a CRLF ending, goes to Logger, and is appended
        // after the cursor is moved to the current end.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String message = msg.getData().getString(TAG) + "\r\n";
            logText.setSelection(logText.length());
            Logger.log(TAG, message);
            logText.append(message);
            logText.invalidate();
        }
    };

    /**
     * Set by the server button; the close button stops, closes and clears it, and onDestroy stops
     * and closes it.
     */
    BluetoothTestServer server = null;

    /**
     * Last connection opened by runCommTest or reconnectAndSend; each comm-test round overwrites
     * it.
     */
    BluetoothSocket socket = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landi_bluetooth);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The helper is built and initialized before the views get listeners that call it.
        bluetoothManager = new BluetoothHelper(BluetoothActivity.this);
        contextHelper = new ContextHelper(BluetoothActivity.this);
        bluetoothManager.init();

        initViews();
        setListeners();
    }

    private void initViews(){

        logText = (EditText) findViewById(com.norlerio.ui.R.id.landi_bt_log);
        macInput = (EditText)this.findViewById( R.id.landi_bt_mac);
        openButton = (Button)this.findViewById( R.id.landi_bt_open);
        closeButton = (Button)this.findViewById( R.id.landi_bt_close);
        localInfoButton = (Button)this.findViewById( com.norlerio.ui.R.id.landi_bt_local_info);
        signalTestButton = (Button) findViewById(com.norlerio.ui.R.id.landi_bt_signal_test) ;
        pairButton = (Button)this.findViewById(com.norlerio.ui.R.id.landi_bt_pair);
        commTestButton = (Button)this.findViewById(com.norlerio.ui.R.id.landi_bt_comm_test);
        scanButton = (Button)this.findViewById(com.norlerio.ui.R.id.landi_bt_scan);
        serverButton = (Button)this.findViewById(com.norlerio.ui.R.id.landi_bt_server);

        stopScanButton = (Button)this.findViewById(com.norlerio.ui.R.id.landi_bt_stop_scan);
        unpairButton = (Button)findViewById(com.norlerio.ui.R.id.landi_bt_unpair);

        // A default device address is put in the MAC box so the tests can run without typing one.
        address = "00:15:83:68:DB:C3";
        macInput.setText(address);
    }

    private void setListeners(){
        // Takes the prefilled address once at setup; handlers that use the address read the box
        // again on each press, so later edits take effect.
        address = macInput.getText().toString();

        openButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switching on runs on a worker thread, and both status lines reach the log
                // through showMessage.
                new Thread() {
                    public void run() {
                        super.run();
                        showMessage("\u84dd\u7259\u6253\u5f00\u4e2d...");
                        boolean isOpen = bluetoothManager.setEnabled(true, true);
                        showMessage("\u84dd\u7259\u6253\u5f00:" + isOpen);
                    }
                }.start();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new Thread(){
                    public void run(){
                        super.run();
                        showMessage("\u84dd\u7259\u5173\u95ed\u4e2d...");
                        boolean isClose = bluetoothManager.setEnabled(false, true);
                        showMessage("\u84dd\u7259\u5173\u95ed:" + isClose);
                        // The server is stopped and closed, and clearing it lets the server button
                        // create a new one after Bluetooth is turned on again.
                        if(server != null){
                            server.setStopped(true);
                            server.closeServer();
                        }
                        server = null;
                    }
                }.start();

            }
        });

        localInfoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // This handler runs on the UI thread, so it writes logText directly: setText
                // clears the log before the first line and later lines are appended, while the
                // name and address lines go through showMessage and so appear after the others.
                address = macInput.getText().toString();

                Logger.log(TAG, "\u84dd\u7259\u662f\u5426\u6253\u5f00:" +
                        bluetoothManager.isEnabled());
                Logger.log(TAG, "\u84dd\u7259\u53ef\u88ab\u68c0\u6d4b\u5230\u8d85\u65f6\u65f6\u95f4:" + bluetoothManager.getDiscoverableTimeout());
                Logger.log(TAG, "\u84dd\u7259\u6b63\u5728\u641c\u7d22:" + bluetoothManager.isDiscovering());
                Logger.log(TAG, "\u84dd\u7259\u548c\u8bbe\u5907\u5df2\u7ecf\u914d\u5bf9:" + bluetoothManager.isBonded(address));

                logText.setText("\u84dd\u7259\u662f\u5426\u6253\u5f00:" +
                        bluetoothManager.isEnabled() + "\r\n");

                logText.append("\u84dd\u7259\u53ef\u88ab\u68c0\u6d4b\u5230\u8d85\u65f6\u65f6\u95f4:" + bluetoothManager.getDiscoverableTimeout() + "\r\n");

                logText.append("\u84dd\u7259\u6b63\u5728\u641c\u7d22:" + bluetoothManager.isDiscovering() + "\r\n");

                logText.append("\u84dd\u7259\u548c\u8bbe\u5907\u5df2\u7ecf\u914d\u5bf9:" + bluetoothManager.isBonded(address)+ "\r\n");

                showMessage("Local Name:" + bluetoothManager.getLocalName());
                showMessage("Local Mac:" + bluetoothManager.getLocalAddress());
            }
        });

        signalTestButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Replaces the log with one status line, then opens the BtSignalTest screen.
                logText.setText("\u8bbe\u7f6e\u84dd\u7259\u53ef\u88ab\u641c\u7d22\u5230\u3002\u3002\u3002");
                Intent intent = new Intent();
                intent.setClass(BluetoothActivity.this, BtSignalTest.class);
                startActivity(intent);
            }
        });

        scanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                logText.setText("\u626b\u63cf\u84dd\u7259\u8bbe\u5907\u3002\u3002\u3002\r\n");
                // Discovery only starts here; found devices are listed by the stop-scan button.
                bluetoothManager.startDiscovery();
            }
        });

        stopScanButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                logText.setText("\u5173\u95ed\u84dd\u7259\u626b\u63cf\u3002\u3002\u3002\r\n");
                bluetoothManager.cancelDiscovery();

                // Devices are listed after discovery is cancelled, one log line each; an empty set
                // adds nothing after the status line.
                Set<BluetoothDevice> devices = bluetoothManager.getDevices();
                for(BluetoothDevice d : devices){
                    showMessage("Name:" + d.getName() + " ; mac: " + d.getAddress());
                }
            }
        });

        pairButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                address = macInput.getText().toString();
                new Thread() {
                    public void run() {
                        super.run();
                        showMessage("\u914d\u5bf9\u4e2d...");
                        // The address was read from the box on the UI thread before this thread
                        // started.
                        boolean success = bluetoothManager.pair(address, true);
                        showMessage("\u914d\u5bf9\uff1a" + success);
                    }
                }.start();

            }
        });

        unpairButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                address = macInput.getText().toString();
                new Thread() {
                    public void run() {
                        super.run();
                        showMessage("\u89e3\u914d\u5bf9\u4e2d...");
                        boolean success = bluetoothManager.unpair(address, true);
                        showMessage("\u53d6\u6d88\u84dd\u7259\u914d\u5bf9\uff1a" + success);
                    }
                }.start();

            }
        });

        commTestButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                address = macInput.getText().toString();
                logText.setText("\u84dd\u7259\u901a\u8baf\u6d4b\u8bd5...\r\n");
                new Thread(){
                    public void run(){
                        super.run();
                        // The 50 connect rounds would block the UI thread, so the test runs on a
                        // worker thread and reports only through showMessage.
                        runCommTest();
                    }
                }.start();

            }
        });

        serverButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new Thread(){
                    public void run(){
                        super.run();
                        showMessage("\u5f00\u542f\u84dd\u7259\u670d\u52a1\u7aef");
                        // Only one server per screen: a press while one exists only shows the
                        // message; the check and the creation are one step, so quick presses make
                        // one. receiveLoop runs on this worker thread.
                        BluetoothTestServer created = null;
                        synchronized (BluetoothActivity.this) {
                            if(server == null) created = server = new BluetoothServer(BluetoothActivity.this);
                        }
                        if(created != null){
                            created.setStopped(false);
                            created.receiveLoop();
                        }
                    }
                }.start();
            }
        });
    }

    /**
     * Stop the Bluetooth server
     */
    protected void onDestroy() {
        Logger.log(TAG, "onDestory");
        super.onDestroy();
        // The server, if any, is flagged stopped before it is closed, and the helper is released
        // only after that.
        if(server != null){
            server.setStopped(true);
            server.closeServer();
        }
        bluetoothManager.release();
    }

    /**
     * Routes the test server's status text into this screen's log through showMessage, so messages
     * from the server's worker thread are shown on the UI thread.
     */
    class BluetoothServer extends BluetoothTestServer{
        public BluetoothServer(Context context){
            super(context);
        }

        @Override
        public void showStatus(String message){
            BluetoothActivity.this.showMessage(message);
        }
    }

    /**
     * Callable from any thread: the text travels in a new Message's Bundle under the TAG key and
     * is appended to the log when messageHandler handles it.
     */
    public void showMessage(String message) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString(TAG, message);
        msg.setData(data);
        messageHandler.sendMessage(msg);
    }

    private void runCommTest(){
        // Counters start at zero on every run, so the tally covers only this press.
        int fail = 0;
        int success = 0;
        // One buffer is reused by every round.
        byte[] rxBuffer = new byte[512];
        int rxLength;

        // Fifty independent rounds; each one connects, sends, receives, compares and closes, and
        // any failed step adds one to fail.
        for(int i = 0; i < 50; i ++){
            socket = bluetoothManager.connect(address);

            if(socket != null){
                showMessage("\u91cd\u65b0\u8fde\u63a5\u84dd\u7259\u6210\u529f");
                showMessage("\u53d1\u9001\u6570\u636e\u3002\u3002\u3002");
                // The payload is the 512 bytes built by createBytes(512, 1), the same call the
                // check below repeats.
                if(bluetoothManager.send(socket, CommonUtils.createBytes(512, 1))){
                    showMessage("\u6570\u636e\u53d1\u9001\u6210\u529f\uff0c\u63a5\u6536\u6570\u636e\u3002\u3002\u3002");
                    rxLength = bluetoothManager.receive(socket, rxBuffer, 512, 10000);
                    // All 512 bytes must have come this round (the buffer still holds the last
                    // round's), and they are compared with a freshly built copy of the sent pattern.
                    if(rxLength != 512 || !CommonUtils.bytesEqual(CommonUtils.createBytes(512, 1), rxBuffer)){
                        fail ++;
                    }else{
                        success ++;
                    }
                    showMessage("\u8bfb\u53d6\u6570\u636e\u957f\u5ea6\uff1a" + rxLength);

                }else{
                    // A failed send counts as a failure without trying to receive, and the socket
                    // is still closed below.
                    fail ++;
                }

                // Every connected round closes its socket, so the next round opens a new
                // connection.
                bluetoothManager.close(socket, true);
            }else{
                // A failed connect counts as one failure and skips send and close.
                fail ++;
                showMessage("\u8fde\u63a5\u84dd\u7259\u5931\u8d25");
            }
            // Running tally after each round; for example, if rounds 1 and 3 pass and round 2
            // fails to connect, the third line reads success = 2/3.
            showMessage("success = " + success +"/" + (fail + success));
        }


    }

    /**
     * Disconnects any socket left from before, clearing the field only if that succeeds, then
     * connects to the address again, sends the 512-byte pattern, logs how many bytes came back
     * without checking them, and disconnects.
     */
    private void reconnectAndSend(){
        byte[] rxBuffer = new byte[512];

        if(socket != null){
            if(bluetoothManager.disconnect(socket)){
                showMessage("\u65ad\u5f00\u84dd\u7259\u6210\u529f");
                socket = null;
            }else{
                showMessage("\u65ad\u5f00\u84dd\u7259\u5931\u8d25");
            }
        }
        showMessage("\u91cd\u65b0\u8fde\u63a5\u84dd\u7259");
        socket = bluetoothManager.connect(address);

        if(socket != null){
            showMessage("\u91cd\u65b0\u8fde\u63a5\u84dd\u7259\u6210\u529f");
            showMessage("\u53d1\u9001\u6570\u636e\u3002\u3002\u3002");
            if(bluetoothManager.send(socket, CommonUtils.createBytes(512, 1))){
                showMessage("\u6570\u636e\u53d1\u9001\u6210\u529f\uff0c\u63a5\u6536\u6570\u636e\u3002\u3002\u3002");

                int rxLength = bluetoothManager.receive(socket, rxBuffer, 512, 10000);
                showMessage("\u8bfb\u53d6\u6570\u636e\u957f\u5ea6\uff1a" + rxLength);
            }
            // Disconnects whether or not the send succeeded.
            bluetoothManager.disconnect(socket);
        }else{
            showMessage("\u8fde\u63a5\u84dd\u7259\u5931\u8d25");
        }

    }

}
