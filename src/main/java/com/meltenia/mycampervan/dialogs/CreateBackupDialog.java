/*
 * Shows the user's current backup code and lets them request a fresh backup, receiving the result
 * through the CreateBackupCallback methods this class implements. Pressing update disables the
 * button, shows the progress bar and passes this dialog to createBackup. doneBackup or errorBackup
 * then dismisses the dialog and posts an info or error message on the activity's main content
 * view. The share icon opens a SharingDialog whose provider callback is the activity itself, so
 * the activity must also implement SharingProviderCallback.
 */
package com.meltenia.mycampervan.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.snackbar.Snackbar;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BackupService;
import com.meltenia.mycampervan.tools.ShowMessage;
import com.meltenia.mycampervan.tools.sharing.SharingProviderCallback;

public class CreateBackupDialog extends AppCompatDialog implements BackupService.CreateBackupCallback {

    private ActivityBase activityBase;
    private TextView textViewTitle;
    private Button buttonUpdateBackup;
    private TextView textViewMessage1;
    private TextView textViewMessage2;
    private TextView textViewCode;
    private ImageView imageViewSharingCode;

    private Typeface defaultFont;

    private ProgressBar progressBarBackup;
    /**
     * This user is the source of the displayed code and is passed to createBackup.
     */
    private User myUser;

    /**
     * Constructor.
     */
    public CreateBackupDialog(Context context, User myUser, ActivityBase activityBase) {
        super(context);
        this.myUser = myUser;
        this.activityBase = activityBase;
        // The content is set in the constructor, so the views looked up in onCreate already exist.
        setContentView(R.layout.dialog_backup);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        defaultFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.default_font));

        textViewTitle = findViewById(R.id.dialog_backup_title);
        textViewTitle.setTypeface(defaultFont);

        textViewCode = findViewById(R.id.dialog_backup_code);
        // Shows whatever getBackup returns. Unlike the other texts, the code keeps the layout's
        // own font.
        textViewCode.setText(myUser.getBackup());

        textViewMessage1 = findViewById(R.id.dialog_backup_message_1);
        textViewMessage1.setTypeface(defaultFont);

        textViewMessage2 = findViewById(R.id.dialog_backup_message_2);
        textViewMessage2.setTypeface(defaultFont);

        buttonUpdateBackup = findViewById(R.id.dialog_backup_button_update_backup);

        buttonUpdateBackup.setOnClickListener(view -> onClickUpdateBackup());

        progressBarBackup = findViewById(R.id.dialog_backup_progress_bar);
        progressBarBackup.setVisibility(View.INVISIBLE);

        imageViewSharingCode = findViewById(R.id.dialog_backup_sharing_code);
        imageViewSharingCode.setOnClickListener(v -> showSharingDialog());
    }

    private void onClickUpdateBackup() {
        // The button is never re-enabled here, because both callbacks dismiss the dialog. This
        // blocks a second request while one is running.
        buttonUpdateBackup.setAlpha(C.ALPHA_DISABLE);
        buttonUpdateBackup.setEnabled(false);
        progressBarBackup.setVisibility(View.VISIBLE);
        Get.backupService().createBackup(myUser, this);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void creationProgress(int progress) {
    }

    /*
    Show the share screen dialog.
     */
    private void showSharingDialog(){
        // The cast throws ClassCastException if the activity does not implement
        // SharingProviderCallback.
        SharingDialog dialog = new SharingDialog(activityBase, activityBase.getResources().getString(R.string.dialog_sharing_backup_code_title), (SharingProviderCallback) activityBase);
        dialog.show();
    }

    @Override
    public void doneBackup() {
        // The dialog is dismissed before the message is shown, so the message appears on the
        // activity's view rather than inside the dialog.
        dismiss();
        ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, activityBase.getResources().getString(R.string.backup_done), Snackbar.LENGTH_SHORT);
    }

    @Override
    public void errorBackup() {
        dismiss();
        // Uses the overload without a duration, unlike the short snackbar used on success.
        ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_ERROR, activityBase.getResources().getString(R.string.error_backup));
    }
}
