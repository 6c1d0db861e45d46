/* Stand-in for the card-reader maker's comm library (com.landicorp.robert.comm.api), which cannot be had:
 * only the listener for the audio-jack plug state is used. */
package com.landicorp.robert.comm.api;

public class HeadsetPlugReceiver {
    public interface OnHeadsetDetechedChangeListener {
        void onHeadsetDetechedChanged(boolean isHeadsetLinked);
    }
}
