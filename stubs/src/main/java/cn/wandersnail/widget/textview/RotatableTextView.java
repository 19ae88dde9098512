/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a text
 * view meant to be shown turned (the app only shows/hides it and sets its tag; the turn itself is
 * the standard android:rotation attribute).
 */
package cn.wandersnail.widget.textview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RotatableTextView extends AppCompatTextView {
    public RotatableTextView(Context context) {
        super(context);
    }

    public RotatableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
