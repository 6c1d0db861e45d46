/*
 * Gives every screen a shared frame: a title bar with a back button and right-hand text, a detail
 * area that subclasses fill, and panels for no-network, loading and empty states. Each instance
 * pushes itself onto one static stack when it is created and leaves it on the back key or on
 * destruction. That stack lets a screen finish others by class or all at once, and lets the last
 * screen to go close HttpClient's requests. Subclasses must call super.onCreate before any setter,
 * because the view fields are looked up there.
 */
package cn.norlerio.ennenergy.core;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;

import com.norlerio.net.HttpClient;

import java.util.Arrays;
import java.util.Stack;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Live screens in creation order; the field is static, so every subclass shares the one stack.
     */
    private static Stack<BaseActivity> stack = new Stack<>();
    private ImageButton leftButton;
    private TextView rightTv;
    private TextView titleTv;
    private ViewGroup ll_detailView;
    private RelativeLayout title_Layout;
    private Button base_refresh;
    private LinearLayout no_network;
    private ProgressBar base_progressBar;
    private TextView base_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass shows this frame and adds its own layout into layout_detail through
        // setDetaileView.
        setContentView(R.layout.activity_base);
        // Every screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        add(this);
        logStack();

        findBaseTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A screen left with the back key was already removed in onKeyDown; remove then finds no
        // match and does nothing.
        remove(this);
        logStack();
        // Requests are closed app-wide, so only when no screen remains.
        if (stack.isEmpty()) {
            HttpClient.closeAll();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the screen off the stack early, before its destruction finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            remove(this);
            logStack();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void add(BaseActivity activity) {
        stack.add(activity);
    }

    private void remove(BaseActivity activity) {
        // Compares by identity and stops at the first match, so a second call or an absent screen
        // changes nothing. Returning right after remove also stops the loop from continuing over a
        // changed stack.
        for (BaseActivity item:stack){
            if (item==activity){
                stack.remove(activity);
                return;
            }
        }
    }

    /**
     * Finishes only the oldest screen whose exact class matches; subclasses of clz do not match.
     */
    protected void finish(Class<BaseActivity> clz) {
        for (BaseActivity activity : stack) {
            if (activity.getClass() == clz) {
                activity.finish();
                return;
            }
        }
    }

    protected void finishAll() {
        // finish only schedules destruction, and onDestroy removes each screen later, so the stack
        // is not changed while this loop runs.
        for (BaseActivity activity : stack) {
            activity.finish();
        }
    }

    protected void logStack() {
        Log.d(TAG, Arrays.toString(stack.toArray()));
    }

    @Override
    public String toString() {
        // Lets logStack print simple class names, such as ImageActivity, instead of default object
        // strings.
        return this.getClass().getSimpleName();
    }

    /**
     * Each id must exist in activity_base; a missing one leaves its field null, and the setter
     * that uses it then throws.
     */
    private void findBaseTitle() {
        leftButton = (ImageButton) findViewById(R.id.left_button);
        rightTv = (TextView) findViewById(R.id.right_button);
        titleTv = (TextView) findViewById(R.id.title);
        ll_detailView  = (ViewGroup)findViewById (R.id.layout_detail);
        title_Layout = (RelativeLayout)findViewById (R.id.title_layout);
        base_refresh = (Button)findViewById (R.id.base_refresh);
        no_network = (LinearLayout)findViewById (R.id.no_network);
        base_progressBar = (ProgressBar)findViewById (R.id.base_progressBar);
        base_empty=(TextView)findViewById (R.id.base_empty);

    }
    protected void setTitleView(String title){
        titleTv.setText (title);
    }
    protected void setRightTv(String right){rightTv.setText (right);}

    protected View getLeftButton(){
        return leftButton;
    }
    protected View getNetButton(){
        return base_refresh;
    }
    protected View getRightTv(){
        return rightTv;
    }
    /**
     * Overload that takes a string resource id, matching the int version of setTitleView.
     */
    protected void setRightTv(int righttext){
        rightTv.setText (righttext);
    }
    protected void setDetaileView (View view){
        // Adds the view rather than replacing what is there, so calling this twice stacks both
        // views in the detail area.
        ll_detailView.addView (view);
    }
    protected View getTitleView(){
        return title_Layout;
    }

    protected void setTitleView(int title){
        titleTv.setText (title);
    }
    private View getRefresh(){
        return base_refresh;
    }
    /**
     * true shows the no-network panel in place of the content, and false restores the content; the
     * Boolean is unboxed, so null throws.
     */
    protected void setNetworkVisibility(Boolean visibility){
        if (visibility){
            no_network.setVisibility (View.VISIBLE);
            ll_detailView.setVisibility (View.GONE);
        }else {
            ll_detailView.setVisibility (View.VISIBLE);
            no_network.setVisibility (View.GONE);
        }

    }
    /**
     * Public, unlike the other visibility setters, so code outside subclasses can toggle the
     * spinner.
     */
    public void setProgressVisibility(Boolean visibility){
        if (visibility){
            base_progressBar.setVisibility (View.VISIBLE);
        }else {
            base_progressBar.setVisibility (View.GONE);
        }
    }
    protected void setEmptyVisibility(Boolean visibility){
        if (visibility){
            base_empty.setVisibility (View.VISIBLE);
        }else {
            base_empty.setVisibility (View.GONE);
        }
    }

}
