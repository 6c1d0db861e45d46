/*
 * Two-button variant: it makes the right button visible and fills the left one through the
 * one-button setAction.
 */
package cn.norlerio.ennenergy.widget;

import android.content.Context;
import android.view.View;

/**
 * Message dialog with two buttons; setAction may be called again to replace them.
 */
public class AnnounceTwoDialog extends AnnounceDialog {

    public AnnounceTwoDialog(Context context) {
        super(context);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setAction(String leftText, View.OnClickListener leftListener,
                          String rightText, View.OnClickListener rightListener) {
        setAction(leftText, leftListener);
        rightButton.setText(rightText);
        // Setting a listener replaces the earlier one, so a repeated call leaves exactly one
        // action per button.
        rightButton.setOnClickListener(rightListener);
    }
}
