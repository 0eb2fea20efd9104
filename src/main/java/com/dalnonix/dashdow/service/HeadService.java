package com.dalnonix.dashdow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.dalnonix.dashdow.Head;
import com.dalnonix.dashdow.Popup;
import com.dalnonix.dashdow.Trash;

/**
 * Foreground service that keeps the floating heads, each with its popup, and one trash. show and
 * close send it requests; subclasses build the windows.
 */
public abstract class HeadService extends Service {

    public static final String ACTION_SHOW = "com.dalnonix.dashdow.action.SHOW";
    public static final String ACTION_CLOSE = "com.dalnonix.dashdow.action.CLOSE";
    public static final String EXTRA_ID = "com.dalnonix.dashdow.extra.ID";
    public static final String EXTRA_DATA = "com.dalnonix.dashdow.extra.DATA";
    public static final String EXTRA_STOP = "com.dalnonix.dashdow.extra.STOP";
    private static final int NOTIFICATION_ID = 1;

    private final SparseArray<Head> heads = new SparseArray<Head>();
    private Trash trash;

    /** Shows head id, built on its first request, and hands it the data. */
    public static void show(Context context, Class<? extends HeadService> service, int id, Parcelable data) {
        context.startService(new Intent(context, service).setAction(ACTION_SHOW)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_DATA, data));
    }

    /** Closes head id and its popup; with stop, the service stops once no head is left. */
    public static void close(Context context, Class<? extends HeadService> service, int id, boolean stop) {
        context.startService(new Intent(context, service).setAction(ACTION_CLOSE)
                .putExtra(EXTRA_ID, id).putExtra(EXTRA_STOP, stop));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(NOTIFICATION_ID, buildNotification(new NotificationCompat.Builder(this)).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.setExtrasClassLoader(getClassLoader());
            int id = intent.getIntExtra(EXTRA_ID, 0);
            if (ACTION_SHOW.equals(intent.getAction())) {
                Head head = heads.get(id);
                if (head == null) {
                    if (trash == null) trash = buildTrash().build();
                    head = buildHead(id).build(this, id, buildPopup(id).build(id), trash);
                    heads.put(id, head);
                }
                head.update(intent.getParcelableExtra(EXTRA_DATA));
            } else if (ACTION_CLOSE.equals(intent.getAction())) {
                close(id, intent.getBooleanExtra(EXTRA_STOP, true));
            }
        }
        return START_NOT_STICKY;
    }

    /** Closes head id and its popup; with stop, stops the service once no head is left. */
    public void close(int id, boolean stop) {
        Head head = heads.get(id);
        if (head != null) {
            heads.remove(id);
            head.destroy();
        }
        if (stop && heads.size() == 0) {
            stopForeground(true);
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < heads.size(); i++) heads.valueAt(i).destroy();
        heads.clear();
        if (trash != null) trash.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract Head.Builder buildHead(int id);

    public abstract Popup.Builder buildPopup(int id);

    public abstract Trash.Builder buildTrash();

    public abstract NotificationCompat.Builder buildNotification(NotificationCompat.Builder builder);
}
