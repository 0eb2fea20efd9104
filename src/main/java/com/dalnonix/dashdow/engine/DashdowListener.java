package com.dalnonix.dashdow.engine;

import android.os.Parcelable;

/**
 * Callbacks of one floating window. A method that returns true has consumed the event, and the
 * engine skips its own step for it: showing a head on update, moving the window on a move, showing
 * or hiding a head's popup on a click of the head, taking the window off the screen on destroy.
 */
public abstract class DashdowListener {

    public abstract void onCreate(Dashdow dashdow);

    public boolean onUpdate(Dashdow dashdow, Parcelable data) {
        return false;
    }

    /** Called on each step of a drag, with the position already updated. */
    public boolean onMove(Dashdow dashdow, int x, int y) {
        return false;
    }

    /** Called when a head has gone to the nearest side after a drag. */
    public boolean onSnapEnd(Dashdow dashdow) {
        return false;
    }

    public boolean onClick(Dashdow dashdow) {
        return false;
    }

    public boolean onDestroy(Dashdow dashdow) {
        return false;
    }
}
