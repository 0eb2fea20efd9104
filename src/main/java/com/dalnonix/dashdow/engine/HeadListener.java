package com.dalnonix.dashdow.engine;

/**
 * Listener of a floating head.
 */
public abstract class HeadListener extends DashdowListener {
}
