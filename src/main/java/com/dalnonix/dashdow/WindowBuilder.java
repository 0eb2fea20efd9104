/*
 * Holds the window settings shared by the head, popup and trash builders, and window turns them
 * into a Dashdow. The self type B lets each inherited setter return the subclass builder, so the
 * subclass's own setters can follow in one chain.
 */
package com.dalnonix.dashdow;

import android.content.Context;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;

/**
 * What the builders of heads, popups and the trash share: the window's size, lock screen,
 * opacity and press feedback.
 */
public abstract class WindowBuilder<B extends WindowBuilder<B>> {

    final Context context;
    /**
     * Width and height stay 0 unless set; the popup builder sets both to wrap its content.
     */
    int width;
    int height;
    private boolean lockscreen;
    /**
     * A value of 1 leaves opacity and the pressed scale unchanged.
     */
    private float alpha = 1f;
    private float feedback = 1f;

    WindowBuilder(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setWidth(int width) {
        this.width = width;
        return self();
    }

    public B setHeight(int height) {
        this.height = height;
        return self();
    }

    public B setLockscreen(boolean lockscreen) {
        this.lockscreen = lockscreen;
        return self();
    }

    public B setAlpha(float alpha) {
        this.alpha = alpha;
        return self();
    }

    public B setFeedback(float feedback) {
        this.feedback = feedback;
        return self();
    }

    Dashdow window(int id, DashdowListener listener, int widthMax) {
        return new Dashdow(context, id, listener, width, height, widthMax, lockscreen, alpha, feedback);
    }
}
