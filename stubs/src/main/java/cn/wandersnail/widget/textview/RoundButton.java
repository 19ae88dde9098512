/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: an
 * AppCompatButton whose plain colour background (from XML or setBackgroundColor) is drawn with
 * rounded corners.
 */
package cn.wandersnail.widget.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RoundButton extends AppCompatButton {
    public RoundButton(Context context) {
        super(context);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(RoundBackground.round(background, getResources()));
    }
}
