package com.dalnonix.dashdow.engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dalnonix.dashdow.utils.Utils;

/**
 * One floating window over other apps, placed at position (its x and y from the top left, or
 * from the top right where the gravity says so).
 */
@SuppressWarnings("deprecation")
public class Dashdow {

    public final int id;
    public final Point position = new Point();
    public int widthMeasured;
    public int heightMeasured;

    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final FrameLayout root;
    private boolean shown;

    /**
     * @param widthMax the widest the window may grow, or 0 for no cap
     * @param feedback the scale of its content while it is pressed
     */
    public Dashdow(Context context, int id, DashdowListener listener, int width, int height, final int widthMax,
                   boolean lockscreen, float alpha, final float feedback) {
        this.id = id;
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.widthMeasured = Math.max(width, 0);
        this.heightMeasured = Math.max(height, 0);
        this.root = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                if (widthMax > 0 && (MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                        || MeasureSpec.getSize(widthSpec) > widthMax))
                    widthSpec = MeasureSpec.makeMeasureSpec(widthMax, MeasureSpec.AT_MOST);
                super.onMeasure(widthSpec, heightSpec);
                widthMeasured = getMeasuredWidth();
                heightMeasured = getMeasuredHeight();
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                int action = event.getActionMasked();
                float scale = action == MotionEvent.ACTION_DOWN ? feedback : 1f;
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    setScaleX(scale);
                    setScaleY(scale);
                }
                return super.dispatchTouchEvent(event);
            }
        };
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | (lockscreen ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED : 0);
        this.params = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
        this.params.gravity = Gravity.TOP | Gravity.LEFT;
        this.params.alpha = alpha;
        listener.onCreate(this);
    }

    public void setContentView(int layoutRes) {
        root.removeAllViews();
        LayoutInflater.from(context).inflate(layoutRes, root, true);
    }

    public View findViewById(int id) {
        return root.findViewById(id);
    }

    public View getRoot() {
        return root;
    }

    public Context getContext() {
        return context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public void setGravity(int gravity) {
        params.gravity = gravity;
    }

    /** @return whether the window's centre is on the left half of the screen */
    public boolean isOnLeft() {
        return position.x + widthMeasured / 2 < Utils.getCenterX(context);
    }

    public boolean isShown() {
        return shown;
    }

    /** Puts the window on the screen at its position. */
    public void show() {
        if (!shown) {
            update();
            windowManager.addView(root, params);
            shown = true;
        }
    }

    /** Takes the window off the screen; show puts it back. */
    public void close() {
        if (shown) {
            windowManager.removeView(root);
            shown = false;
        }
    }

    /** Moves the window to its position. */
    public void update() {
        params.x = position.x;
        params.y = position.y;
        if (shown) windowManager.updateViewLayout(root, params);
    }
}
