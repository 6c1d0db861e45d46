/*
 * Keeps the app's settings as string key/value pairs in one PropertyFile, misposappconfigpara.dat,
 * reached through a shared singleton. init must run first with a Context; until then store is
 * null, so put and remove do nothing and get returns "". The first init on a device, found by a
 * missing first.flag entry, writes a default socket address, port, two timeouts and a broadcast
 * name. Every put and remove writes the whole file at once. The device methods store a bluetooth
 * DeviceInfo under three keys and rebuild it from them.
 */
package com.landicorp.android.util;

import android.content.Context;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public class AppConfig {

    public static String ipKey = "SOKET_IP";
    public static String portKey = "SOKET_PORT";
    public static String connectTimeoutKey = "SOKET_CONNECTTIME";
    public static String receiveTimeoutKey = "SOKET_RECIVETIME";

    /**
     * Created eagerly when the class loads, so getInstance never returns null; the store inside
     * stays null until init is called.
     */
    private static AppConfig instance = new AppConfig();
    public PropertyFile store = null;

    public static AppConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the first call opens the file; later calls are ignored, even with a different
        // Context.
        if (store == null) {
            store = new PropertyFile(context, "misposappconfigpara.dat");

            // Only the presence of first.flag matters, not its value "false". It is set before the
            // defaults so that the file each put saves already carries the marker.
            if (store.getValue("first.flag") == null) {
                store.setValue("first.flag", "false");
                this.put(ipKey, "127.0.0.1");
                this.put(portKey, "8888");
                this.put(connectTimeoutKey, "30");
                this.put(receiveTimeoutKey, "30");

                setBroadcastName("AIDLServiceBroadcast");
                store.saveToFile();
            }
        }
    }

    /**
     * 获取保存的随机数
     */
    public String getRandom() {
        return this.get("RANDEM");
    }

    /**
     * 设置广播名称
     */
    public void setBroadcastName(String broadcastName) {
        this.put("BroadcastName", broadcastName);
    }

    /**
     * 获取广播名称
     */
    public String getBroadcastName() {
        return this.get("BroadcastName");
    }

    /**
     * 获取交易步骤
     */
    public int getTransStep() {
        String val = this.get("TRANSSTEP");
        // get turns a missing key into "", so a missing TRANSSTEP gives 0; a value that is not a
        // number makes parseInt throw NumberFormatException.
        return val.length() <= 0 ? 0 : Integer.parseInt(get("TRANSSTEP"));
    }

    public void saveDevice(DeviceInfo deviceInfo) {
        // Only bluetooth devices are saved; a null device or any other channel leaves the earlier
        // record as it was.
        if (deviceInfo != null && deviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH) {
            put("M35device.name", deviceInfo.getName());
            put("M35device.identifier", deviceInfo.getIdentifier());
            // The channel is saved by its enum constant name so that valueOf in loadDevice can
            // turn it back into the constant.
            put("M35device.channel", deviceInfo.getDevChannel().name());
        }
    }

    public void clearDevice() {
        remove("M35device.name");
        remove("M35device.identifier");
        remove("M35device.channel");
    }

    public DeviceInfo loadDevice() {

        String name = get("M35device.name");
        String identifier = get("M35device.identifier");
        String ch = get("M35device.channel");

        // get never returns null, so the length checks decide the result: after clearDevice, or if
        // any of the three keys is missing, the result is null.
        if (name == null || identifier == null || ch == null
                || name.length() <= 0 || identifier.length() <= 0 || ch.length() <= 0) {
            return null;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setName(name);
        deviceInfo.setIdentifier(identifier);
        // A stored name that matches no DeviceCommunicationChannel constant makes valueOf throw
        // IllegalArgumentException.
        deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.valueOf(ch));
        return deviceInfo;
    }

    public void put(String key, String value) {
        if (store != null) {
            store.setValue(key, value);
            store.saveToFile();
        }
    }

    public String get(String key) {
        String res = "";
        if (store != null)
            res = store.getValue(key);

        // Callers of get never see null: a missing key, or no store, gives "".
        res = res == null ? "" : res;
        return res;
    }

    /**
     * 优先返回已保存的值，若没有或为空，则返回默认值valueIfNotFound
     */
    public String getOrDefault(String key, String valueIfNotFound) {
        String res = "";
        if (store != null)
            res = store.getValue(key);

        // Unlike get, an empty stored value also counts as missing here; for example, a stored ""
        // for key k with default "30" returns "30".
        if (res == null || res.length() <= 0) {
            res = valueIfNotFound;
        }
        return res;
    }

    public void remove(String key) {
        if (store != null) {
            store.remove(key);
            store.saveToFile();
        }
    }

}
