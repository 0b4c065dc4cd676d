/*
 * Shows one page of a slide sequence by inflating a layout given by resource id. When asked, it
 * also wires two buttons that open the login or device scan screen. The factory methods put the
 * settings into the arguments Bundle, onCreate copies them into fields, and onCreateView reads
 * those fields, so the arguments must be set before the fragment is created.
 */
package com.priteren.rb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lib.android.common.util.ActivityUtils;

import com.priteren.rb.R;
import com.priteren.rb.activity.DeviceScanActivity;
import com.priteren.rb.activity.LoginActivity;

public class AppSlideInto extends Fragment implements View.OnClickListener{

    private int layoutResId;
    private boolean needsListener;

    /**
     * Leaves needsListener unset, so it stays false and the page inflates without click handling.
     */
    public static AppSlideInto newInstance(int layoutResId){
        AppSlideInto fragment = new AppSlideInto();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    public static AppSlideInto newInstanceWithListener(int layoutResId, boolean needsListener) {
        AppSlideInto fragment = new AppSlideInto();
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        args.putBoolean("needsListener", needsListener);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading from arguments rather than constructor parameters keeps the values when the
        // framework recreates the fragment through its no-argument constructor.
        if(getArguments() !=  null && getArguments().containsKey("layoutResId")){
            layoutResId = getArguments().getInt("layoutResId");
        }

        if(getArguments() != null && getArguments().containsKey("needsListener")){
            needsListener = getArguments().getBoolean("needsListener", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        // The inflated layout must then contain both button_go and button_jump, since the lookups
        // are used without a null check.
        if(needsListener) {
            TextView buttonGoView = view.findViewById(R.id.button_go);
            buttonGoView.setOnClickListener(this);
            TextView buttonJumpView = view.findViewById(R.id.button_jump);
            buttonJumpView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both buttons share this listener and the view id picks the activity to launch; any other
        // id does nothing.
        switch (viewId){
            case R.id.button_go: {
                ActivityUtils.launch(getActivity(), LoginActivity.class);
                break;
            }
            case R.id.button_jump: {
                ActivityUtils.launch(getActivity(), DeviceScanActivity.class);
                break;
            }
        }
    }
}
