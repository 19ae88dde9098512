/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a plain
 * alert dialog built in code (no resources of its own): an optional title, message, custom content
 * view and up to two buttons. A button click dismisses the dialog and then runs its listener, if
 * any. Button text takes the theme's accent colour.
 */
package cn.wandersnail.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DefaultAlertDialog extends BaseDialog<DefaultAlertDialog> {
    private final TextView titleView;
    private final TextView messageView;
    private final FrameLayout contentLayout;
    private final LinearLayout buttonBar;
    private final TextView negativeButton;
    private final TextView positiveButton;

    public DefaultAlertDialog(Activity activity) {
        super(activity, new LinearLayout(activity));
        float density = activity.getResources().getDisplayMetrics().density;
        int dp8 = Math.round(8 * density);
        int dp20 = Math.round(20 * density);

        LinearLayout root = (LinearLayout) getView();
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp8);
        root.setBackground(background);
        root.setPadding(0, dp8, 0, 0);

        titleView = new TextView(activity);
        titleView.setTextColor(0xDE000000);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp20, dp8 + dp8 / 2, dp20, dp8 / 2);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        messageView = new TextView(activity);
        messageView.setTextColor(0xFF555555);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp20, dp8 + dp8 / 2, dp20, dp8 + dp8 / 2);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        contentLayout = new FrameLayout(activity);
        contentLayout.setPadding(dp20, dp8, dp20, dp8);
        contentLayout.setVisibility(View.GONE);
        root.addView(contentLayout, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        buttonBar.setPadding(dp8, 0, dp8, dp8);
        buttonBar.setVisibility(View.GONE);
        root.addView(buttonBar, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        int buttonColor = 0xFF2196F3;
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            buttonColor = value.data;
        }
        negativeButton = createButton(activity, buttonColor, dp8);
        positiveButton = createButton(activity, buttonColor, dp8);
        buttonBar.addView(negativeButton);
        buttonBar.addView(positiveButton);

        setSize((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView createButton(Activity activity, int color, int dp8) {
        TextView button = new TextView(activity);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setMinWidth(dp8 * 8);
        button.setMinHeight(dp8 * 6);
        button.setPadding(dp8 * 2, 0, dp8 * 2, 0);
        button.setVisibility(View.GONE);
        return button;
    }

    public DefaultAlertDialog setTitle(int resId) {
        titleView.setText(resId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public DefaultAlertDialog setMessage(int resId) {
        messageView.setText(resId);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public DefaultAlertDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    /** Gravity of the message text (centred by default). */
    public DefaultAlertDialog setTextGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public DefaultAlertDialog setContentView(View view) {
        return setContentView(view, new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
    }

    public DefaultAlertDialog setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.removeAllViews();
        contentLayout.addView(view, params);
        contentLayout.setVisibility(View.VISIBLE);
        return this;
    }

    /** Padding in px around the custom content view. */
    public DefaultAlertDialog setContentViewPadding(int left, int top, int right, int bottom) {
        contentLayout.setPadding(left, top, right, bottom);
        return this;
    }

    /** The listener may be null: the button then only dismisses the dialog. */
    public DefaultAlertDialog setPositiveButton(int textResId, View.OnClickListener listener) {
        setButton(positiveButton, textResId, listener);
        return this;
    }

    /** The listener may be null: the button then only dismisses the dialog. */
    public DefaultAlertDialog setNegativeButton(int textResId, View.OnClickListener listener) {
        setButton(negativeButton, textResId, listener);
        return this;
    }

    private void setButton(TextView button, int textResId, View.OnClickListener listener) {
        button.setText(textResId);
        button.setVisibility(View.VISIBLE);
        buttonBar.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }
}
