/*
 * Owns one lazily created instance that opens, uses and closes a terminal link through
 * CommunicationManagerBase, keeping the open manager in communicationManager and routing all of
 * its events to one DeviceCallback. Each open method picks a channel and identifier, stores the
 * manager returned for that channel, opens it and, on success, broadcasts a connected state;
 * closeDevice releases it and broadcasts disconnected. sendData, hasConnect, cancelExchange and
 * isAudioJack act on whichever manager the latest open call stored, and return false while none is
 * stored. Printing and firmware download fetch a Bluetooth manager of their own and leave that
 * field alone.
 */
package com.landicorp.android.devicecomm;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.landicorp.android.core.GlobalConfig;
import com.landicorp.android.util.AppConfig;
import com.landicorp.android.util.Logger;
import com.landicorp.connection.ConnectionStateListener;
import com.landicorp.liu.comm.api.CommParamLoader;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.storage.PathProvider;
import com.landicorp.robert.comm.adapter.CommParameter;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.HeadsetPlugReceiver;
import com.landicorp.robert.comm.setting.AudioCommParam;
import com.landicorp.system.SystemProps;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager implements HeadsetPlugReceiver.OnHeadsetDetechedChangeListener
{
    private static final String M15_CONFIG_RESOURCE = "com/landicorp/robert/comm/setting/M15CommParams.xml";
    /**
     * Computed once when the class loads: the base path, then TestApp, a folder named after the
     * device model and a file named after it, so for a model string X this is base +
     * "TestApp/X/X.xml".
     */
    private static final String M15_CONFIG_FILE = new PathProvider().getBasePath() + "TestApp/" +
            SystemProps.getDeviceModel() + "/" + SystemProps.getDeviceModel()
            + ".xml";
    public CommunicationManagerBase communicationManager;
    private ConnectionStateListener connectionListener;
    /**
     * One callback serves every open and send call; sendData sets its timeout before each
     * exchange.
     */
    public DeviceCallback deviceCallback = new DeviceCallback();
    private CommParamLoader<AudioCommParam> audioParamLoader;
    private static DeviceManager instance = null;
    private Context context = null;

    private boolean headsetPlugged = false;

    DeviceManager()
    {
        this.context = GlobalConfig.context;
        audioParamLoader = new CommParamLoader<AudioCommParam>("audio");
    }

    /**
     * Not synchronized. The context is taken from GlobalConfig at creation and re-read on each
     * call while still null, so an instance made before the context was set picks it up later.
     */
    public static DeviceManager getInstance()
    {
        if (instance == null)
            instance = new DeviceManager();
        if (instance.context == null)
            instance.context = GlobalConfig.context;
        return instance;
    }

    public boolean openM15Device()
    {
        if (!checkContext("openM15Device")) {
            return false;
        }
        AudioCommParam audioCommParam;
        // The file-system parameters are tried only when external storage is mounted, and the
        // bundled resource is the fallback whenever the loader returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            audioCommParam = this.audioParamLoader.LoadFromFileSystem(M15_CONFIG_FILE);
            if (audioCommParam == null)
                audioCommParam = this.audioParamLoader.LoadFromResource(M15_CONFIG_RESOURCE);
        } else {
            audioCommParam = this.audioParamLoader.LoadFromResource(M15_CONFIG_RESOURCE);
        }
        CommParameter commParameter = new CommParameter(audioCommParam, CommParameter.CommParamType.TYPE_AUDIOJACK);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo
                .setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
        deviceInfo.setIdentifier(null);
        int ret = -1;
        // The stored manager is replaced even if opening then fails, so later calls act on this
        // channel's manager.
        this.communicationManager = CommunicationManagerBase.getInstance(
                CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, this.context);
        if (this.communicationManager != null) {
            ret = this.communicationManager.openDevice(deviceInfo.getIdentifier(),
                    commParameter, this.deviceCallback,
                    CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
        }
        // Only a return of 0 counts as opened; -1 remains when no manager exists for the channel.
        if (ret == 0) {
            Logger.log("openM15Device true");
            broadcastConnectState(true);
            return true;
        }
        Logger.log("openM15Device false");
        return false;
    }

    public boolean openDevice(String identifier)
    {
        if (!checkContext("openDevice")) {
            return false;
        }

        Logger.log("openDevice begin");
        DeviceInfo deviceInfo = new DeviceInfo();

        // A non-empty identifier selects the channel configured in GlobalConfig; a null or empty
        // one falls back to the audio jack with no identifier.
        if (identifier != null && identifier.length() > 0) {
            deviceInfo
                    .setDevChannel(GlobalConfig.channel);
            deviceInfo.setIdentifier(identifier);
        } else {
            deviceInfo
                    .setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
            deviceInfo.setIdentifier(null);
        }

        int openResult = -1;
        communicationManager = CommunicationManagerBase.getInstance(
                deviceInfo.getDevChannel(), this.context);
        if (this.communicationManager != null) {
            openResult = this.communicationManager.openDevice(
                    deviceInfo.getIdentifier(), this.deviceCallback);
        }
        if (openResult == 0) {
            Logger.log("openDevice true");
            broadcastConnectState(true);
            return true;
        }
        Logger.log("openDevice false");
        return false;
    }

    public boolean openDeviceWithPin(String identifier, String encPin)
    {
        if (!checkContext("openDeviceWithPin")) {
            return false;
        }

        Logger.log("openDeviceWithPin begin");
        DeviceInfo deviceInfo = new DeviceInfo();

        if (identifier != null && identifier.length() > 0) {
            deviceInfo
                    .setDevChannel(GlobalConfig.channel);
            deviceInfo.setIdentifier(identifier);
        } else {
            deviceInfo
                    .setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
            deviceInfo.setIdentifier(null);
        }

        int openResult = -1;
        this.communicationManager = CommunicationManagerBase.getInstance(
                deviceInfo.getDevChannel(), this.context);
        if (this.communicationManager != null) {
            // Unlike openDevice, this passes the identifier argument itself together with the
            // encoded PIN, in duplex mode.
            openResult = this.communicationManager.openDeviceWithSetpin(identifier,
                    encPin, this.deviceCallback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
        }
        if (openResult == 0) {
            Logger.log("openDeviceWithPin true");
            broadcastConnectState(true);
            return true;
        }
        Logger.log("openDeviceWithPin false");
        return false;
    }

    public void closeDevice()
    {
        if (!checkContext("closeDevice")) {
            return;
        }

        Logger.log("closeDevice");
        if (this.communicationManager != null)
            this.communicationManager.closeResource();
        // The disconnected broadcast goes out even when no manager was ever opened.
        broadcastConnectState(false);
    }

    /**
     * timeOut is in seconds and is multiplied by 1000 for exchangeData, so 30 becomes 30000.
     * startTimeout is called only after exchangeData returns 0.
     */
    public boolean sendData(byte[] data, int timeOut)
    {
        if (!checkContext("sendData ")) {
            return false;
        }

        Logger.log("sendData timeout = " + timeOut);
        if (this.communicationManager == null) {
            return false;
        }
        // exchangeData takes a List of boxed bytes, so the array is copied element by element in
        // order.
        List<Byte> dataList = new ArrayList<Byte>();
        for (int i = 0; i < data.length; i++) {
            dataList.add(Byte.valueOf(data[i]));
        }
        this.deviceCallback.setTimeout(timeOut);
        int result = this.communicationManager.exchangeData(dataList,
                timeOut * 1000, this.deviceCallback);
        if (result == 0) {
            this.deviceCallback.startTimeout();
            return true;
        }
        return false;
    }

    /**
     * Gets a Bluetooth manager for this call only, leaving communicationManager as it was; the
     * result is true only when printer returns 0.
     */
    public boolean printSlip(String bluetoothDeviceAddress, byte[] slipBytes) {
        Logger.log("printSlip");
        CommunicationManagerBase printer = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, this.context);
        int result = printer.printer(bluetoothDeviceAddress, slipBytes);
        if (result == 0)
            return true;
        return false;
    }


    public void searchDevices(CommunicationManagerBase.DeviceSearchListener searchListener, boolean searchBle, boolean searchSpp, long timeout, Context context)
    {
        CommunicationManagerBase.searchDevices(searchListener, searchBle, searchSpp, timeout, context);
    }

    public void stopSearchDevices( )
    {
        CommunicationManagerBase.stopSearchDevices();
    }

    public void downloadFirmware(String filePath, DownloadCallback callback)
    {
        // The outcome arrives through the given callback, not through a return value.
        CommunicationManagerBase bluetooth = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, this.context.getApplicationContext());
        bluetooth.downLoad(filePath, callback);
    }

    public boolean hasConnect()
    {
        if (!checkContext("hasConnect ")) {
            return false;
        }

        boolean result = false;
        if (this.communicationManager != null)
            result = this.communicationManager.isConnected();
        Logger.log("hasConnect = " + result);
        return result;
    }

    public void breakOpenProcess()
    {
        if (this.communicationManager != null)
            this.communicationManager.breakOpenProcess();
    }

    public boolean cancelExchange()
    {
        if (this.communicationManager != null)
        {
            int ret = this.communicationManager.cancelExchange();
            return ret == 0;
        }
        return false;
    }

    public boolean isAudioJack()
    {
        if (this.communicationManager != null)
        {
            // compareTo equal to 0 means the stored manager's channel is the audio-jack constant.
            return this.communicationManager.getDeviceCommunicationChannel().compareTo(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) == 0;
        }

        return false;
    }

    @Override
    public void onHeadsetDetechedChanged(boolean isHeadsetLinked)
    {
        // Only records the latest plug state in headsetPlugged; nothing is opened or closed here.
        if (isHeadsetLinked)
        {
            Logger.log("检测到音频设备插入");
            headsetPlugged = true;
        }
        else {
            Logger.log("检测到音频设备拔出");
            headsetPlugged = false;
        }
    }

    /**
     * Receivers match the fixed action string and read the boolean extra named connected; the
     * broadcast name from AppConfig appears only in the log line.
     */
    private void broadcastConnectState(boolean isConnect)
    {
        Logger.log(AppConfig.getInstance().getBroadcastName() + ":SendBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.landicorp.android.ConnectState");
        intent.putExtra("connected", isConnect);
        this.context.sendBroadcast(intent);
    }

    /**
     * Package-private guard; the method name is used only in the log message written when the
     * context is missing.
     */
    boolean checkContext(String method)
    {
        if (this.context == null)
        {
            Logger.log(method + "error!" + "  context=null");
            return false;
        }
        return true;
    }
}
