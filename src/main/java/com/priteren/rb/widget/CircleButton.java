/*
 * Builds its background in code as a StateListDrawable of two oval GradientDrawables, so any
 * background given in XML is replaced when the view is created.
 */
package com.priteren.rb.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.priteren.rb.R;

/**
 * Round button with white text; it turns darker while pressed.
 */
public class CircleButton extends AppCompatButton {

    public CircleButton(Context context) {
        // Passes null attributes, so a button made in code gets the same background and text
        // colour.
        this(context, null);
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the pressed entry has to be added first.
        background.addState(new int[]{android.R.attr.state_pressed}, circle(R.color.primary_theme_dark));
        background.addState(new int[0], circle(R.color.primary_theme_color));
        ViewCompat.setBackground(this, background);
        setTextColor(Color.WHITE);
    }

    private GradientDrawable circle(int colorRes) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ContextCompat.getColor(getContext(), colorRes));
        return circle;
    }
}
