/*
 * Turns touches on one floating head into taps and drags. A tap toggles the popup; past the touch
 * slop, the popup closes, the shared trash shows and the window follows the finger. A release over
 * the trash has the service close this id; otherwise, with snap set, the head goes to the nearer
 * side. A listener callback that returns true replaces the engine's own step.
 */
package com.dalnonix.dashdow;

import android.content.Context;
import android.graphics.Point;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalnonix.dashdow.engine.Dashdow;
import com.dalnonix.dashdow.engine.HeadListener;
import com.dalnonix.dashdow.service.HeadService;
import com.dalnonix.dashdow.utils.Utils;

/**
 * A floating head: a tap shows or hides its popup; a drag moves it, shows the trash, and on
 * release it is closed over the trash or goes to the nearest side.
 */
public class Head {

    private final HeadService service;
    private final Dashdow dashdow;
    private final HeadListener listener;
    private final Popup popup;
    private final Trash trash;
    private final boolean snap;
    private final boolean moveable;
    private final float offset;
    private final int touchSlop;

    /**
     * Raw screen point and window position at ACTION_DOWN; each move sets the position to the
     * start plus the finger's offset from down, so rounding does not build up.
     */
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    /**
     * Becomes true once the finger passes the touch slop, and picks between a tap and a drop on
     * ACTION_UP.
     */
    private boolean dragging;

    private Head(Builder builder, HeadService service, int id, Popup popup, Trash trash) {
        this.service = service;
        this.listener = builder.listener;
        this.popup = popup;
        this.trash = trash;
        this.snap = builder.snap;
        this.moveable = builder.moveable;
        this.offset = builder.offset;
        this.touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
        // A width cap of 0 leaves the head uncapped; the window is built but not shown until
        // update shows it.
        dashdow = builder.window(id, listener, 0);
        dashdow.position.set(builder.position.x, builder.position.y);
        dashdow.getRoot().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return Head.this.onTouch(event);
            }
        });
        popup.place(dashdow);
    }

    /** Hands the data to the head's and the popup's listeners. */
    public void update(Parcelable data) {
        // show does nothing when the window is already on screen, so each later update only passes
        // the data on.
        if (!listener.onUpdate(dashdow, data)) dashdow.show();
        popup.update(data);
    }

    /** Takes the head and its popup off the screen for good. */
    public void destroy() {
        popup.destroy();
        if (!listener.onDestroy(dashdow)) dashdow.close();
    }

    private boolean onTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startX = dashdow.position.x;
                startY = dashdow.position.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downX);
                int dy = (int) (event.getRawY() - downY);
                // Example: with a slop of 24 px, a move of dx 10 and dy 15 gives about 17.9, still
                // a tap. Once dragging, small moves are no longer filtered.
                if (!dragging && Math.hypot(dx, dy) < touchSlop) break;
                if (!dragging) {
                    dragging = true;
                    popup.close();
                    trash.show();
                }
                if (moveable) {
                    // With moveable false, the window stays put, though the trash still shows and
                    // the release is still handled.
                    dashdow.position.set(startX + dx, startY + dy);
                    if (!listener.onMove(dashdow, dashdow.position.x, dashdow.position.y)) dashdow.update();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    if (!listener.onClick(dashdow)) popup.toggle();
                    break;
                }
                trash.close();
                // contains reads only positions, so it still works with the trash closed; stop
                // true ends the service once no head is left.
                if (trash.contains(dashdow)) service.close(dashdow.id, true);
                else if (snap) snap();
                break;
            case MotionEvent.ACTION_CANCEL:
                trash.close();
                break;
        }
        return true;
    }

    /** Moves the head to the nearest side, offset of its width past the edge. */
    private void snap() {
        Context context = dashdow.getContext();
        // Example: width 100 px and offset 0.25 give past 25, so the head sits at x -25 on the
        // left, or at 1080 - 100 + 25 = 1005 on the right of a 1080 px screen.
        int past = (int) (dashdow.widthMeasured * offset);
        if (dashdow.isOnLeft())
            dashdow.position.x = -past;
        else
            dashdow.position.x = Utils.getDisplayWidth(context) - dashdow.widthMeasured + past;
        dashdow.update();
        // Placed again because the head's side and x may have changed.
        popup.place(dashdow);
        listener.onSnapEnd(dashdow);
    }

    public static class Builder extends WindowBuilder<Builder> {
        private final HeadListener listener;
        private Point position = new Point();
        private boolean snap;
        private boolean moveable;
        private float offset;

        public Builder(Context context, HeadListener listener) {
            super(context);
            this.listener = listener;
        }

        public Builder setPosition(Point position) {
            this.position = position;
            return this;
        }

        public Builder setSnap(boolean snap) {
            this.snap = snap;
            return this;
        }

        public Builder setMoveable(boolean moveable) {
            this.moveable = moveable;
            return this;
        }

        public Builder setOffset(float offset) {
            this.offset = offset;
            return this;
        }

        public Head build(HeadService service, int id, Popup popup, Trash trash) {
            return new Head(this, service, id, popup, trash);
        }
    }
}
