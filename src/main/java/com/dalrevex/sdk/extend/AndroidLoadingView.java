/*
 * Draws four rounded bars in fixed colours, centred in the view, whose heights follow one looping
 * sine wave with a lag per bar. onSizeChanged derives the bar width, maximum height and gap from
 * the view's short side. A single ValueAnimator writes the per-bar scales and invalidates, and
 * onDraw reads them. ensureAnimation builds the animator once and starts it only when visible,
 * attached and not already running; detaching or the window being hidden cancels it.
 */
package com.dalrevex.sdk.extend;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 自定义View - 实现4条短柱子依次上下跳动的效果（Google动画）
 * <p>
 * 功能：
 * 1. 4条短柱子等间距排列
 * 2. 柱子按顺序匀速上下跳动（波浪式）
 * 3. 跳动方向：依次从上到下、再从下向上（无限循环）
 * 4. 适配不同屏幕尺寸
 */
public class AndroidLoadingView extends View {
    // 画笔（4个，分别控制4根柱子）
    private final Paint[] paints = new Paint[4];
    // 矩形（用于绘制4根柱子）
    private final RectF[] bars = new RectF[4];
    // 每根柱子的高度比例（0.3-1）
    private final float[] scales = new float[4];

    // 四种颜色（可以自定义）
    private static final int[] COLORS = {
            Color.parseColor("#4285F4"),  // Google蓝
            Color.parseColor("#EA4335"),  // Google红
            Color.parseColor("#FBBC05"),  // Google黄
            Color.parseColor("#34A853")   // Google绿
    };

    /**
     * Set only in onSizeChanged; until then all three are zero and onDraw paints bars of zero
     * size.
     */
    private float barWidth;      // 柱子宽度
    private float maxBarHeight;  // 柱子最大高度
    private float gap;           // 柱子间距

    // 动画控制
    private ValueAnimator animator;
    /**
     * Must match the length of paints, bars, scales and COLORS, since every loop indexes them with
     * it.
     */
    private static final int BAR_COUNT = 4;  // 柱子数量

    public AndroidLoadingView(Context context) {
        super(context);
        init();
    }

    public AndroidLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化4根柱子的画笔和矩形
        for (int i = 0; i < BAR_COUNT; i++) {
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setColor(COLORS[i]);
            paints[i].setStyle(Paint.Style.FILL);
            bars[i] = new RectF();
        }

        // 初始化动画进度
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bars show at full height until the first animator frame overwrites scales.
            scales[i] = 1.0f;  // 初始高度100%
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 计算柱子尺寸
        float size = Math.min(w, h) * 0.6f;  // 取View短边的60%
        // Example: a 200×100 view gives size 60, so barWidth is 12, maxBarHeight 60 and gap 6.
        barWidth = size * 0.2f;              // 每根柱子宽度20%
        maxBarHeight = size;                  // 最大高度
        gap = barWidth * 0.5f;               // 间距为柱子宽度的一半

        // 启动动画
        ensureAnimation();
    }

    private void ensureAnimation() {
        if (animator == null) {
            // 一个完整的正弦周期
            animator = ValueAnimator.ofFloat(0f, 2 * (float) Math.PI);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // 使用简单线性插值器，让动画匀速播放
            animator.setInterpolator(new LinearInterpolator());

            animator.addUpdateListener(animation -> {
                float phase = (float) animation.getAnimatedValue();

                // 波浪式跳动，每根柱子相差0.5弧度
                for (int i = 0; i < BAR_COUNT; i++) {
                    // Each bar lags the previous one by 0.5 rad, so bar 3 trails bar 0 by 1.5 rad.
                    float barPhase = phase - i * 0.5f;
                    // 正弦波计算，范围0.3到1.0
                    float scale = 0.3f + 0.7f * (0.5f + 0.5f * (float) Math.sin(barPhase));
                    // sin in [-1, 1] maps to a scale of 0.3 to 1.0. At phase π/2, bar 0 gets 1.0
                    // and bar 1 (1.07 rad, sin ≈ 0.878) gets 0.3 + 0.7 × 0.939 ≈ 0.957.
                    scales[i] = scale;
                }

                invalidate();
            });
        }

        // onSizeChanged can call this before the view is attached; the attached check then defers
        // the start to onAttachedToWindow. isRunning stops a second start from restarting the
        // wave.
        if ((getVisibility() == VISIBLE) && getAttachedToWindow() && (!animator.isRunning())) {
            animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After cancel the animator is not running, so the next attach or visible window starts it
        // again through ensureAnimation.
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            ensureAnimation();
        } else {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
    }

    // 添加一个isAttachedToWindow的简单实现
    private boolean getAttachedToWindow() {
        return super.isAttachedToWindow();
    }

    private boolean isVisible = false;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 计算总宽度和起始位置
        float totalWidth = barWidth * BAR_COUNT + gap * (BAR_COUNT - 1);
        // Centres the bar group horizontally. With width 200, barWidth 12 and gap 6, totalWidth is
        // 66 and startX is 67.
        float startX = (getWidth() - totalWidth) / 2;
        float centerY = getHeight() / 2f;

        // 绘制4根柱子
        for (int i = 0; i < BAR_COUNT; i++) {
            // 计算当前柱子的高度
            float h = maxBarHeight * scales[i];
            float w = barWidth;

            // 计算位置
            float left = startX + i * (w + gap);
            // Bars grow and shrink equally above and below the vertical centre.
            float top = centerY - h / 2f;
            float right = left + w;
            float bottom = centerY + h / 2f;

            // 绘制圆角矩形
            bars[i].set(left, top, right, bottom);
            // A radius of half the bar width fully rounds both ends of each bar.
            float radius = barWidth / 2f;  // 圆角半径
            canvas.drawRoundRect(bars[i], radius, radius, paints[i]);
        }
    }
}
