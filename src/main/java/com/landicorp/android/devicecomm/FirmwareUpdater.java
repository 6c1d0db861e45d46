/*
 * Puts the connected device into firmware update mode with a fixed command and, when the reply
 * starts 0x90 0x00, downloads the firmware file, reporting progress and the outcome to an
 * UpdateListener. The static finished flag, reset at the start of each upgrade, lets only the
 * first terminal event produce onSuccess or onFailure; progress callbacks are not guarded.
 */
package com.landicorp.android.devicecomm;

import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.Logger;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

import java.util.ArrayList;
import java.util.List;

public class FirmwareUpdater {
	/**
	 * Static, so two upgrades running at once share one flag and the first to finish suppresses
	 * the other's result.
	 */
	private static boolean finished;
	public interface UpdateListener{
		void onSuccess();
		void onFailure(String code,String message);
		void onProgress2(int cur, int total);
	}
	public static void upgrade(final String firmwarePath,final UpdateListener listener){
		finished = false;
		final CommunicationManagerBase manager = DeviceManager.getInstance().communicationManager;
		// Both early checks report failure with an empty code and return before any command is
		// sent.
		if(manager == null){
			listener.onFailure("",LanguageUtil.chooseText("设备未初始化", "uninitialized device"));
			return;
		}
		if(!manager.isConnected()){
			listener.onFailure("",LanguageUtil.chooseText("设备未连接！", "unconnected device"));
			return;
		}
		List<Byte> cmd = new ArrayList<Byte>();
		cmd.add((byte) 0xf6);
		cmd.add((byte)0);
		cmd.add((byte) 0x07);		//  长度
		cmd.add((byte) 'S');
		cmd.add((byte) 'D');
		cmd.add((byte) 0xdd);		//  固定字符
		cmd.add((byte) 'Z');
		cmd.add((byte) 0xa5);		//  固定字符
		cmd.add((byte) 0);
		cmd.add((byte) 0xff);
		cmd.add((byte) 0xca);
		cmd.add((byte) 3);
		DownloadCallback downloadCallback = new DownloadCallback() {
			@Override
			public void onDownloadProgress(int cur, int total) {
				listener.onProgress2(cur, total);
			}
			@Override
			public void onDownloadError(int code) {
				// Ignores errors that arrive after a success or earlier failure was already
				// reported.
				if(finished) return;
				finished = true;
				Logger.log("DownloadCallback onDownloadError " + code);
				listener.onFailure(code+"", LanguageUtil.chooseText("更新失败", "fail to update"));
			}
			@Override
			public void onDownloadComplete() {
				Logger.log("onDownloadComplete()");
				if(finished) return;
				finished = true;
				// Resources are closed only on success, before the listener is told.
				manager.closeResource();
				listener.onSuccess();
			}
		};
		CommCallback commCallback = new CommCallback() {
			@Override
			public void onTimeout() {
				if(finished) return;
				finished = true;
				listener.onFailure("",LanguageUtil.chooseText("发送数据超时", "timeout to send data"));
			}
			@Override
			public void onSendOK() {}
			@Override
			public void onReceive(byte[] data) {
				// Needs at least two bytes, 0x90 then 0x00; a null, one-byte or any other reply is
				// treated as a refusal to enter update mode.
				if(data!=null&&data.length>=2&&data[0]==(byte)0x90&&data[1]==(byte)0){
					manager.downLoad(firmwarePath,downloadCallback);
				}else {
					if(finished) return;
					finished = true;
					Logger.log("AIDLCommCallBack " + data);
					// The failure code is the hex form of the device reply, so the caller can see
					// what was answered.
					listener.onFailure(AppUtils.bytesToHex(data),LanguageUtil.chooseText("进入固件更新模式失败!", "fail to enter update"));
				}
			}
			@Override
			public void onProgress(byte[] data) {
			}
			@Override
			public void onError(int type, String msg) {
				Logger.log("AIDLCommCallBack onError " + type + msg);
				if(finished) return;
				finished = true;
				listener.onFailure("",LanguageUtil.chooseText("固件更新失败", "fail to update"));
			}
		};
		commCallback.setTimeout(30);
		// Passes 60 * 1000 = 60000 as the exchange timeout.
		manager.exchangeData(cmd, 60 * 1000L, commCallback);
	}

}
