/*
 * Stand-in for the maker's widget library (cn.wandersnail.widget), which cannot be had: a dialog
 * that wraps an android.app.Dialog showing a given content view (or a layout inflated with the
 * activity). Window size, gravity, offset, dim, animation and padding are set on the dialog's
 * window. onShow/onDismiss are hooks for subclasses; registered DialogEventObservers hear every
 * dismissal. T is the type that show() and the setters return (the subclass itself).
 */
package cn.wandersnail.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog<T> {
    private final Activity activity;
    private final View view;
    private final Dialog dialog;
    private final List<DialogEventObserver> observers = new ArrayList<>();

    public BaseDialog(Activity activity, int layoutId) {
        this(activity, View.inflate(activity, layoutId, null));
    }

    public BaseDialog(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is added to the window at once, so it has layout params from here on.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The content view draws its own background; the window adds none and no padding.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setOnShowListener(d -> onShow());
        dialog.setOnDismissListener(d -> {
            onDismiss();
            for (DialogEventObserver observer : new ArrayList<>(observers)) {
                observer.onDismiss();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** The content root given to, or inflated by, the constructor. */
    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    /** Width and height in px, or MATCH_PARENT (-1) / WRAP_CONTENT (-2). */
    public T setSize(int width, int height) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = width;
        lp.height = height;
        window.setAttributes(lp);
        return self();
    }

    public T setGravity(int gravity) {
        dialog.getWindow().setGravity(gravity);
        return self();
    }

    /** Offset in px from the position the gravity gives. */
    public T setOffset(int x, int y) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = x;
        lp.y = y;
        window.setAttributes(lp);
        return self();
    }

    public T setDimAmount(float amount) {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(amount);
        return self();
    }

    /** Whether back and touches outside close the dialog. */
    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /** A window animation style resource. */
    public T setAnimation(int styleRes) {
        dialog.getWindow().setWindowAnimations(styleRes);
        return self();
    }

    /** Padding in px between the window edges and the content view. */
    public T setPadding(int left, int top, int right, int bottom) {
        dialog.getWindow().getDecorView().setPadding(left, top, right, bottom);
        return self();
    }

    public T show() {
        dialog.show();
        return self();
    }

    public T dismiss() {
        dialog.dismiss();
        return self();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void registerEventObserver(DialogEventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /** Called each time the dialog is shown. */
    protected void onShow() {
    }

    /** Called each time the dialog is dismissed. */
    protected void onDismiss() {
    }
}
