/*
 * Process-wide settings and callback slots, shared through static fields: the Android context,
 * readiness and connection flags, the log switch, a retry limit, the chosen communication channel
 * and three dispatcher callbacks. A handler bound to the main looper lets other threads run work
 * on the UI thread.
 */
package com.landicorp.android.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.devicecomm.TransactionDispatcher;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

public class GlobalConfig {
	public static String version = "V010104";
	public static Context context = null;
	public static boolean ready = false;
	public static TransactionDispatcher.TransactionCallback commCore = null;
	public static TransactionDispatcher.ResponseCallback transSession = null;
	public static TransactionDispatcher.FinishCallback deviceManager = null;
	public static boolean connected = false;
	public static boolean logEnabled = true;
	public static int retryLimit = 70;
	public static CommunicationManagerBase.DeviceCommunicationChannel channel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
	/**
	 * handleMessage is empty, so this handler is useful only for posting Runnables.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * Puts the task ahead of everything already queued on the main thread.
	 */
	public static void postToFront(Runnable r) {
		GlobalConfig.mainHandler.postAtFrontOfQueue(r);
	}
}
