/*
 * Style settings page for the Telegram module. Each slider, checkbox and colour picker updates a
 * live preview of the floating head and the popup, and writes its value to Preferences. Slider
 * positions are offsets from a minimum, so each stored size is minimum plus progress. onResume
 * turns stored values back into positions by subtracting the same minimum. Sliders and the colour
 * picker save only when fromUser is true, so positions restored in onResume are not written back.
 */
package com.dalnonix.dashdow.telegram.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dalnonix.dashdow.telegram.R;
import com.dalnonix.dashdow.telegram.prefs.TelegramPreferences;
import com.dalnonix.prefs.Preferences;
import com.dalnonix.view.CircleImageView;
import com.dalnonix.view.SettingsCheckBoxView;
import com.dalnonix.view.SettingsColorView;
import com.dalnonix.view.SettingsSeekbarView;
import com.dalnonix.view.TypefaceTextView;

@SuppressWarnings("deprecation")
public abstract class AbstractStyle extends Fragment {

    private SettingsCheckBoxView  badge;
    private CircleImageView       headImage;
    private TypefaceTextView      headBadge;
    private View                  headPreview;
    /**
     * Head size bounds in pixels, read from dimension resources. The size slider runs from 0 to
     * headMax - headMin.
     */
    private int headMin;
    private int headMax;
    private SettingsSeekbarView   sizeDashdow;
    private SettingsSeekbarView   sizeBorder;
    private SettingsSeekbarView   opacity;
    private TypefaceTextView      title;
    private TypefaceTextView      text;
    private ViewGroup             popup;
    private View                  popupPreview;
    /**
     * Font size bounds in the same units the sliders store, computed in onCreateView.
     */
    private int minTitleSize;
    private int maxTitleSize;
    private int minTextSize;
    private int maxTextSize;
    private SettingsSeekbarView   sizeTitle;
    private SettingsSeekbarView   sizeText;
    private SettingsCheckBoxView  fontColor;
    private SettingsColorView     backgroundColor;

    /**
     * Maximum of the opacity slider. Progress divided by this gives an alpha from 0.0 to 1.0.
     */
    private float          alphaMax;
    private Preferences    prefs;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new Preferences(getActivity());
        alphaMax = 255f;

        headMin = getResources().getDimensionPixelSize(R.dimen.telegram_head_size_min);
        headMax = getResources().getDimensionPixelSize(R.dimen.telegram_head_size_max);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_telegram_style, container, false);

        badge = (SettingsCheckBoxView) root.findViewById(R.id.badge_visibility);
        badge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preview badge follows the box, and the state is saved on every change with
                // no fromUser check.
                headBadge.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                prefs.save(TelegramPreferences.PREF_BADGE, isChecked);
            }
        });

        headPreview = root.findViewById(R.id.head_preview);
        headImage = (CircleImageView) headPreview.findViewById(R.id.image);
        headBadge = (TypefaceTextView) headPreview.findViewById(R.id.badge);

        popupPreview = root.findViewById(R.id.popup_preview);
        popup = (ViewGroup) popupPreview.findViewById(R.id.popup);

        // The title and text views are inflated into the popup preview here and added title first,
        // so the title sits above the text.
        title = (TypefaceTextView) inflater.inflate(R.layout.view_telegram_popup_title, popup, false);
        title.setText(getString(R.string.telegram_setting_popup_title));
        popup.addView(title);

        text = (TypefaceTextView) inflater.inflate(R.layout.view_telegram_popup_text, popup, false);
        text.setText(getString(R.string.telegram_setting_popup_text));
        popup.addView(text);

        sizeDashdow = (SettingsSeekbarView) root.findViewById(R.id.size_dashdow);
        sizeDashdow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headPreview.getLayoutParams();
                // Progress is an offset from headMin. For example, with headMin 48 and progress 12
                // the preview becomes 60 by 60 pixels, and 60 is stored.
                int size = headMin + progress;
                lp.width = size;
                lp.height = size;
                headPreview.setLayoutParams(lp);

                if (fromUser) prefs.save(TelegramPreferences.PREF_SIZE_HEAD, size);
            }
        });
        // Caps progress so that headMin + progress never exceeds headMax.
        sizeDashdow.setMax(headMax - headMin);

        sizeBorder = (SettingsSeekbarView) root.findViewById(R.id.size_border);
        sizeBorder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Border width is the raw progress, 0 to 10 after the setMax below, and it is
                // stored unchanged.
                headImage.setBorder(progress);
                if (fromUser) prefs.save(TelegramPreferences.PREF_BORDER, progress);
            }
        });
        sizeBorder.setMax(10);

        opacity = (SettingsSeekbarView) root.findViewById(R.id.opacity);
        opacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Float division maps progress 0..255 onto alpha. For example, 128 gives about
                // 0.502, which is applied to both previews and stored as a float.
                float alpha = progress / alphaMax;
                headPreview.setAlpha(alpha);
                popupPreview.setAlpha(alpha);

                if (fromUser) prefs.save(TelegramPreferences.PREF_ALPHA, alpha);
            }
        });
        // Cast to int, which gives the slider 256 positions, 0 to 255.
        opacity.setMax((int) alphaMax);


        // getDimension returns pixels. Dividing by density and truncating gives
        // density-independent units; for example, 36 px at density 2.0 gives 18, which setTextSize
        // then applies as sp.
        minTitleSize = (int) (getResources().getDimension(R.dimen.telegram_title_font_size_min)
            / getResources().getDisplayMetrics().density);
        maxTitleSize = (int) (getResources().getDimension(R.dimen.telegram_title_font_size_max)
            / getResources().getDisplayMetrics().density);
        sizeTitle = (SettingsSeekbarView) root.findViewById(R.id.font_size_title);
        sizeTitle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTitleSize + progress);
                // Stores the size itself rather than the progress, so onResume subtracts
                // minTitleSize again.
                if (fromUser) prefs.save(TelegramPreferences.PREF_SIZE_TITLE, minTitleSize + progress);
            }
        });
        // A range of 0 to max - min keeps the applied size between the two bounds.
        sizeTitle.setMax(maxTitleSize - minTitleSize);


        minTextSize = (int) (getResources().getDimension(R.dimen.telegram_text_font_size_min)
            / getResources().getDisplayMetrics().density);
        maxTextSize = (int) (getResources().getDimension(R.dimen.telegram_text_font_size_max)
            / getResources().getDisplayMetrics().density);
        sizeText = (SettingsSeekbarView) root.findViewById(R.id.font_size_text);
        sizeText.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, minTextSize + progress);
                // Same scheme as the title: the stored value is minTextSize + progress.
                if (fromUser) prefs.save(TelegramPreferences.PREF_SIZE_TEXT, minTextSize + progress);
            }
        });
        sizeText.setMax(maxTextSize - minTextSize);

        fontColor = (SettingsCheckBoxView) root.findViewById(R.id.font_color);
        fontColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means dark text and unchecked means light. The resolved colour int is
                // stored rather than the boolean, and onResume works out the box state by
                // comparing it with the light colour.
                int newColor = isChecked ? getResources().getColor(R.color.text_dark) : getResources().getColor(R.color.text_light);
                title.setTextColor(newColor);
                text.setTextColor(newColor);

                prefs.save(TelegramPreferences.PREF_COLOR_FONT, newColor);
            }
        });

        backgroundColor = (SettingsColorView) root.findViewById(R.id.color);
        backgroundColor.setOnColorChangedListener(new SettingsColorView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, boolean fromUser) {
                headImage.setBackgroundColor(color);
                // The chosen colour fills the head image background and is multiplied into the
                // popup's background drawable, which tints that drawable.
                popup.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

                if (fromUser) prefs.save(TelegramPreferences.PREF_COLOR, color);
            }
        });

        // Fixed preview content: the module icon and a badge count of 1.
        headImage.setImageResource(R.drawable.ic_telegram);
        headBadge.setText(String.valueOf(1));

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores each control from Preferences, with resource defaults. Slider values become
        // offsets again by subtracting the same minimum used when saving.
        badge.setChecked(prefs.getBool(TelegramPreferences.PREF_BADGE, TelegramPreferences.VALUE_BADGE), true);
        sizeDashdow.setProgress(prefs.getDimension(TelegramPreferences.PREF_SIZE_HEAD, R.dimen.telegram_head_size) - headMin);
        sizeBorder.setProgress(prefs.getDimension(TelegramPreferences.PREF_BORDER, R.dimen.telegram_head_border));
        // Reverses the opacity mapping. The cast truncates, so a stored 0.5 gives 127 rather than
        // 127.5.
        opacity.setProgress((int) (prefs.getFloat(TelegramPreferences.PREF_ALPHA, TelegramPreferences.VALUE_ALPHA) * alphaMax));
        sizeTitle.setProgress(prefs.getFontSize(TelegramPreferences.PREF_SIZE_TITLE, R.dimen.telegram_title_font_size_default) - minTitleSize);
        sizeText.setProgress(prefs.getFontSize(TelegramPreferences.PREF_SIZE_TEXT, R.dimen.telegram_text_font_size_default) - minTextSize);
        // Checked whenever the stored font colour differs from the light text colour, which
        // matches the colour the listener saves for a checked box.
        fontColor.setChecked(prefs.getColor(TelegramPreferences.PREF_COLOR_FONT, R.color.text_light)
            != getResources().getColor(R.color.text_light), true);
        // The default is the dark theme colour resource.
        backgroundColor.setColor(prefs.getColor(TelegramPreferences.PREF_COLOR, R.color.telegram_theme_dark), false);
    }
}
