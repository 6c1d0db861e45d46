/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.adapter), which cannot be had:
 * the parameters a channel is opened with. */
package com.landicorp.robert.comm.adapter;

import com.landicorp.robert.comm.setting.AudioCommParam;

public class CommParameter {
    public enum CommParamType {
        TYPE_AUDIOJACK
    }

    private final AudioCommParam audioCommParam;
    private final CommParamType type;

    public CommParameter(AudioCommParam audioCommParam, CommParamType type) {
        this.audioCommParam = audioCommParam;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " " + audioCommParam;
    }
}
