/*
 * Lets the user type a backup code and restore data from it through the backup service, receiving
 * the result via the RestoreBackupCallback methods this class implements. Each text change asks
 * isValidCode whether the typed code suits this user, and the import button is enabled or disabled
 * to match. Import opens a confirmation alert, and only its positive button starts the restore.
 * The restore disables the button, shows the progress bar and sends the upper-cased code. Either
 * callback dismisses the dialog. On success the main activity's weight view is refreshed; on
 * failure the message is chosen by error code.
 */
package com.meltenia.mycampervan.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BackupService;
import com.meltenia.mycampervan.tools.ShowMessage;

public class RestoreDialog extends AppCompatDialog implements BackupService.RestoreBackupCallback {

    /*
The user instance.
 */
    private User myUser;

    private ActivityBase activityBase;
    private TextView textViewTitle;
    private EditText editTextCode;
    private Button buttonImportBackup;
    private TextView textViewMessage1;
    private TextView textViewMessage2;
    private Typeface defaultFont;
    private ProgressBar progressBarBackup;

    /**
     * Constructor.
     */
    public RestoreDialog(Context context, User myUser, ActivityBase activityBase) {
        super(context);
        this.myUser = myUser;
        this.activityBase = activityBase;
        // The content is set in the constructor, so the views looked up in onCreate already exist.
        setContentView(R.layout.dialog_import);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.default_font));

        textViewTitle = findViewById(R.id.dialog_import_title);
        textViewTitle.setTypeface(defaultFont);

        editTextCode = findViewById(R.id.dialog_import_edit_text_code);
        editTextCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation sees the text as typed. Upper-casing happens only at import, so
                // isValidCode receives the user's original letter case.
                if (Get.backupService().isValidCode(myUser, s.toString())) {
                    stateImportButton(true);
                } else {
                    stateImportButton(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewMessage1 = findViewById(R.id.dialog_import_message_1);
        textViewMessage1.setTypeface(defaultFont);

        textViewMessage2 = findViewById(R.id.dialog_import_message_2);
        textViewMessage2.setTypeface(defaultFont);

        buttonImportBackup = findViewById(R.id.dialog_import_button_import_backup);

        // The button starts disabled, so nothing can be imported until a text change passes
        // validation.
        stateImportButton(false);

        buttonImportBackup.setOnClickListener(view -> onClickImportBackup());

        progressBarBackup = findViewById(R.id.dialog_import_progress_bar);
        progressBarBackup.setVisibility(View.INVISIBLE);

    }

    private void onClickImportBackup() {
        // A restore never starts directly; it always goes through the confirmation alert.
        showConfirmDialog();
    }

    private void stateImportButton(boolean state) {
        // true enables the button at full alpha, and false disables it and dims it with
        // C.ALPHA_DISABLE.
        if (state) {
            buttonImportBackup.setEnabled(true);
            buttonImportBackup.setAlpha(C.ALPHA_ENABLE);
        } else {
            buttonImportBackup.setEnabled(false);
            buttonImportBackup.setAlpha(C.ALPHA_DISABLE);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void doneRestore() {
        // The cast requires the hosting activity to be a MainActivity; any other ActivityBase
        // throws ClassCastException.
        dismiss();
        ((MainActivity)activityBase).updateWeightView();
        ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, "Restore Successfull", Snackbar.LENGTH_SHORT);
    }

    @Override
    public void errorRestore(int error) {
        dismiss();
        // ERROR_CODE_NOT_FOUND gets its own message. Every other code falls back to the generic one.
        if(error == BackupService.ERROR_CODE_NOT_FOUND){
            ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_ERROR, "Backup code not found");
        }else{
            ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_ERROR, "Backup error");
        }
    }

    private void performImport() {

        // The button is disabled while the restore runs, to block a second request. Editing the
        // code afterwards lets the text watcher enable it again.
        stateImportButton(false);
        progressBarBackup.setVisibility(View.VISIBLE);

        // The code is upper-cased before sending, so typing ab12 restores AB12.
        Get.backupService().restoreBackup(editTextCode.getText().toString().toUpperCase(), myUser,this);
    }

    private void showConfirmDialog() {
        AlertDialog alert = new AlertDialog.Builder(activityBase)
                .setTitle(R.string.dialog_import_confirm_dialog_title)
                .setMessage(R.string.dialog_import_confirm_dialog_message)
                .setPositiveButton(R.string.dialog_import_confirm_dialog_ok, (dialog, which) -> {
                    // performImport runs first, and then only the confirmation alert is closed.
                    // This dialog stays open until a restore callback dismisses it.
                    performImport();
                    dialog.dismiss();
                }).show();

        // The alert's views exist only after show() has built them, so styling has to follow
        // show().
        TextView title = alert.findViewById(R.id.alertTitle);
        title.setTypeface(defaultFont);

        TextView message = alert.findViewById(android.R.id.message);
        message.setTypeface(defaultFont);

        Button button1 = alert.findViewById(android.R.id.button1);
        // The positive button gets the red color and a bold version of the default font.
        button1.setTextColor(ContextCompat.getColor(activityBase, R.color.red_symbols_lists));
        button1.setTypeface(defaultFont, Typeface.BOLD);

        Button button2 = alert.findViewById(android.R.id.button2);
        button2.setTextColor(ContextCompat.getColor(activityBase, R.color.green_symbols_lists));
        button2.setTypeface(defaultFont, Typeface.BOLD);
    }

}
