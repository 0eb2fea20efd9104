/*
 * Supplies AbstractMain with a page adapter that keeps fragment state and holds a single page.
 * That page is the General settings fragment, and its tab title is a string resource in upper
 * case.
 */
package com.dalnonix.dashdow.telegram.lite;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.dalnonix.dashdow.telegram.AbstractMain;
import com.dalnonix.dashdow.telegram.lite.fragments.General;

import java.util.Locale;

/**
 * Main activity
 * use AbstractMain methods
 *
 */
public class Main extends AbstractMain {

    @Override
    public PagerAdapter getAdapter() {
        // Each call builds a new adapter bound to the activity's support fragment manager.
        return new PreferencesPagerAdapter(getSupportFragmentManager());
    }

    private class PreferencesPagerAdapter extends FragmentStatePagerAdapter {

        public PreferencesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields null, but getCount() returns 1, so the pager only
            // asks for position 0.
            Fragment result = null;
            switch (position) {
                case 0:
                    result = new General();
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence result = null;
            switch (position) {
                case 0:
                    // Upper-casing uses the device's default locale, so the title's casing follows
                    // the user's language rules.
                    result = getResources().getString(R.string.telegram_tab_general).toUpperCase(Locale.getDefault());
                    break;
                default:
                    break;
            }
            return result;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }
}
