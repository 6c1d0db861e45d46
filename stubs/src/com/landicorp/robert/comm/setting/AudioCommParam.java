/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.setting), which cannot be had:
 * the audio-jack link parameters, as read by CommParamLoader from a parameter file such as M15CommParams.xml. */
package com.landicorp.robert.comm.setting;

import java.util.LinkedHashMap;
import java.util.Map;

public class AudioCommParam {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public AudioCommParam() {
    }

    public void set(String name, String value) {
        values.put(name, value);
    }

    @Override
    public String toString() {
        return "AudioCommParam" + values;
    }
}
