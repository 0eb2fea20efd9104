package com.dalnonix.dashdow;

import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.PopupListener;
import com.dalnonix.dashdow.utils.Utils;

/**
 * A head's popup, shown beside the head; a tap on it goes to its listener's onClick.
 */
public class Popup {

    private final Dashdow dashdow;
    private final PopupListener listener;

    private Popup(Builder builder, int id) {
        listener = builder.listener;
        dashdow = new Dashdow(builder.context, id, listener, builder.width, builder.height, builder.widthMax,
                builder.lockscreen, builder.alpha, builder.feedback);
        dashdow.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dashdow);
            }
        });
    }

    void update(Parcelable data) {
        listener.onUpdate(dashdow, data);
    }

    void toggle() {
        if (dashdow.isShown()) dashdow.close();
        else dashdow.show();
    }

    void close() {
        dashdow.close();
    }

    /** Places the popup on the side of the head that faces the middle of the screen. */
    void place(Dashdow head) {
        Context context = head.getContext();
        boolean headOnLeft = head.position.x + head.widthMeasured / 2 < Utils.getCenterX(context);
        dashdow.setGravity(Gravity.TOP | (headOnLeft ? Gravity.LEFT : Gravity.RIGHT));
        dashdow.position.x = headOnLeft ? head.position.x + head.widthMeasured : Utils.getDisplayWidth(context) - head.position.x;
        dashdow.position.y = head.position.y;
        dashdow.update();
    }

    void destroy() {
        if (!listener.onDestroy(dashdow)) dashdow.close();
    }

    public static class Builder {
        private final Context context;
        private final PopupListener listener;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int widthMax;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private boolean lockscreen;
        private float alpha = 1f;
        private float feedback = 1f;

        public Builder(Context context, PopupListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setWidthMax(int widthMax) {
            this.widthMax = widthMax;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setLockscreen(boolean lockscreen) {
            this.lockscreen = lockscreen;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setFeedback(float feedback) {
            this.feedback = feedback;
            return this;
        }

        public Popup build(int id) {
            return new Popup(this, id);
        }
    }
}
