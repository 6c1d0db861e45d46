/*
 * Filters out repeated or blocked clicks per view by storing the last click time and a lock flag
 * as view tags. isInvalid reads both tags and then records the current time; a click is invalid
 * when it comes within 500 ms of the previous one or the view is locked. lock and unlock set that
 * flag.
 */
package cn.norlerio.ennenergy.utils;

import android.util.Log;
import android.view.View;

import cn.norlerio.ennenergy.R;

public class ClickHelper {

    private static long DURATION = 500;
    private static int KEY_LAST_CLICK = 1;
    private static int KEY_IS_LOCK = 2;

    private static final String TAG = "ClickHelper";

    /**
     * 判断是否无效点击（不允许点击或者不可超过最小持续期限）
     */
    public static boolean isInvalid(View view){
        Long lastClick = (Long)view.getTag(R.id.click_last_time);
        Boolean isLock = (Boolean)view.getTag(R.id.click_is_lock);
        long currentTime = System.currentTimeMillis();
        // Missing tags count as time 0 and unlocked, so the first click is valid; with a last
        // click at 1000 ms, a click at 1300 is invalid and one at 1600 is valid. Invalid clicks
        // also update the stored time.
        long lastTime = lastClick == null ? 0 : lastClick;
        boolean lock = isLock == null ? false : isLock;
        boolean isInvalid = (currentTime - lastTime) < DURATION || lock;

        view.setTag(R.id.click_last_time, currentTime);  // 记录此次点击的时间

        Log.d(TAG, String.format("lastTime[%d], isLock[%s]", currentTime, lock));

        return isInvalid;
    }

    /**
     * 锁住视图
     */
    public static void lock(View view){
        view.setTag(R.id.click_is_lock, true);
    }

    /**
     * 解锁视图
     */
    public static void unlock(View view){
        view.setTag(R.id.click_is_lock, false);
    }

}
