package com.dalnonix.notification;

public final class R {

    public static final class dimen {
        public static final int notification_subtext_size = 0x7f0a0074;
    }

    public static final class xml {
        public static final int service = 0x7f060000;
    }
}
