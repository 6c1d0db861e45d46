/*
 * Asks the system to make the local adapter discoverable, then shows in a single TextView whether
 * the user agreed and for how long.
 */
package com.landicorp.bluetooth.test;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Bluetooth signal test: makes this phone discoverable so that a peer can find it and measure
 * its signal, and shows how that request ended.
 */
public class BtSignalTest extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the answer to this request.
     */
    private static final int REQUEST_DISCOVERABLE = 1;
    private static final int DISCOVERABLE_SECONDS = 300;

    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusText = new TextView(this);
        setContentView(statusText);

        // Without an adapter, the status text says so and no request is made.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            statusText.setText("\u672c\u673a\u6ca1\u6709\u84dd\u7259");
            return;
        }
        statusText.setText("\u8bbe\u7f6e\u84dd\u7259\u53ef\u88ab\u641c\u7d22\u5230\u3002\u3002\u3002");
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 s. The system dialog lets the user refuse, and the time granted comes back
        // in onActivityResult.
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_SECONDS);
        startActivityForResult(intent, REQUEST_DISCOVERABLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_DISCOVERABLE) {
            return;
        }
        // RESULT_CANCELED means the user declined or discoverability could not be set.
        if (resultCode == RESULT_CANCELED) {
            statusText.setText("\u84dd\u7259\u672a\u8bbe\u7f6e\u4e3a\u53ef\u88ab\u641c\u7d22");
        } else {
            // For this request the result code is the number of seconds granted.
            statusText.setText("\u84dd\u7259\u53ef\u88ab\u641c\u7d22 " + resultCode + " \u79d2\uff0c\u8bf7\u7528\u5bf9\u7aef\u8bbe\u5907\u6d4b\u8bd5\u4fe1\u53f7");
        }
    }
}
