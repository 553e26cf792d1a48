/*
 * Shows an informational dialog (layout dialog_info_control_weight) with a title, a message, a
 * closing note and an OK button, all in the app's default font. Views are bound in onCreate after
 * the keyboard is set to stay hidden. Both the OK button and back press simply dismiss it.
 */
package com.meltenia.mycampervan.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;

public class WeightControlInfoDialog extends AppCompatDialog {

    private TextView textViewTitle;
    private TextView textViewMessage;
    private TextView textViewThanks;
    private Button buttonOk;

    private Typeface defaultFont;
    private ActivityBase activityBase;
    private Context context;

    public WeightControlInfoDialog(ActivityBase activity) {
        super(activity);

        this.activityBase = activity;
        setCancelable(true);
        context = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden on open; setContentView follows, so the views below exist
        // for findViewById.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_info_control_weight);

        // The font asset path comes from a string resource, so changing R.string.default_font
        // changes the font of every view styled below.
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));

        textViewTitle = findViewById(R.id.dialog_review_title);
        textViewTitle.setTypeface(defaultFont);

        textViewMessage = findViewById(R.id.dialog_review_message);
        textViewMessage.setTypeface(defaultFont);

        textViewThanks = findViewById(R.id.dialog_review_thanks);
        textViewThanks.setTypeface(defaultFont);

        buttonOk = findViewById(R.id.dialog_review_button_ok);
        buttonOk.setTypeface(defaultFont);
        buttonOk.setOnClickListener(v -> this.dismiss());

    }

    @Override
    public void onBackPressed() {
        this.dismiss();
    }
}
