/*
 * Drives a floating button the user drags across the screen. ACTION_DOWN records the start and
 * ACTION_MOVE follows the finger, tracking a clamped 48 dp box and testing it against the hide
 * area from SandboxFloatDragView. ACTION_UP either removes the main view when the button is
 * dropped on that area or slides it to the nearest side. MoveAnimator runs the slide by reposting
 * itself on the main looper, writing the static floatX and floatY, and during a slide may queue a
 * left or right animation through handler. Orientation changes re-measure from the parent and snap
 * to an edge again.
 */
package com.dalrevex.sdk.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Screen;
import com.dalrevex.sdk.lifecycle.AppLifecycleMonitor;

public class FloatDragViewManager extends FrameLayout {
    protected final static int MES_ANIMA_LEFT = 0;
    protected final static int MES_ANIMA_RIGHT = 1;
    /**
     * A delay of zero, so the edge runnables run on a later main-looper pass instead of inline.
     */
    protected final static int HIDE_FLOAT_VIEW_TIME = 0;
    /**
     * Shared by all instances and writable from any thread. init replaces the initial 60, and move
     * keeps it current for setPosition.
     */
    public static volatile float floatY = 60;
    protected MoveAnimator moveAnimator;
    /**
     * The widest X the view can take; after updateSize it is the parent width minus this view's
     * width.
     */
    protected int screenWidth;
    public static float floatX;

    /**
     * 靠边距离
     */
    public final static int MARGIN_EDGE = 0;
    private boolean isNearestLeft = true;
    /**
     * Pixel threshold that separates a tap from a drag when the finger lifts.
     */
    private final int MOVE_DISTANCE = 20;
    /**
     * Taken from the current activity at construction, not from the constructor argument; every
     * screen size and resource lookup here uses it.
     */
    private final Context context = AppLifecycleMonitor.getInstance().getActivity();

    private SandboxFloatHideView floatDragHideView;
    protected Handler handler;
    private float touchStartX, touchStartY;
    private float originalX, originalY, originalRawX, originalRawY;
    private int screenHeight;
    private int viewHideX, viewHideY;
    private boolean isMoveComeHide = false;
    private SandboxFloatDragView sandboxFloatDragView;
    private float portraitY;
    private int statusBarHeight;
    private int floatPositionX, floatPositionY;
    private float nowY, nowX;

    public FloatDragViewManager(Context context) {
        this(context, null);
    }

    public FloatDragViewManager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatDragViewManager(Context context, int layoutResouce) {
        this(context, null);
        inflate(context, layoutResouce, this);
    }


    public FloatDragViewManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 收到消息后执行左右两侧的靠边动画
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Context activity = FloatDragViewManager.this.context;
                if (msg.what == MES_ANIMA_LEFT) {
                    if (leftAnimation == null) {
                        int anim = Resource.getAnim(activity, "union_anim_float_view_left");
                        leftAnimation = AnimationUtils.loadAnimation(activity, anim);
                        leftAnimation.setFillAfter(true);
                    }
                    startAnimation(leftAnimation);
                } else if (msg.what == MES_ANIMA_RIGHT) {
                    if (rightAnimation == null) {
                        int anim = Resource.getAnim(activity, "union_anim_float_view_right");
                        rightAnimation = AnimationUtils.loadAnimation(activity, anim);
                        rightAnimation.setFillAfter(true);
                    }
                    startAnimation(rightAnimation);
                }
            }
        };
        init();
    }

    private void init() {
        // getWidth() is still 0 while constructing, so this starts as the full screen width until
        // updateSize runs on the first touch.
        screenWidth = Screen.getScreenWidth(context) - getWidth();
        screenHeight = Screen.getScreenHeight(context);
        statusBarHeight = Screen.getStatusBarHeight(context);
        sandboxFloatDragView = SandboxFloatDragView.get();
        // Example: a 2000 px screen, an 80 px status bar and 76 dp at 228 px give floatY = (2000 −
        // 80 − 228) / 2 = 846.
        floatY = (screenHeight - statusBarHeight - Screen.dip2px(context, 76)) / 2.0f;
        moveAnimator = new MoveAnimator();
        setClickable(true);
        floatDragHideView = sandboxFloatDragView.getFloatWindowHideView();
        viewHideX = 0;
        // The hide area sits at the bottom, from X 0 across screenWidth; the hide view must
        // already have layout params here.
        viewHideY = screenHeight - statusBarHeight - floatDragHideView.getLayoutParams().height;

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        nowX = event.getRawX();
        // Y is measured from below the status bar, to match the floatPosition coordinates.
        nowY = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                changeOriginalTouchParams(event);
                updateSize();
                moveAnimator.stop();
                clearAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            // Falls through to ACTION_UP with isMoveComeHide cleared, so a cancelled gesture never
            // removes the view.
            case MotionEvent.ACTION_CANCEL:
                isMoveComeHide = false;
            case MotionEvent.ACTION_UP:
                floatDragHideView.setVisibility(GONE);
                if (isMoveComeHide) {
                    sandboxFloatDragView.removeMainView();
                } else {
                    // Example: DOWN at local y 10 and UP at y 40 differ by −30, past −20, so both
                    // start points reset.
                    if (((touchStartY - event.getY()) > MOVE_DISTANCE)
                            || ((touchStartY - event.getY() < -MOVE_DISTANCE))
                            || ((touchStartX - event.getX()) > MOVE_DISTANCE)
                            || ((touchStartX - event.getX()) < -MOVE_DISTANCE)) {
                        //变动超过20像素 就重置原始坐标点
                        touchStartY = 0f;
                        touchStartX = 0f;
                    }
                }
                clearPortraitY();
                moveToEdge();
                // Snaps the tracked box to the left edge or to the right edge minus 48 dp,
                // matching the side chosen by moveToEdge.
                if (screenWidth / 2 > floatPositionX) {
                    floatPositionX = 0;
                } else {
                    floatPositionX = screenWidth - Screen.dip2px(context, 48);
                }
                break;
        }
        return true;
    }

    private void updateViewPosition(MotionEvent event) {
        // X follows the finger freely. Y is clamped to [0, screenHeight − height/2], so up to half
        // the view can pass the bottom.
        setX(originalX + event.getRawX() - originalRawX);
        float desY = originalY + event.getRawY() - originalRawY;
        if (desY < 0) {
            desY = 0;
        }
        if (desY > screenHeight - getHeight() / 2f) {
            desY = screenHeight - getHeight() / 2f;
        }
        setY(desY);
        updateViewPosition();
        if (floatDragHideView.getVisibility() == GONE) {
            floatDragHideView.setVisibility(VISIBLE);
        }
        // Compares the full-width hide strip with the 48 dp box at floatPosition; the result
        // decides what ACTION_UP does.
        if (isCollsionWithRect(
                viewHideX, viewHideY, screenWidth, floatDragHideView.getHeight(),
                floatPositionX, floatPositionY, Screen.dip2px(context, 48), Screen.dip2px(context, 48))) {
            isMoveComeHide = true;
            floatDragHideView.updateHideView(true);
        } else {
            isMoveComeHide = false;
            floatDragHideView.updateHideView(false);
        }

    }

    private void changeOriginalTouchParams(MotionEvent event) {
        originalX = getX();
        originalY = getY();
        originalRawX = event.getRawX();
        originalRawY = event.getRawY();
    }

    /**
     * Usefull if FloatDragView changes size during runtime.
     */
    protected void updateSize() {
        // Uses the parent's bounds instead of the screen, so edges are relative to the container;
        // with no parent the old values stay.
        ViewGroup parent = (ViewGroup) (getParent());
        if (parent == null) {
            return;
        }
        screenWidth = parent.getWidth() - getWidth();
        screenHeight = parent.getHeight();
    }

    /**
     * Moves {@link FloatDragViewManager} to the nearest left or right edge.
     */
    public void moveToEdge() {
        moveToEdge(isNearestLeft(), Screen.isScreenLandscape(context));
    }

    /**
     * Moves {@link FloatDragViewManager} to the left or right edge.
     *
     * @param isLeftEdge determines if the object is animating to the left edge (true) or to the right edge (false).
     */
    public void moveToEdge(boolean isLeftEdge, boolean isLandscape) {
        float moveY = getY();
        // No width subtraction is needed for the right edge, because screenWidth already excludes
        // it after updateSize.
        float destX = isLeftEdge ? (0f + MARGIN_EDGE) : (screenWidth + MARGIN_EDGE);
        // Only when back in portrait is the Y saved on entering landscape restored; ACTION_UP
        // clears it first, so a drag overrides it.
        if (!isLandscape && portraitY != 0f) {
            moveY = portraitY;
            clearPortraitY();
        }
        // Y is clamped to [0, screenHeight − height], so the view lands fully on screen even if it
        // was dragged partly off.
        moveAnimator.start(destX, Math.min(Math.max(0, moveY), screenHeight - getHeight()));
    }

    private void clearPortraitY() {
        portraitY = 0f;
    }

    /**
     * 是否在左侧
     */
    protected boolean isNearestLeft() {
        int middle = screenWidth / 2;
        float x = this.getX();
        // Also caches the answer, which onConfigurationChanged reuses after rotation.
        return isNearestLeft = x < middle;
    }

    private void move(float deltaX, float deltaY) {

        float desX = getX() + deltaX;
        float desY = getY() + deltaY;
        setX(desX);
        setY(desY);
        // Kept in statics so setPosition can restore the last spot.
        floatX = desX;
        floatY = desY;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getParent() != null) {
            final boolean isLandcape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            markPortraitY(isLandcape);
            ((ViewGroup) (getParent())).post(new Runnable() {
                @Override
                public void run() {
                    // Posting runs this on a later pass, after the current configuration callback
                    // returns, before reading the parent's size.
                    updateSize();
                    moveToEdge(isNearestLeft, isLandcape);
                }
            });
        }

    }

    private void markPortraitY(boolean isLandcape) {
        if (isLandcape) {
            portraitY = getY();
        }
    }

    public void onAttach() {
        // Drops any pending edge-animation runnables or messages.
        handler.removeCallbacksAndMessages(null);//清空所有的消息和回调
    }

    protected void viewAnima() {
        // Clears earlier posts so only the latest side's animation is queued.
        removeRunnable();
        if (isNearestLeft()) {
            handler.postDelayed(leftRunnable, HIDE_FLOAT_VIEW_TIME);
        } else {
            handler.postDelayed(rightRunnable, HIDE_FLOAT_VIEW_TIME);
        }
    }

    private void removeRunnable() {
        handler.removeCallbacksAndMessages(null);//清空所有的消息和回调
    }

    protected Runnable leftRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = MES_ANIMA_LEFT;
            handler.sendMessage(msg);
        }
    };

    protected Runnable rightRunnable = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.what = MES_ANIMA_RIGHT;
            handler.sendMessage(msg);
        }
    };

    protected Animation leftAnimation;
    protected Animation rightAnimation;

    private void updateViewPosition() {
        // Converts the raw touch into the view's left and top in screen terms by removing the
        // touch offset within the view.
        floatPositionX = (int) (nowX - touchStartX);
        floatPositionY = (int) (nowY - touchStartY);
        viewMoveRestrict();
    }

    /**
     * 如果移动到屏幕外面 则放到边界位置
     */
    private void viewMoveRestrict() {
        // Example: screenWidth 1080 with 48 dp at 144 px caps X at 936.
        if (floatPositionX > screenWidth - Screen.dip2px(context, 48)) {
            floatPositionX = screenWidth - Screen.dip2px(context, 48);
        } else if (floatPositionX <= 0) {
            floatPositionX = 0;
        }

        if (floatPositionY > screenHeight - Screen.dip2px(context, 48)) {
            floatPositionY = screenHeight - Screen.dip2px(context, 48);
        } else if (floatPositionY <= 0) {
            floatPositionY = 0;
        }
    }

    /**
     * 设置位置
     */
    public void setPosition() {
        setX(floatX);
        setY(floatY);
        // The target equals the spot just set, so the slide moves nothing, yet its frames can
        // still queue an edge animation.
        moveAnimator.start(floatX, floatY);
    }

    protected class MoveAnimator implements Runnable {

        private float destinationX;
        private float destinationY;
        private long startingTime;//触发时间
        private long startingAnimaTime;
        private final Handler handler = new Handler(Looper.getMainLooper());

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // A detached view drops the frame and stops reposting.
            if (getRootView() != null && getRootView().getParent() != null) {
                // Each frame covers a growing share of the remaining gap, finishing by 400 ms.
                // From X 0 to 100 at 200 ms, progress 0.5 moves 50 px; at progress 1 the view
                // lands exactly and reposting stops.
                float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
                float deltaX = (destinationX - getX()) * progress;
                float deltaY = (destinationY - getY()) * progress;
                move(deltaX, deltaY);
                if (progress < 1) {
                    handler.post(this);
                    // startingAnimaTime is reset on each unfinished frame and starts at 0. So this
                    // fires only after a 300 ms gap since the last such frame, such as the first
                    // frame of a slide begun after a pause.
                    if ((System.currentTimeMillis() - startingAnimaTime) > 300) {
                        // 300ms 每次去判断是否需要左右移动优化隐藏动画
                        viewAnima();
                    }
                    startingAnimaTime = System.currentTimeMillis();
                }
            }
        }

        private void stop() {
            // Removes the pending frame, so a new touch freezes the slide where it is.
            handler.removeCallbacks(this);
        }
    }

    /**
     * 判断矩形1和 矩阵2是否相交
     * Filter：(rect1.left < rect2.right && rect2.left < rect1.right && rect1.top < rect2.bottom && rect2.top < rect1.bottom)
     *
     * @return 相交返回True，否则返回False
     */
    public boolean isCollsionWithRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Each branch finds a side where the rectangles do not overlap; rectangles that only touch
        // count as apart. Example: strip (0, 1700, 1080, 200) and box (500, 1650, 144, 144) pass
        // every check, so they intersect.
        if (x1 >= x2 && x1 >= w2 + x2) {
            return false;
        } else if (x1 <= x2 && x1 + w1 <= x2) {
            return false;
        } else if (y1 >= y2 && y1 >= h2 + y2) {
            return false;
        } else if (y1 <= y2 && y1 + h1 <= y2) {
            return false;
        }
        return true;
    }
}
