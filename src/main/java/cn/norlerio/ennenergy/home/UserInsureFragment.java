/*
 * Fragment that only inflates the fragment_user_insure layout; it loads no data and holds no
 * state.
 */
package cn.norlerio.ennenergy.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norlerio.ennenergy.R;

/**
 * The user's insurances. The server has no call for them, so the page tells there are none.
 */
public class UserInsureFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_user_insure, container, false);
    }
}
