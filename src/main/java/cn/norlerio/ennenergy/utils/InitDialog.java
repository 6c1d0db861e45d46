/*
 * Builds a two-button dialog saying the feature cannot be used without a bound card. The bind
 * action opens BindingActivity and then dismisses the dialog, and cancel only dismisses it. The
 * dialog is returned without being shown, so the caller must call show(), and the activity passed
 * in is used to launch the binding screen.
 */
package cn.norlerio.ennenergy.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.norlerio.ennenergy.home.BindingActivity;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

public class InitDialog {
    /**
     * 初始化提示框
     */
    public static AnnounceTwoDialog getAnnounceTwoDialog(final Activity context) {
        final AnnounceTwoDialog announceTwoDialog = new AnnounceTwoDialog(context);
        announceTwoDialog.setMessage("未绑卡无法使用！");
        announceTwoDialog.setAction("绑卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, BindingActivity.class));
                announceTwoDialog.dismiss();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                announceTwoDialog.dismiss();
            }
        });
        return announceTwoDialog;
    }


}
