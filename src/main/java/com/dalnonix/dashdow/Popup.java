/*
 * Wraps the popup window of one head: the head calls toggle, close, place, update and destroy, and
 * the listener gets each tap and data update. Its width wraps its content, capped at widthMax when
 * that is above 0.
 */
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
        dashdow = builder.window(id, listener, builder.widthMax);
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
        // isShown follows show and close, so the popup flips each time the head is tapped.
        if (dashdow.isShown()) dashdow.close();
        else dashdow.show();
    }

    void close() {
        dashdow.close();
    }

    /** Places the popup on the side of the head that faces the middle of the screen. */
    void place(Dashdow head) {
        Context context = head.getContext();
        boolean headOnLeft = head.isOnLeft();
        // With right gravity, the window's x counts from the screen's right edge to the window's
        // right side.
        dashdow.setGravity(Gravity.TOP | (headOnLeft ? Gravity.LEFT : Gravity.RIGHT));
        // Example on a 1080 px screen: a head at x 900 with width 100 is on the right, so x 180
        // puts the popup's right side at the head's left side, 900. A head at x -20 gives x 80,
        // the head's right side.
        dashdow.position.x = headOnLeft ? head.position.x + head.widthMeasured : Utils.getDisplayWidth(context) - head.position.x;
        dashdow.position.y = head.position.y;
        dashdow.update();
    }

    void destroy() {
        if (!listener.onDestroy(dashdow)) dashdow.close();
    }

    public static class Builder extends WindowBuilder<Builder> {
        private final PopupListener listener;
        private int widthMax;

        public Builder(Context context, PopupListener listener) {
            super(context);
            this.listener = listener;
            this.width = WindowManager.LayoutParams.WRAP_CONTENT;
            this.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }

        public Builder setWidthMax(int widthMax) {
            this.widthMax = widthMax;
            return this;
        }

        public Popup build(int id) {
            return new Popup(this, id);
        }
    }
}
