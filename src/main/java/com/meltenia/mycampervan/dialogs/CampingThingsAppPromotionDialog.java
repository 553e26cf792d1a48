/*
 * Shows a cancelable dialog that promotes another app on the Play store. onCreate inflates the
 * layout, keeps the keyboard hidden, and applies a font loaded from assets to the title, the texts
 * and the button. The button builds a market link from a package id held in a string resource and
 * tries to open it. If no installed app handles that link, a toast appears instead, and the dialog
 * closes in both cases.
 */
package com.meltenia.mycampervan.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;

public class CampingThingsAppPromotionDialog extends AppCompatDialog {

    private TextView textViewTitle;
    private TextView textViewMessage;
    private TextView textViewThanks;
    private Button buttonOk;
    /**
     * Holds the same object as activityBase and is used for asset and resource lookups.
     */
    private Context context;
    private Typeface defaultFont;
    private ActivityBase activityBase;

    public CampingThingsAppPromotionDialog(ActivityBase activityBase) {
        super(activityBase);
        this.activityBase = activityBase;
        setCancelable(true);
        this.context = activityBase;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.dialog_promotion_camping_things_app);

        // The font's asset path is read from the default_font string resource, and the font is
        // loaded on each onCreate.
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));

        // These view ids are the dialog_review ones, so the promotion layout must declare the same
        // ids.
        textViewTitle = findViewById(R.id.dialog_review_title);
        textViewTitle.setTypeface(defaultFont);

        textViewMessage = findViewById(R.id.dialog_review_message);
        textViewMessage.setTypeface(defaultFont);

        textViewThanks = findViewById(R.id.dialog_review_thanks);
        textViewThanks.setTypeface(defaultFont);

        buttonOk = findViewById(R.id.dialog_review_button_ok);
        buttonOk.setTypeface(defaultFont);
        buttonOk.setOnClickListener(view -> launchMarket());

    }

    /**
     * Launch the Google Play.
     */
    private void launchMarket() {
        Uri uri = Uri.parse("market://details?id=" + context.getResources().getString(R.string.dialog_promotion_camping_things_link));
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activityBase.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // This is reached when no installed activity can handle the market URI.
            Toast.makeText(activityBase, "Market not found", Toast.LENGTH_LONG).show();
        }

        // Dismisses whether or not the store opened.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calling dismiss directly skips the default cancel path, so an OnCancelListener on this
        // dialog is not told about Back.
        dismiss();
    }
}
