/*
 * Base activity for the Telegram settings screen. onCreate inflates the main layout, attaches the
 * adapter that the subclass returns from getAdapter to the pager, and styles the pager's title
 * strip. onResume reapplies the action bar and status bar colours.
 */
package com.dalnonix.dashdow.telegram;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dalnonix.activity.GeneralActivity;
import com.dalnonix.utils.TypefaceUtils;

public abstract class AbstractMain extends GeneralActivity {

    private PagerTitleStrip    titleStrip;
    private ViewPager          pager;
    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telegram_main);

        adapter = getAdapter();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        titleStrip = (PagerTitleStrip) findViewById(R.id.title);
        titleStrip.setTextColor(Color.WHITE);
        titleStrip.setBackgroundColor(getResources().getColor(R.color.telegram_theme));

        final Typeface font = TypefaceUtils.get(this, "roboto-medium");
        // Only direct TextView children of the strip get the font, since the strip's title labels
        // are its child views.
        for (int i = 0; i < titleStrip.getChildCount(); i++) {
            if (titleStrip.getChildAt(i) instanceof TextView)
                ((TextView) titleStrip.getChildAt(i)).setTypeface(font);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume rather than once, so the theme colours are set again whenever the
        // activity returns to the foreground.
        setActionBar(R.string.telegram_app_name, R.color.telegram_theme);
        setStatusBar(R.color.telegram_theme_dark);
    }

    public abstract PagerAdapter getAdapter();
}
