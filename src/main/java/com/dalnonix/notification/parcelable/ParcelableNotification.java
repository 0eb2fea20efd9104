/*
 * Carries a captured notification between components as a Parcelable, together with nested Extras
 * (named text fields plus text lines) and three Raw text lists. Fields are set through chaining
 * setters and are written and read in one fixed order, which writeToParcel and the Parcel
 * constructor must keep identical. Images never go into the parcel: setImage stores the Bitmap in
 * a process-wide LruCache and keeps only its key, and getImage looks the key up again. A Bitmap
 * can therefore be missing after eviction, or in any process whose cache never received it.
 */
package com.dalnonix.notification.parcelable;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class ParcelableNotification implements Parcelable {

    /**
     * Values that setAction puts in action, so a receiver can tell a post from a removal.
     */
    public static final String ACTION_POSTED = "com.dalnonix.notifications.parcelable.ACTION_POSTED";
    public static final String ACTION_REMOVED = "com.dalnonix.notifications.parcelable.ACTION_REMOVED";

    public static final Parcelable.Creator<ParcelableNotification> CREATOR = new Parcelable.Creator<ParcelableNotification>() {

        @Override
        public ParcelableNotification createFromParcel(Parcel src) {
            return new ParcelableNotification(src);
        }

        @Override
        public ParcelableNotification[] newArray(int size) {
            return new ParcelableNotification[size];
        }
    };

    private int id;
    private int number;
    private long time;
    private String action;
    private String tag;
    private String packageName;
    private String key;
    /**
     * Only this key is parcelled; the Bitmap itself stays in Cache.
     */
    private String imageKey;
    private PendingIntent contentIntent;
    private Extras extras;
    private Raw small;
    private Raw big;
    private Raw deprecated;

    public ParcelableNotification() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every later value.
     */
    public ParcelableNotification(Parcel src) {
        id = src.readInt();
        number = src.readInt();
        time = src.readLong();
        action = src.readString();
        packageName = src.readString();
        tag = src.readString();
        key = src.readString();
        imageKey = src.readString();
        // Each nested Parcelable is read with its own class's loader so its CREATOR can be
        // resolved; a null written by writeParcelable comes back as null.
        contentIntent = src.readParcelable(PendingIntent.class.getClassLoader());
        extras = src.readParcelable(Extras.class.getClassLoader());
        small = src.readParcelable(Raw.class.getClassLoader());
        big = src.readParcelable(Raw.class.getClassLoader());
        deprecated = src.readParcelable(Raw.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(number);
        dest.writeLong(time);
        dest.writeString(action);
        dest.writeString(packageName);
        dest.writeString(tag);
        dest.writeString(key);
        dest.writeString(imageKey);
        dest.writeParcelable(contentIntent, flags);
        dest.writeParcelable(extras, flags);
        dest.writeParcelable(small, flags);
        dest.writeParcelable(big, flags);
        dest.writeParcelable(deprecated, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    /**
     * Setters return this so that NotificationService can chain action, package, tag and id in one
     * expression.
     */
    public ParcelableNotification setId(int id) {
        this.id = id;
        return this;
    }

    public int getNumber() {
        return number;
    }

    public ParcelableNotification setNumber(int number) {
        this.number = number;
        return this;
    }

    public long getTime() {
        return time;
    }

    public ParcelableNotification setTime(long time) {
        this.time = time;
        return this;
    }

    public String getAction() {
        return action;
    }

    public ParcelableNotification setAction(String action) {
        this.action = action;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public ParcelableNotification setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public ParcelableNotification setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ParcelableNotification setKey(String key) {
        this.key = key;
        return this;
    }

    public String getImageKey() {
        return imageKey;
    }

    public ParcelableNotification setImageKey(String imageKey) {
        this.imageKey = imageKey;
        return this;
    }

    /**
     * Returns null when imageKey is null, when the entry has been evicted, or when this process's
     * cache never held it.
     */
    public Bitmap getImage() {
        return Cache.getInstance().getBitmap(imageKey);
    }


    /**
     * With a null bitmap nothing is cached and imageKey keeps its earlier value; otherwise the
     * bitmap replaces any entry under key and key becomes the image key.
     */
    public ParcelableNotification setImage(String key, Bitmap bitmap) {
        if (bitmap != null) {
            Cache.getInstance().addBitmap(key, bitmap);
            return setImageKey(key);
        }
        return this;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public ParcelableNotification setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public Extras getExtras() {
        return extras;
    }

    public ParcelableNotification setExtras(Extras extras) {
        this.extras = extras;
        return this;
    }

    public Raw getSmall() {
        return small;
    }

    public ParcelableNotification setSmall(Raw small) {
        this.small = small;
        return this;
    }

    public Raw getBig() {
        return big;
    }

    public ParcelableNotification setBig(Raw big) {
        this.big = big;
        return this;
    }

    public Raw getDeprecated() {
        return deprecated;
    }

    public ParcelableNotification setDeprecated(Raw deprecated) {
        this.deprecated = deprecated;
        return this;
    }

    /**
     * Debugging dump; nested sections appear only when the matching object is non-null.
     */
    @Override
    public String toString() {
        String s = "";

        s += "********************************************\n";

        s += "id: " + id + "\n";
        s += "number: " + number + "\n";
        s += "time: " + time + "\n";
        s += "package: " + packageName + "\n";
        s += "imageKey: " + imageKey + "\n";

        if (getExtras() != null) {
            s += "extras:\n";
            s += "---titleBig: " + getExtras().getTitleBig() + "\n";
            s += "---title: " + getExtras().getTitle() + "\n";
            s += "---info: " + getExtras().getInfoText() + "\n";
            s += "---subText: " + getExtras().getSubText() + "\n";
            s += "---summaryText: " + getExtras().getSummaryText() + "\n";
            s += "---messageText: " + getExtras().getMessageText() + "\n";
            if (getExtras().getTextLines() != null) {
                for (String line : getExtras().getTextLines()) {
                    s += "---line: " + line + "\n";
                }
            }
        }

        if (getSmall() != null) {
            for (String text: getSmall().getTexts()) {
                s += "small raw: " + text + "\n";
            }
        }

        if (getBig() != null) {
            for (String text: getBig().getTexts()) {
                s += "big raw: " + text + "\n";
            }
        }

        if (getDeprecated() != null) {
            for (String text: getDeprecated().getTexts()) {
                s += "deprecated raw: " + text + "\n";
            }
        }

        s += "********************************************\n";

        return s;
    }

    public static class Cache {

        /**
         * Budget in kilobytes, one tenth of the heap limit. For example, a 256 MB limit gives
         * 268435456 / 1024 / 10 = 26214 KB.
         */
        private final static int MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 1024) / 10;

        private static Cache instance;

        private LruCache<String, Bitmap> cache;


        public Cache() {
            // Entries are weighed in kilobytes
            cache = new LruCache<String, Bitmap>(MAX_SIZE) {

                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Integer division, so a 100x100 ARGB_8888 bitmap (40000 bytes) weighs 39, and
                    // any bitmap under 1024 bytes weighs 0 and never counts toward the budget.
                    return bitmap.getByteCount() / 1024;
                }
            };
        }

        /**
         * Created lazily on first use and then shared by every ParcelableNotification in the
         * process.
         */
        public static Cache getInstance() {
            if (instance != null) {
                return instance;
            } else {
                instance = new Cache();
            }
            return instance;
        }

        public Bitmap getBitmap(String key) {
            // Android's LruCache rejects null keys, so a null key is answered here with null
            // instead of being passed on.
            return (key == null) ? null : cache.get(key);
        }

        /**
         * Returns the key the bitmap was stored under, or null when key or bitmap is null. An
         * existing entry is removed first, so a null bitmap still clears the old image for that
         * key.
         */
        public String addBitmap(String key, Bitmap bitmap) {
            if (key != null) {
                if (getBitmap(key) != null) {
                    cache.remove(key);
                }
                if (bitmap != null) {
                    cache.put(key, bitmap);
                } else {
                    key = null;
                }
            }
            return key;
        }
    }

    /**
     * Named text fields pulled from a notification, plus an ordered list of text lines.
     */
    public static class Extras implements Parcelable {

        public static final Parcelable.Creator<Extras> CREATOR = new Parcelable.Creator<Extras>() {

            @Override
            public Extras createFromParcel(Parcel src) {
                return new Extras(src);
            }

            @Override
            public Extras[] newArray(int size) {
                return new Extras[size];
            }
        };

        private String titleBig;
        private String title;
        private String infoText;
        private String subText;
        private String summaryText;
        private String messageText;
        private List<String> textLines;

        /**
         * Starts with an empty list so textLines can be appended to and iterated without a null
         * check.
         */
        public Extras() {
            textLines = new ArrayList<String>();
        }

        public Extras(Parcel src) {
            titleBig = src.readString();
            title = src.readString();
            infoText = src.readString();
            // summaryText is written and read before subText, unlike the field order above; both
            // methods must keep this same order.
            summaryText = src.readString();
            subText = src.readString();
            messageText = src.readString();
            textLines = new ArrayList<String>();
            // Fills the fresh list in place from the parcel.
            src.readStringList(textLines);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(titleBig);
            dest.writeString(title);
            dest.writeString(infoText);
            dest.writeString(summaryText);
            dest.writeString(subText);
            dest.writeString(messageText);
            dest.writeStringList(textLines);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTitleBig() {
            return titleBig;
        }

        public Extras setTitleBig(String title) {
            this.titleBig = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Extras setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getInfoText() {
            return infoText;
        }

        public Extras setInfoText(String infoText) {
            this.infoText = infoText;
            return this;
        }

        public String getSummaryText() {
            return summaryText;
        }

        public Extras setSummaryText(String summary) {
            this.summaryText = summary;
            return this;
        }

        public String getSubText() {
            return subText;
        }

        public Extras setSubText(String subText) {
            this.subText = subText;
            return this;
        }

        public String getMessageText() {
            return messageText;
        }

        public Extras setMessageText(String messageText) {
            this.messageText = messageText;
            return this;
        }

        public List<String> getTextLines() {
            return textLines;
        }

        public Extras setTextLines(List<String> textLines) {
            this.textLines = textLines;
            return this;
        }
    }

    /**
     * Ordered list of raw text strings; ParcelableNotification holds one each for small, big and
     * deprecated.
     */
    public static class Raw implements Parcelable {

        public static final Parcelable.Creator<Raw> CREATOR = new Parcelable.Creator<Raw>() {

            @Override
            public Raw createFromParcel(Parcel src) {
                return new Raw(src);
            }

            @Override
            public Raw[] newArray(int size) {
                return new Raw[size];
            }
        };

        private List<String> texts;

        public Raw() {
            texts = new ArrayList<String>();
        }
        /**
         * Fills a fresh list in place with the strings writeToParcel wrote.
         */
        public Raw(Parcel src) {
            texts = new ArrayList<String>();
            src.readStringList(texts);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(texts);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public List<String> getTexts() {
            return texts;
        }

        public Raw setTexts(List<String> texts) {
            this.texts = texts;
            return this;
        }

        /**
         * Appends to whichever list is current, including one passed to setTexts, so the caller's
         * list is changed too.
         */
        public Raw putText(String text) {
            texts.add(text);
            return this;
        }
    }
}
