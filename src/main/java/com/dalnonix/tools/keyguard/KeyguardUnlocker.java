package com.dalnonix.tools.keyguard;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * unlock disables the keyguard, so that what the popup opens shows over the lock screen. An
 * instance puts the keyguard back in force when the screen goes off, and when it is destroyed.
 */
@SuppressWarnings("deprecation")
public class KeyguardUnlocker {

    private static KeyguardManager.KeyguardLock lock;

    private final Context context;
    private final BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            relock();
        }
    };

    public KeyguardUnlocker(Context context) {
        this.context = context;
        context.registerReceiver(screenOff, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static synchronized void unlock(Context context) {
        if (lock == null) {
            KeyguardManager manager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            lock = manager.newKeyguardLock(KeyguardUnlocker.class.getName());
        }
        lock.disableKeyguard();
    }

    private static synchronized void relock() {
        if (lock != null) lock.reenableKeyguard();
    }

    public void destroy() {
        context.unregisterReceiver(screenOff);
        relock();
    }
}
