/*
 * Wraps one BaseTrans and passes configuration, device search, open, close and connection queries
 * through to it; openDeviceWithPin and stopSearching go straight to the DeviceManager singleton
 * instead. The BaseTrans is held in a static field that each constructor replaces, so every
 * BaseExtendTrans object, and any subclass, works with whichever BaseTrans was created last.
 */
package com.landicorp.android.basetran;

import android.content.Context;

import com.landicorp.android.core.CommandCodes;
import com.landicorp.android.devicecomm.DeviceManager;
import com.landicorp.robert.comm.api.CommunicationManagerBase;

public class BaseExtendTrans {
    /**
     * Static and shared: constructing another BaseExtendTrans swaps the transaction object seen by
     * all existing instances.
     */
    protected static BaseTrans baseTrans;

    public BaseExtendTrans() {
        baseTrans = new BaseTrans(null);
    }

    public BaseExtendTrans(CommandCodes commandCodes) {
        baseTrans = new BaseTrans(commandCodes);
    }

    public void init(Context context) {
        baseTrans.init(context);
    }

    public void setAppName(byte[] name) {
        baseTrans.setAppName(name);
    }

    public void setSessionId(String sessionId) {
        // Writes the field on BaseTrans directly rather than through a setter.
        baseTrans.sessionId = sessionId;
    }

    public void setCommnucation(BaseTrans.Commnunication commnucation) {
        baseTrans.setCommunication(commnucation);
    }

    public void setNewCommnucation(BaseTrans.ServiceChannel commnucation) {
        baseTrans.setNewCommunication(commnucation);
    }

    public void searchDevices(CommunicationManagerBase.DeviceSearchListener deviceSearchListener, long timeout) {
        // Static call on BaseTrans, so it does not depend on which instance the field currently
        // holds.
        BaseTrans.searchDevices(deviceSearchListener, timeout);
    }

    public boolean openDeviceWithPin(String mac, String enteredPin) {
        // Skips baseTrans and asks the DeviceManager singleton to open the device with the entered
        // PIN.
        return DeviceManager.getInstance().openDeviceWithPin(mac, enteredPin);
    }

    public boolean openDevice(String dev) {
        return baseTrans.openDevice(dev);
    }

    /**
     * dev为空时按默认方式打开设备
     */
    public boolean openM15Device(String dev) {
        if (dev == null) {
            return baseTrans.openDefaultDevice();
        }
        return baseTrans.openDevice(dev);
    }

    public boolean closeDevice() {
        baseTrans.closeDevice();
        // Reports true whatever closeDevice did, so callers cannot learn from this result whether
        // closing worked.
        return true;
    }

    public boolean isConnected() {
        return baseTrans.isConnected();
    }

    public void breakOpenProcess() {
        baseTrans.breakOpenProcess();
    }

    public void stopSearching() {
        DeviceManager.getInstance().stopSearchDevices();
    }

}
