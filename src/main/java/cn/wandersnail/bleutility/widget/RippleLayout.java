/*
 * Draws concentric pulsing circles: attribute setup adds rippleCount centered child circle views
 * and, for each, three endlessly repeating animators that grow scaleX and scaleY from 1 to the
 * scale factor and fade alpha from 1 to 0. Each ripple's animators are delayed by its index times
 * duration / rippleCount, so the pulses are staggered across one cycle. All animators run in one
 * AnimatorSet; start shows the hidden circles and starts it, stop ends it, and the running flag
 * keeps either call from acting twice.
 */
package cn.wandersnail.bleutility.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import cn.wandersnail.commons.util.UiUtils;

import java.util.ArrayList;
import java.util.Iterator;

import navovo.blehelper.R;

public class RippleLayout extends RelativeLayout {
    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final int DEFAULT_DURATION = 3000;
    private static final float DEFAULT_SCALE = 6.0F;
    private static final int DEFAULT_STYLE = 0;
    private int rippleColor;
    private float strokeWidth;
    private float maxRadius;
    private int duration;
    private int rippleCount;
    private float scaleFactor;
    private int rippleStyle;
    private Paint paint;
    private RelativeLayout.LayoutParams layoutParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animators;
    private ArrayList<RippleCircleView> ripples;
    private boolean running = false;
    /**
     * Gap between ripple start times in ms, duration divided by rippleCount.
     */
    private int delayStep;

    /**
     * This constructor skips attribute setup, so it creates no ripples and no animators; its
     * animator set is empty, so start and stop only switch the running state.
     */
    public RippleLayout(Context context) {
        super(context);
        this.ripples = new ArrayList();
        this.animatorSet = new AnimatorSet();
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.ripples = new ArrayList();
        this.initAttributes(context, attrs);
    }

    public RippleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.ripples = new ArrayList();
        this.initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // In the layout editor no attributes are read and no ripples or animators are created.
        if (!this.isInEditMode()) {
            if (attrs == null) {
                throw new IllegalArgumentException("Attributes should be provided to this view,");
            } else {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleLayout);
                this.rippleColor = a.getColor(R.styleable.RippleLayout_rb_color, -16737844);
                this.strokeWidth = a.getDimension(R.styleable.RippleLayout_rb_strokeWidth, UiUtils.dp2px(2.0F));
                this.maxRadius = a.getDimension(R.styleable.RippleLayout_rb_radius, UiUtils.dp2px(64.0F));
                this.duration = a.getInt(R.styleable.RippleLayout_rb_duration, DEFAULT_DURATION);
                this.rippleCount = a.getInt(R.styleable.RippleLayout_rb_rippleAmount, DEFAULT_RIPPLE_COUNT);
                this.scaleFactor = a.getFloat(R.styleable.RippleLayout_rb_scale, DEFAULT_SCALE);
                this.rippleStyle = a.getInt(R.styleable.RippleLayout_rb_type, DEFAULT_STYLE);
                a.recycle();
                // Example: 3000 / 6 = 500, so ripples start at 0, 500 ... 2500 ms; a rippleCount
                // of 0 makes this integer division throw ArithmeticException.
                this.delayStep = this.duration / this.rippleCount;
                this.paint = new Paint();
                this.paint.setAntiAlias(true);
                // Style 0 fills the circle and zeroes the stroke width so it adds nothing to the
                // view size or drawn radius; any other style draws an outline.
                if (this.rippleStyle == 0) {
                    this.strokeWidth = 0.0F;
                    this.paint.setStyle(Paint.Style.FILL);
                } else {
                    this.paint.setStyle(Paint.Style.STROKE);
                }

                this.paint.setColor(this.rippleColor);
                // Each ripple view is a square of side 2 × (radius + stroke): radius 100 px with
                // stroke 4 px gives 208 px; this one params object is shared by every ripple.
                this.layoutParams = new RelativeLayout.LayoutParams((int)((this.maxRadius + this.strokeWidth) * 2.0F), (int)((this.maxRadius + this.strokeWidth) * 2.0F));
                this.layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                this.animatorSet = new AnimatorSet();
                this.animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                this.animators = new ArrayList();

                for(int i = 0; i < this.rippleCount; ++i) {
                    RippleLayout.RippleCircleView rippleView = new RippleLayout.RippleCircleView(this.getContext());
                    this.addView(rippleView, this.layoutParams);
                    this.ripples.add(rippleView);
                    // ObjectAnimator resolves the property name to setScaleX on the view; RESTART
                    // makes each repeat jump back to scale 1.
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", 1.0F, this.scaleFactor);
                    scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
                    scaleXAnimator.setStartDelay(i * this.delayStep);
                    scaleXAnimator.setDuration(this.duration);
                    this.animators.add(scaleXAnimator);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", 1.0F, this.scaleFactor);
                    scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
                    scaleYAnimator.setStartDelay(i * this.delayStep);
                    scaleYAnimator.setDuration(this.duration);
                    this.animators.add(scaleYAnimator);
                    // Fading to 0 while growing makes each circle vanish at its largest size
                    // before restarting.
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0F, 0.0F);
                    alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
                    alphaAnimator.setStartDelay(i * this.delayStep);
                    alphaAnimator.setDuration(this.duration);
                    this.animators.add(alphaAnimator);
                }

                // Delays are set per animator, so playing them together still staggers the
                // ripples.
                this.animatorSet.playTogether(this.animators);
            }
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start() {
        // Circles are created invisible, so nothing shows until start.
        if (!this.isRunning()) {
            Iterator<RippleCircleView> iterator = this.ripples.iterator();

            while(iterator.hasNext()) {
                iterator.next().setVisibility(View.VISIBLE);
            }

            this.animatorSet.start();
            this.running = true;
        }
    }

    public void stop() {
        if (this.isRunning()) {
            // The circles are not hidden again here; only the animation set is ended.
            this.animatorSet.end();
            this.running = false;
        }
    }

    /**
     * Reads the enclosing layout's paint and stroke width, so it only draws correctly after
     * initAttributes has set them.
     */
    private class RippleCircleView extends View {
        public RippleCircleView(Context context) {
            super(context);
            this.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: a 208 px view with stroke 4 gives center 104 and circle radius 100, keeping
            // a centered stroke of that width inside the view.
            int radius = Math.min(this.getWidth(), this.getHeight()) / 2;
            canvas.drawCircle(radius, radius, radius - RippleLayout.this.strokeWidth, RippleLayout.this.paint);
        }
    }
}
