/*
 * Shows a cancelable credits dialog. onCreate inflates the credits layout, keeps the keyboard
 * hidden, and applies an asset font to the title and three link texts. Each link text, when
 * tapped, opens a fixed web address through an ACTION_VIEW intent started from the constructor's
 * context.
 */
package com.meltenia.mycampervan.dialogs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.meltenia.mycampervan.R;

public class InfoDialog extends AppCompatDialog {

    private TextView textViewTitle;
    private TextView textViewFreepik;
    private TextView textViewSmashicons;
    private TextView textViewPrivacy;
    /**
     * Used to load the font and to start the browser intents.
     */
    private Context context;
    private Typeface defaultFont;

    public InfoDialog(Context context) {
        super(context);
        setCancelable(true);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog has no input fields, so the soft keyboard is kept hidden when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.dialog_credits);

        // The asset path for the font comes from the default_font string resource.
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));

        textViewTitle = findViewById(R.id.dialog_credits_title);
        textViewTitle.setTypeface(defaultFont);

        textViewFreepik = findViewById(R.id.dialog_credits_flaticon_author_freepik);
        textViewFreepik.setTypeface(defaultFont);
        // Each link text gets its own handler, and every handler follows the same intent pattern.
        textViewFreepik.setOnClickListener(view -> openFreepikIconsLink());

        textViewSmashicons = findViewById(R.id.dialog_credits_flaticon_author_smashicons);
        textViewSmashicons.setTypeface(defaultFont);
        textViewSmashicons.setOnClickListener(view -> openSmashiconsIconsLink());

        textViewPrivacy = findViewById(R.id.dialog_credits_info_priv);
        textViewPrivacy.setTypeface(defaultFont);
        textViewPrivacy.setOnClickListener(view -> openPrivacyLink());
    }

    /*
    Open privacy link.
     */
    private void openPrivacyLink(){
        // The intent carries the address as its data, and the system picks which app, such as a
        // browser, shows it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.privacy.example/legal_info.html\n"));
        context.startActivity(browserIntent);
    }

    /*
    Open Freepik link.
     */
    private void openFreepikIconsLink(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://www.flaticon.com/authors/freepik\n"));
        context.startActivity(browserIntent);
    }

    /*
    Open Smashicons link.
     */
    private void openSmashiconsIconsLink(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("https://www.flaticon.com/authors/smashicons\n"));
        context.startActivity(browserIntent);
    }


    @Override
    public void onBackPressed() {
        // Calling dismiss directly skips cancel, so no OnCancelListener fires when Back is
        // pressed.
        dismiss();
    }
}
