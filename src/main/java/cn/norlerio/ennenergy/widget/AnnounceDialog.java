/*
 * Title-less dialog built from dialog_announce: the constructor looks up its message text and two
 * buttons, and setMessage and setAction fill the text and the left button; rightButton is left to
 * subclasses.
 */
package cn.norlerio.ennenergy.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;

/**
 * Message dialog with one button.
 */
public class AnnounceDialog extends Dialog {
    protected TextView messageView;
    protected Button leftButton;
    protected Button rightButton;

    public AnnounceDialog(Context context) {
        super(context);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_announce);
        messageView = (TextView) findViewById(R.id.announce_message);
        leftButton = (Button) findViewById(R.id.announce_left);
        rightButton = (Button) findViewById(R.id.announce_right);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setAction(String text, View.OnClickListener listener) {
        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
    }
}
