/*
 * Runs a Bluetooth test server through BluetoothHelper. receiveLoop accepts one client at a time
 * and echoes each received chunk back. sendTestPacket accepts a single client and sends it one
 * fixed framed packet ten times. Both methods create the server socket and store it in
 * serverSocket, so another thread can close it through closeServer. Status lines are shown by
 * casting context to BluetoothActivity, so the context passed to the constructor must be one, or
 * the first message throws ClassCastException.
 */
package com.landicorp.bluetooth.test;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.landicorp.andcomlib.BluetoothActivity;
import com.landicorp.bluetooth.BluetoothHelper;
import com.landicorp.g.CommonUtils;
import com.landicorp.l.Logger;
import com.landicorp.n.ThreadUtil;
import com.landicorp.q.HexFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public abstract class BluetoothTestServer {
	private static final String TAG = "landi_tag_andcomlib_bluetoothTestServer";
	
	Context context;
	BluetoothServerSocket serverSocket = null;	
	BluetoothHelper helper = null;
	
	/**
	 * Checked only at the top of the outer loop in receiveLoop, so setting it takes effect after
	 * the current client disconnects.
	 */
	private boolean stopped = false;
	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public BluetoothTestServer(Context context) {
		this.context = context;
		helper = new BluetoothHelper(context);
	}
		
	public void closeServer(){
		if(serverSocket!=null){
			Logger.i(TAG, "close server : " + helper.closeServerSocket(serverSocket));
			// Clearing the field makes a second closeServer call do nothing.
			serverSocket = null;
		}
	}
	
	public abstract void showStatus(String status);
	public void receiveLoop() {
		int bytes;
		byte[] buf = new byte[1024];
		byte[] msg;
		serverSocket = helper.createServerSocket();
		if(serverSocket == null) return;
		// Each pass serves exactly one client, from accept until that client's stream ends or
		// fails.
		while (!stopped) {
			BluetoothSocket socket = null;
			((BluetoothActivity) context).showMessage("开始蓝牙侦听...");
			// It will block
			socket = helper.acceptSocket(serverSocket);

			// Returns without reaching the closeServerSocket call at the end, but the field stays
			// set, so closeServer can still close it.
			if (socket == null)
				return;
			((BluetoothActivity) context).showMessage("有设备接入");
			InputStream inputStream;
			try {
				inputStream = socket.getInputStream();
				while (true) {
					try {
						// A read returns between 1 and 1024 bytes, or -1 at end of stream, which
						// ends this client.
						if ((bytes = inputStream.read(buf)) == -1) {
							break;
						}
					} catch (Exception e) {
						((BluetoothActivity) context).showMessage("对方主动断开");
						e.printStackTrace();
						break;
					}
					((BluetoothActivity) context).showMessage("接收到长度为 " + bytes + " 长度数据");
					// Copying the exact count matters: after a 12-byte read, only those 12 bytes
					// are echoed, not the stale tail of buf.
					msg = new byte[bytes];
					System.arraycopy(buf, 0, msg, 0, bytes);
					Logger.i(TAG, "receive length:" + bytes + ";" + "buf = " + Arrays.toString(msg));

					// A failed send is only logged; the loop keeps reading from the same client.
					boolean result = helper.sendData(socket, msg);
					Logger.i(TAG, "sendMsg:" + result);
				}			
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If the client socket cannot be closed, the server stops accepting and closes its
			// server socket.
			if (!helper.closeSocket(socket))
				break;

		}
		helper.closeServerSocket(serverSocket);
	}
	
	public void sendTestPacket(){
		serverSocket = helper.createServerSocket();
		if(serverSocket == null) return;
		((BluetoothActivity) context).showMessage("开始蓝牙侦听...");
		BluetoothSocket socket = helper.acceptSocket(serverSocket);
		if(socket == null) return;
		((BluetoothActivity) context).showMessage("有设备接入");
		// Waits 5 seconds after the client connects before the first send.
		ThreadUtil.sleep(5000);
		// Layout of the 4104-byte packet: a 6-byte header, 4096 bytes of test data at offsets 6 to
		// 4101, a checksum byte at 4102 and a final byte at 4103.
		byte[] packet = new byte[0x1008];
		packet[0] = (byte) 0x02;
		packet[1] = 0x44;
		packet[2] = (byte) 0x00;
		packet[3] = (byte) 0x01;
		packet[4] = (byte) 0x00;
		packet[5] = (byte) 0x00;
		byte[] data = CommonUtils.createTestData(0x1000, 1);
		System.arraycopy(data, 0, packet, 6, 0x1000);
		byte[] tmp = new byte[0x1006];
		// The checksum input is the 4102 bytes starting at index 1; it ends with the checksum
		// slot, which is still zero at this point.
		System.arraycopy(packet, 1, tmp, 0, 0x1006);
		packet[0x1006] = CommonUtils.checksum(tmp);
		packet[0x1007] = 0x03;
		Logger.i(TAG, HexFormatter.toHexString(packet));
		if(socket!=null){
			// Sends the same packet 10 times, 2 seconds apart, ignoring each send result, then
			// waits 5 seconds before closing both sockets.
			for(int i=0;i<10;i++){
				helper.sendData(socket, packet);
				ThreadUtil.sleep(2000);
			}
		}
		ThreadUtil.sleep(5000);
		helper.closeSocket(socket);
		helper.closeServerSocket(serverSocket);
	}
}
