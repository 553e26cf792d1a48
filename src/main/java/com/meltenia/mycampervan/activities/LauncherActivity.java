/*
 * Shows a launch screen with a spinning wheel, starts the mobile ads SDK, and half a second later
 * asks LoginHelper to log in, with the outcome arriving through onResult. A valid user moves
 * through a fixed chain: load settings, update meta info, fill any missing user fields, request
 * the messaging token, then open MainActivity with the user and settings as extras and close this
 * screen. A null result or an error user goes to ErrorController instead. loggedUser is the state
 * shared between onResult and every later step of the chain.
 */
package com.meltenia.mycampervan.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BaseService;
import com.meltenia.mycampervan.service.LoginHelper;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.Tools;

public class LauncherActivity extends ActivityBase implements BaseService.FirebaseCallbackResult {

    private User loggedUser = null;
    private RelativeLayout mainContent;
    private ApplicationSettings applicationSettings;
    private ImageView imageViewWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        MobileAds.initialize(this);

        imageViewWheel = findViewById(R.id.activity_launcher_wheel);
        Tools.animRotationView(this, imageViewWheel);

        mainContent = findViewById(R.id.activity_main_content);
        // The content view starts disabled while login is pending; getMainContentView hands this
        // same view out.
        mainContent.setEnabled(false);

        // The login starts 500 ms later through the main looper, so the wheel animation begins
        // first; LoginHelper is given this activity, which implements the callback interface.
        new Handler().postDelayed(() -> new LoginHelper(this).login(), 500);
    }

    /**
     * Order matters: settings must be loaded, and the user's missing fields filled, before
     * goToMainActivity copies both into the intent. This runs only after onResult has set
     * loggedUser.
     */
    private void actionsBeforeGoToMainActivity() {
        getApplicationSettings();
        createOrUpdateMetaInfo();
        createFieldsOfUserIfNotExists();
        getTokenMessaging();
        goToMainActivity();
    }

    private void getApplicationSettings() {
        applicationSettings = Get.settingsManager(this).getSettings();
    }

    private void createOrUpdateMetaInfo() {
        Get.metaInfoService().updateMetaInfo(loggedUser.getId());
    }

    private void createFieldsOfUserIfNotExists() {
        // The flag gathers changes from all three checks so updateUser runs at most once; a user
        // missing both total and backup still gets a single update.
        boolean updateUserInfo = false;

        // Placeholder alias given to a user who has not started a game yet
        if (loggedUser.getAlias().equals("##&&##")) {
            loggedUser.setAlias(ListTools.optionsListToString(ListTools.generateNewOptionsList()));
            updateUserInfo = true;
        }
        // A null or empty total both count as missing, and the same holds for backup below.
        if (loggedUser.getTotal()==null||loggedUser.getTotal().isEmpty()) {
            loggedUser.setTotal(ListTools.generateNewTotalListJson());
            updateUserInfo = true;
        }
        if (loggedUser.getBackup()==null||loggedUser.getBackup().isEmpty()) {
            loggedUser.setBackup(Get.backupService().generateBackupCode());
            updateUserInfo = true;
        }

        if (updateUserInfo) {
            Get.userService().updateUser(loggedUser);
        }
    }

    private void goToMainActivity() {
        Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainActivityIntent.putExtra("myUser", loggedUser);
        mainActivityIntent.putExtra("app", applicationSettings);
        startActivity(mainActivityIntent);
        // finish removes the launcher, so Back from MainActivity does not return to this screen.
        finish();
    }

    private void getTokenMessaging() {
        // The token request is asynchronous and goToMainActivity does not wait for it; the
        // listener only logs the token or the failure.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w("messaging", "getInstanceId failed", task.getException());
                return;
            }
            String token = task.getResult();
            Log.d("messaging", "TOKEN: " + token);
        });
    }

    @Override
    public void onResult(int requestType, Object res) {
        // A non-null result with any request type other than a successful login is ignored, so
        // nothing further happens on screen.
        if (res != null) {
            if (requestType == LoginHelper.LoginRequestType.REQUEST_OK_LOGIN.getRequestType()) {
                loggedUser = (User) res;
                if (loggedUser.equalsErrorUser()) {
                    onError(ErrorController.ErrorType.GENERIC_ERROR);
                } else {
                    actionsBeforeGoToMainActivity();
                }
            }
        } else {
            onError(ErrorController.ErrorType.GENERIC_ERROR);
        }
    }

    @Override
    public void onError(ErrorController.ErrorType errorType) {
        ErrorController.showError(this, errorType);
    }

    @Override
    public View getMainContentView() {
        return mainContent;
    }
}
