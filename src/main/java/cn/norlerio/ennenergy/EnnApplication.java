/*
 * Runs once per process before any screen opens: it hands the application context to CustomToast,
 * so later toasts need none.
 */
package cn.norlerio.ennenergy;

import android.app.Application;

import com.norlerio.ui.CustomToast;

/**
 * Sets up what the screens expect before the first one opens.
 */
public class EnnApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CustomToast.init(this);
    }
}
