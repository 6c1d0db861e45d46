/* Stand-in for the card-reader maker's audio-jack library (com.landicorp.audio), which cannot be had:
 * "adapting" the audio link to the phone. There is no audio modem here, so start() only looks for a
 * plugged-in headset-jack device: without one it reports error 14 (no device); with one it completes
 * with the bundled parameter set. Callbacks come on a worker thread; stop() silences them. */
package com.landicorp.audio;

import android.content.Context;
import android.media.AudioManager;

public abstract class ConnectionStateListener {
    private final Context context;
    private volatile boolean stopped = false;

    public ConnectionStateListener(Context context) {
        this.context = context;
    }

    public abstract void onStart(String msg);

    public abstract void onError(int code, String msg);

    public abstract void onComplete(String msg);

    public void start() {
        stopped = false;
        new Thread() {
            @Override
            public void run() {
                onStart("adapting audio");
                AudioManager audio = context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                boolean plugged = audio != null && audio.isWiredHeadsetOn();
                if (stopped) {
                    return;
                }
                if (!plugged) {
                    onError(14, "no device on the audio jack");
                } else {
                    onComplete("audio adapted with the default parameters");
                }
            }
        }.start();
    }

    public void stop() {
        stopped = true;
    }
}
