package com.dalnonix.dashdow.engine;

/**
 * Listener of a head's popup.
 */
public abstract class PopupListener extends DashdowListener {
}
