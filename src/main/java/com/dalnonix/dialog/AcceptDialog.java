/*
 * Builds a message dialog from the set title, text and colour; show displays it with one OK
 * button, which only dismisses it.
 */
package com.dalnonix.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A message with one button that closes it; its button takes the given colour.
 */
public class AcceptDialog {

    private final Context context;
    private int color;
    private String title;
    private String text;

    public AcceptDialog(Context context) {
        this.context = context;
    }

    public AcceptDialog setColor(int color) {
        this.color = color;
        return this;
    }

    public AcceptDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public AcceptDialog setText(String text) {
        this.text = text;
        return this;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, null).show();
        // getButton returns the button only after show, so the colour is applied here; it is a
        // colour value, 0 unless setColor was called.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        return dialog;
    }
}
