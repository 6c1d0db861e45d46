/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.api), which cannot be had:
 * a reader's channel, identifier (MAC for Bluetooth) and name. */
package com.landicorp.robert.comm.api;

public class DeviceInfo {
    private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
    private String identifier;
    private String name;

    public DeviceInfo() {
    }

    public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
        return devChannel;
    }

    public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
        this.devChannel = devChannel;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
