package com.dalnonix.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dalnonix.notification.parcelable.ParcelableNotification;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * NotificationExtractor for parsing notifications.
 *
 */
public class NotificationExtractor {
    public static final String TAG = "NotificationExtractor";

    /**
     * Extract or parse useful notification data.
     *
     * @param context     of the application
     * @param packageName of notification to extract
     * @param what        notification to extract
     * @return extracted notification data wrapped to {@link ParcelableNotification} object
     */
    public static ParcelableNotification extract(Context context, String packageName, Notification what) {
        // Null package or notification gives null. Otherwise an object is always returned, even if
        // every part below fails and stays null.
        ParcelableNotification result = null;
        if (packageName == null) {
            Log.w(TAG, "Package for extraction was null.");
        } else if (what == null) {
            Log.w(TAG, "Notification for extraction was null.");
        } else {
            result = new ParcelableNotification().setNumber(what.number)
                    .setTime(what.when).setContentIntent(what.contentIntent).setImage(packageName, what.largeIcon);

            result.setSmall(extractSmall(context, what));
            // bigContentView exists from Jelly Bean and extras from KitKat. On older releases
            // those parts stay unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                result.setBig(extractBig(context, what));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result.setExtras(extractExtras(what));
            }
            // Always attempted as an extra source that reads the raw RemoteViews actions.
            result.setDeprecated(extractDeprecated(what));
        }
        return result;
    }

    /**
     * Extract or parse extra notification data.
     *
     * @param what notification to extract
     * @return extracted extra notification data wrapped to {@link ParcelableNotification.Extras} object
     * @see android.app.Notification#extras
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ParcelableNotification.Extras extractExtras(Notification what) {
        // A failure reading any single field discards the whole Extras object, not just that
        // field.
        ParcelableNotification.Extras result = null;
        Bundle extras = what.extras;
        if (extras != null) {
            try {
                result = new ParcelableNotification.Extras();

                result.setTitleBig(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE_BIG)));
                result.setTitle(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)));
                result.setInfoText(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_INFO_TEXT)));
                result.setSubText(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_SUB_TEXT)));
                result.setSummaryText(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
                result.setMessageText(Utils.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)));
                // Text lines become null when the array is missing or empty.
                result.setTextLines(Utils.valueOf(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
            } catch (Exception exc) {
                Log.w(TAG, exc.toString());
                result = null;
            }
        }
        return result;
    }

    /**
     * Extract or parse small notification data.
     *
     * @param context of the application
     * @param what    notification to extract
     * @return extracted small notification data wrapped to {@link ParcelableNotification.Raw} object
     * @see android.app.Notification#contentView
     */
    public static ParcelableNotification.Raw extractSmall(Context context, Notification what) {
        return extract(what.contentView, context);
    }

    /**
     * Extract or parse big notification data.
     *
     * @param context of the application
     * @param what    notification to extract
     * @return extracted big notification data wrapped to {@link ParcelableNotification.Raw} object
     * @see android.app.Notification#bigContentView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static ParcelableNotification.Raw extractBig(Context context, Notification what) {
        return extract(what.bigContentView, context);
    }

    /**
     * Extract or parse notification data.
     *
     * @param what    notification views to extract
     * @param context of the application
     * @return extracted notification data wrapped to {@link ParcelableNotification.Raw} object
     * @see Notification
     */
    public static ParcelableNotification.Raw extract(RemoteViews what, Context context) {
        // Inflates the views in the posting package's context, so its layout and resources
        // resolve. It then collects text from the resulting TextViews.
        ParcelableNotification.Raw result = null;
        if (what == null) {
            return null;
        }
        try {
            // A package that cannot be loaded yields null.
            Context packageContext = Utils.createContext(context, what.getPackage());
            if (packageContext == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) packageContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The cast requires a ViewGroup root. Any other root throws, and the outer catch
            // returns null.
            ViewGroup v = (ViewGroup) inflater.inflate(what.getLayoutId(), null);
            if (v == null) {
                return null;
            }
            try {
                // Replays the recorded actions on the fresh tree, which fills in the texts.
                what.reapply(packageContext, v);
            } catch (Exception exc) {
                exc.printStackTrace();
                return null;
            }
            result = new ParcelableNotification.Raw();
            ArrayList<TextView> views = new RecursiveFinder<TextView>(TextView.class).expand(v);
            // Filtering happens before collection, so the result keeps only body texts, in layout
            // order.
            removeClickableViews(views);
            removeSubtextViews(context, views);

            for (TextView textView : views) {
                if (textView.getText() != null) {
                    result.putText(Utils.valueOf(textView.getText()));
                }
            }
        } catch (Exception exc) {
            Log.w(TAG, exc.toString());
            result = null;
        }
        return result;
    }

    /**
     * Extract or parse notification data from deprecated methods.
     *
     * @param what notification to extract
     * @return extracted notification data wrapped to {@link ParcelableNotification.Raw} object
     * @see Notification
     */
    public static ParcelableNotification.Raw extractDeprecated(Notification what) {
        // Needs no package context or inflation. It reads setText values straight from the private
        // mActions list of RemoteViews by reflection.
        ParcelableNotification.Raw result = null;
        RemoteViews views = null;

        // Prefers the big view and falls back to contentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            views = getBig(what);
        }
        if (views == null) {
            views = what.contentView;
        }
        if (views == null) {
            return null;
        }

        result = new ParcelableNotification.Raw();
        try {
            // If the field is absent or holds a different type, the exception discards the whole
            // result, including texts already added.
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);
            for (Parcelable p : actions) {
                // Each action is written out and read back from position 0. The reads below must
                // follow the exact order the fields were written.
                Parcel parcel = Parcel.obtain();
                try {
                    p.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);

                    int tag = parcel.readInt();
                    // Only actions whose leading int is 2 are read further.
                    if (tag != 2) {
                        continue;
                    }

                    parcel.readInt(); // view id

                    String methodName = parcel.readString();
                    if (methodName == null) {
                        continue;
                    }
                    if (methodName.equals("setText")) {
                        // Skipped, so the read position lands on the CharSequence.
                        parcel.readInt(); // value type

                        // Trimmed, so surrounding whitespace never reaches the result.
                        CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);

                        if (value != null) {
                            result.putText(value.toString().trim());
                        }
                    }
                } finally {
                    parcel.recycle();
                }
            }
        } catch (Exception exc) {
            Log.w(TAG, exc.toString());
            result = null;
        }
        return result;
    }

    /**
     * @param what notification to get data from
     * @return big view of the notification or null
     * @see android.app.Notification#bigContentView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static RemoteViews getBig(Notification what) {
        // The version check is repeated here, so the method returns null on older releases whoever
        // calls it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? what.bigContentView : null;
    }

    /**
     * Remove the last clickable or invisible view.
     *
     * @param views views to filter
     */
    private static void removeClickableViews(List<TextView> views) {
        // Scans from the end and removes at most one view: the last one that is clickable or not
        // visible.
        if (!views.isEmpty()) {
            // Check last child first; remove the first clickable or invisible child found
            for (int i = views.size() - 1; i >= 0; --i) {
                TextView child = views.get(i);
                if (child.isClickable() || child.getVisibility() != View.VISIBLE) {
                    views.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Remove subtext views: views with subtext size, empty texts and times.
     *
     * @param views views to filter
     */
    private static void removeSubtextViews(Context context, List<TextView> views) {
        if (!views.isEmpty()) {
            // Matched by exact float equality with this dimension, so only text of an identical
            // size counts as subtext.
            float textSizeSubtext = context.getResources().getDimension(R.dimen.notification_subtext_size);
            // Check subtext views at the end
            for (int i = views.size() - 1; i >= 0; --i) {
                TextView child = views.get(i);
                if (child.getText() != null) {
                    String text = Utils.valueOf(child.getText());
                    // Removes subtext-sized views, blank texts such as "" or "  ", and clock times
                    // such as "9:05" or "12:30 PM".
                    if (text != null && (child.getTextSize() == textSizeSubtext ||
                            text.matches("^(\\s*|)$") || // empty or space
                            text.matches("^\\d{1,2}:\\d{1,2}(\\s?\\w{2}|)$"))) {
                        views.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Recursive finder of views of the given class
     */
    public static class RecursiveFinder<T extends View> {
        /**
         * Results build up in this one list, so calling expand again on the same instance appends
         * to earlier results.
         */
        private final ArrayList<T> list = new ArrayList<T>();
        private final Class<T> clazz;

        public RecursiveFinder(Class<T> clazz) {
            this.clazz = clazz;
        }

        /**
         * Depth-first. A matching view is added without descending into it, and any other
         * ViewGroup is searched, so order follows the layout tree.
         */
        public ArrayList<T> expand(ViewGroup viewGroup) {
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = viewGroup.getChildAt(i);
                if (child != null) {
                    if (clazz.isAssignableFrom(child.getClass())) {
                        list.add((T) child);
                    } else if (child instanceof ViewGroup) {
                        expand((ViewGroup) child);
                    }
                }
            }
            return list;
        }
    }

    /**
     * Static utils for notifications extracting
     */
    public static class Utils {

        /**
         * @param context of the application
         * @param source  of the notification
         * @return {@link Context} of the notification or null
         * @see Context
         */
        public static Context createContext(Context context, String source) {
            try {
                if (source == null) {
                    Log.w(TAG, "Failed to create notification's context. PackageName was null.");
                    return null;
                }
                // CONTEXT_IGNORE_SECURITY allows loading another package's code and resources. Any
                // failure is logged and returns null.
                return context.createPackageContext(source, Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException exc) {
                Log.w(TAG, "Failed to create notification's context");
            } catch (Exception exc) {
                Log.w(TAG, "Failed to create notification's context");
                exc.printStackTrace();
            }
            return null;
        }

        /**
         * @param what string to get value from
         * @return {@link String} or null
         */
        public static String valueOf(CharSequence what) {
            // Keeps null as null instead of turning it into "null".
            return what == null ? null : what.toString();
        }

        /**
         * @param what array of strings to get value from
         * @return {@link ArrayList} or null
         */
        public static ArrayList<String> valueOf(CharSequence[] what) {
            ArrayList<String> result = null;
            // A null or zero-length array gives null, not an empty list. Null entries are dropped,
            // so the list can be shorter than the array, or empty.
            if (what != null && what.length != 0) {
                result = new ArrayList<String>();
                for (CharSequence charSequence : what) {
                    if (charSequence != null) {
                        result.add(valueOf(charSequence));
                    }
                }
            }
            return result;
        }
    }
}
