package com.dalnonix.dashdow;

import android.content.Context;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.DashdowListener;
import com.dalnonix.dashdow.utils.Utils;

/**
 * The target at the bottom centre of the screen, shown while a head is dragged; a head dropped on
 * it is closed.
 */
public class Trash {

    private final Dashdow dashdow;
    private final DashdowListener listener;
    private final float detector;

    private Trash(Builder builder) {
        listener = builder.listener;
        detector = builder.detector;
        dashdow = builder.window(0, listener, 0);
        dashdow.position.x = Utils.getCenterX(builder.context) - builder.width / 2;
        dashdow.position.y = Utils.getDisplayHeight(builder.context) - builder.height * 3 / 2;
    }

    void show() {
        dashdow.show();
    }

    void close() {
        dashdow.close();
    }

    /** @return whether the head's centre is within detector times the trash's size of its centre */
    boolean contains(Dashdow head) {
        int dx = head.position.x + head.widthMeasured / 2 - (dashdow.position.x + dashdow.widthMeasured / 2);
        int dy = head.position.y + head.heightMeasured / 2 - (dashdow.position.y + dashdow.heightMeasured / 2);
        return Math.abs(dx) <= detector * dashdow.widthMeasured && Math.abs(dy) <= detector * dashdow.heightMeasured;
    }

    public void destroy() {
        if (!listener.onDestroy(dashdow)) dashdow.close();
    }

    public static class Builder extends WindowBuilder<Builder> {
        private final DashdowListener listener;
        private float detector = 1f;

        public Builder(Context context, DashdowListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setDetector(float detector) {
            this.detector = detector;
            return this;
        }

        public Trash build() {
            return new Trash(this);
        }
    }
}
