/*
 * Shows a Snackbar on a view with the app's default font, larger centred text and a background
 * colour chosen by an int message type. The Snackbar is returned so the caller can dismiss or
 * change it. The four-argument show uses a long duration and showInfinite an indefinite one, and
 * both go through the five-argument show.
 */
package com.meltenia.mycampervan.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.meltenia.mycampervan.R;

public class ShowMessage {


    /**
     * show compares its icon argument against these values; any other value keeps the Snackbar's
     * own background.
     */
    public static final int TYPE_MESSAGE_WARNING = 6;
    public static final int TYPE_MESSAGE_COLOR_PRIMARY = 5;
    public static final int TYPE_MESSAGE_COLOR_WHITE = 4;
    public static final int TYPE_MESSAGE_SUCCESS = 3;
    public static final int TYPE_MESSAGE_ERROR = 1;
    public static final int TYPE_MESSAGE_INFO = 2;

    public static Snackbar show(Context ctx, View view, int icon, String text) {
        return show(ctx, view, icon, text, Snackbar.LENGTH_LONG);
    }

    public static Snackbar show(Context ctx, View view, int icon, String text, int duration) {

        // The font path comes from the default_font string resource and is loaded from assets on
        // every call.
        Typeface tf = Typeface.createFromAsset(ctx.getAssets(), ctx.getResources().getString(R.string.default_font));

        Snackbar snackbar = Snackbar.make(view, text, duration);
        View sbView = snackbar.getView();

        // snackbar_text is the Material library's id for the message TextView inside the Snackbar
        // layout.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextSize(18);
        // A full-width text view lets the centring below act across the whole bar instead of
        // within the text's own width.
        textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setTypeface(tf);
        // setTextAlignment exists from API 17, so older devices centre by gravity instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        if (icon == TYPE_MESSAGE_ERROR) {
            sbView.setBackgroundResource(R.color.red_error_message);
        } else if (icon == TYPE_MESSAGE_INFO) {
            sbView.setBackgroundResource(R.color.colorPrimaryDark);
        } else if (icon == TYPE_MESSAGE_SUCCESS) {
            sbView.setBackgroundResource(R.color.green_success_message);
        } else if (icon == TYPE_MESSAGE_WARNING) {
            sbView.setBackgroundResource(R.color.orange_warning_message);
        } else if (icon == TYPE_MESSAGE_COLOR_WHITE) {
            sbView.setBackgroundResource(R.color.white_overlay);
        } else if (icon == TYPE_MESSAGE_COLOR_PRIMARY) {
            sbView.setBackgroundResource(R.color.colorPrimary);
        }

        // The Snackbar is already showing when it is returned.
        snackbar.show();

        return snackbar;
    }

    public static Snackbar showInfinite(Context ctx, View view, int icon, String text) {
        return show(ctx, view, icon, text, Snackbar.LENGTH_INDEFINITE);
    }
}
