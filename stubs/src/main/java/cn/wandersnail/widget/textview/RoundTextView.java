/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: an
 * AppCompatTextView whose plain colour background (from XML or setBackgroundColor) is drawn with
 * rounded corners; a colour state list background follows the view's states (e.g. selected).
 */
package cn.wandersnail.widget.textview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class RoundTextView extends AppCompatTextView {
    public RoundTextView(Context context) {
        super(context);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(RoundBackground.round(background, getResources()));
    }
}
