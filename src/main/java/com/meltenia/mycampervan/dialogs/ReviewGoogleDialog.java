/*
 * Asks the user to review this app on the Play store. onCreate inflates the review layout, keeps
 * the keyboard hidden and applies an asset font to the texts and the button. The button opens the
 * store page for the app's own package. If nothing handles the market link, a toast is shown
 * instead, and the dialog closes either way.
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

public class ReviewGoogleDialog extends AppCompatDialog {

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

    public ReviewGoogleDialog(ActivityBase activityBase) {
        super(activityBase);
        this.activityBase = activityBase;
        setCancelable(true);
        this.context = activityBase;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.dialog_review);

        // The font's asset path is read from the default_font string resource.
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));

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
        // getPackageName returns the running app's id, so the link always points at this app's own
        // listing.
        Uri uri = Uri.parse("market://details?id=" + activityBase.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activityBase.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            // This is shown when no installed activity can handle the market URI.
            Toast.makeText(activityBase, "Market not found", Toast.LENGTH_LONG).show();
        }

        // Dismisses whether the store opened or not.
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Calling dismiss directly skips cancel, so no OnCancelListener fires when Back is
        // pressed.
        dismiss();
    }
}
