/*
 * Inflates its own layout into itself and keeps the label and value views; callers set the two
 * texts and the checked state, and the checked state only recolours the label.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priteren.rb.R;

/**
 * Tab-like button with a label and the value chosen for it. A checked button shows its label in
 * the theme colour.
 */
public class DropdownButton extends RelativeLayout {
    private TextView labelView;
    private TextView valueView;
    private boolean checked;

    public DropdownButton(Context context) {
        this(context, null);
    }

    public DropdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true the layout's views become children of this view, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.layout_dropdown_button, this, true);
        labelView = (TextView) findViewById(R.id.tv_dropdown_label);
        valueView = (TextView) findViewById(R.id.tv_dropdown_value);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Checked uses the theme colour and unchecked the system dark grey; until the first call the
     * label keeps its colour from the layout.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        labelView.setTextColor(ContextCompat.getColor(getContext(), checked ? R.color.primary_theme_color : android.R.color.darker_gray));
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    public void setTextValue(String value) {
        valueView.setText(value);
    }
}
