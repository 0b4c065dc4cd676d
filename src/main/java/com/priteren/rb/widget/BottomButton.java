/*
 * Wraps one inflated Button as a two-state control whose label follows a checked flag, and
 * forwards clicks to a single registered callback. Clicking does not change the flag; the label
 * changes only when a caller invokes setChecked.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.priteren.rb.R;

public class BottomButton extends RelativeLayout {
    private Button button;
    private boolean checked;
    OnBottomClickListener listener;

    public BottomButton(Context context) {
        this(context, null);
    }

    public BottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupButton();
    }

    private void setupButton() {
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Inflating with attachToRoot true adds the layout's views as children of this view and
        // returns this view, so the button is looked up among those children.
        View view = mInflater.inflate(R.layout.layout_bottom_button, this, true);
        this.button = (Button) view.findViewById(R.id.bottom_btn);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is forwarded without a null check, so setOnBBClickListener must be
                // called before the button can be clicked.
                listener.onBottomClick();
            }
        });
    }

    public boolean getIsChecked() {
        return checked;
    }

    public void setChecked(boolean isChecked) {
        checked = isChecked;
        // A checked state shows the off label and an unchecked state shows the on label.
        if(isChecked) {
            button.setText(R.string.label_key_off);
        }else{
            button.setText(R.string.label_key_on);
        }
    }

    public void setOnBBClickListener(OnBottomClickListener listener){
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean isPressed) {
        button.setPressed(isPressed);
    }

    public interface OnBottomClickListener {
        void onBottomClick();
    }
}
