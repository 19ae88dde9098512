/*
 * A ScrollView whose first child can be dragged past the top or bottom edge and springs back on
 * release. dispatchTouchEvent starts a drag once one mostly vertical step exceeds 12 px and then
 * feeds each later event to handleTouch, which shifts the child by half the finger travel at an
 * edge after saving its bounds, and on up or cancel animates it back and clears the drag state.
 */
package cn.wandersnail.bleutility.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可以触发越过边界效果的ScrollView
 */
public class BounceScrollView extends ScrollView {
    //原始位置
    private Rect originalBounds = new Rect();

    //是否改变
    private boolean isMoving = false;

    /**
     * First child, set in onFinishInflate; stays null without children, which disables dragging.
     */
    private View contentView;

    private float lastTouchY;

    private float previousX = 0, previousY = 0, deltaX = 0, deltaY = 0;
    private boolean isDragging = false;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void resetTouchState() {
        previousX = 0;
        previousY = 0;
        deltaX = 0;
        deltaY = 0;
        isDragging = false;
    }

    public void restoreContent() {
        // 生成位置回归动画
        TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop(), originalBounds.top);
        anim.setDuration(200);
        contentView.startAnimation(anim);

        // 设置回到正常的布局位置
        contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
        // Emptying the saved bounds makes isContentMoved false and lets the next edge drag save
        // fresh bounds.
        originalBounds.setEmpty();
    }

    public void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // 移动layout
                int deltaY = (int) (lastTouchY - event.getY());
                // lastTouchY is still from an earlier gesture on the first move, so that move
                // applies no shift.
                if (!isMoving) {
                    deltaY = 0;
                }
                lastTouchY = event.getY();
                if (isAtEdge()) {
                    // 保存初始位置
                    if (originalBounds.isEmpty()) {
                        originalBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
                    }
                    // Moves the child half the finger travel: lastTouchY 300 and new y 340 give
                    // deltaY -40, shifting the child down 20 px.
                    contentView.layout(contentView.getLeft(), contentView.getTop() - deltaY / 2,
                            contentView.getRight(), contentView.getBottom() - deltaY / 2);
                }
                isMoving = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 开启动画
                if (isContentMoved()) {
                    restoreContent();
                }
                isMoving = false;

                // Clears isDragging so the next gesture must again pass the 12 px vertical test.
                resetTouchState();
                break;
        }
    }

    public boolean isContentMoved() {
        return !originalBounds.isEmpty();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float currentX = ev.getX();
        float currentY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            deltaX = currentX - previousX;
            deltaY = currentY - previousY;

            // 检查滑动方向是否是竖直方向
            if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > 12F) {
                isDragging = true;
            }
        }

        previousX = currentX;
        previousY = currentY;

        if (isDragging && contentView != null) {
            handleTouch(ev);
        }
        // The event always reaches ScrollView, so normal scrolling runs alongside the bounce.
        return super.dispatchTouchEvent(ev);
    }

    public boolean isAtEdge() {
        // If the child is shorter than the view this is negative, so only scroll position 0 counts
        // as an edge.
        int deltaHeight = contentView.getMeasuredHeight() - getHeight();
        int scrollViewY = getScrollY();
        return scrollViewY == 0 || (scrollViewY == deltaHeight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }
}
