/*
 * Shows short or long messages through one centred Toast with a custom layout, built once and then
 * reused. init must run before any show call, since only init assigns the toast, its text view and
 * the handler. Each public show method moves to the main thread first, then sets the text and
 * duration on that same toast, so a new message replaces the text of the shared toast.
 */
package com.norlerio.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

  private static Toast toast;
  private static TextView textView;
  private static Handler handler;

  public static void init(Application application) {
    // A second call does nothing once all three fields exist.
    if (toast == null || textView == null || handler == null) {
      toast = new Toast(application);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      LayoutInflater layoutInflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = layoutInflater.inflate(R.layout.layout_custom_toast, null);
      textView = layout.findViewById(R.id.layout_custom_toast_message);
      toast.setView(layout);

      // The no-argument Handler binds to the looper of the thread running init; shows requested
      // from other threads are posted to it.
      handler = new Handler();
    }
  }

  /**
   * Locks on the class, so the text and duration set here are not mixed with those of another show
   * call before toast.show.
   */
  private synchronized static void show(int resID, int duration) {
    textView.setText(resID);
    toast.setDuration(duration);
    toast.show();
  }

  public static void showShort(final int resID) {
    CustomToast.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CustomToast.show(resID, Toast.LENGTH_SHORT);
      }
    });
  }

  public static void showLong(final int resID) {
    CustomToast.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CustomToast.show(resID, Toast.LENGTH_LONG);
      }
    });
  }

  private synchronized static void show(String text, int duration) {
    textView.setText(text);
    toast.setDuration(duration);
    toast.show();
  }

  public static void showShort(final String text) {
    CustomToast.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CustomToast.show(text, Toast.LENGTH_SHORT);
      }
    });
  }

  public static void showLong(final String text) {
    CustomToast.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CustomToast.show(text, Toast.LENGTH_LONG);
      }
    });
  }

  public static void runOnUiThread(final Runnable runnable) {
    // On the main thread the runnable runs at once and synchronously; from any other thread it
    // runs later, when the handler's looper reaches it.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      handler.post(runnable);
    } else {
      runnable.run();
    }
  }

}
