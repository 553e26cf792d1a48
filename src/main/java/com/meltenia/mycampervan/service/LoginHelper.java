/*
 * Signs the device in to Firebase anonymously, then finds the user linked to this device or
 * creates a default one. It hands the resulting User to the activity with REQUEST_OK_LOGIN; the
 * activity must implement FirebaseCallbackResult and receives the final result and the errors. The
 * helper is itself the callback for UserService.addUser, and the answer it gets in onResult is
 * forwarded.
 */
package com.meltenia.mycampervan.service;

import com.google.firebase.auth.FirebaseAuth;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.tools.InternetTools;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginHelper extends BaseService implements BaseService.FirebaseCallbackResult {
    private BaseService.FirebaseCallbackResult signInCallback;
    private ActivityBase activityBase;

    public LoginHelper(ActivityBase activityBase) {
        this.activityBase = activityBase;
        // Throws ClassCastException if the activity does not implement FirebaseCallbackResult.
        signInCallback = (BaseService.FirebaseCallbackResult)activityBase;
    }

    public void login(){

        // Without a network, the error is shown on the activity and no callback is called.
        if (!InternetTools.isNetworkConnected(activityBase.getApplicationContext())){
            ErrorController.showError(activityBase, ErrorController.ErrorType.CONNECTION_ERROR, true);
            return;
        }

        // The completion listener is tied to the activity's lifecycle, and a failed sign-in emits
        // false rather than an error, so it ends as an error User instead of onError.
        Single.<Boolean>create(emitter -> {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(activityBase, task -> {
                        if (task.isSuccessful()) {
                            emitter.onSuccess(true);

                        } else {
                            emitter.onSuccess(false);

                        }
                    });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.booleanValue()) {
                        if (FirebaseAuth.getInstance().getCurrentUser() != null){

                           Get.userService().getUserByDevice().subscribe( user -> {
                               // An error User from the device lookup means no user is linked yet,
                               // so a default user is created and its answer comes back through
                               // onResult.
                               if (user.equalsErrorUser()){
                                   Get.userService().addUser(User.createDefaultNewUser(), this);
                               }else {

                                   loginCallbackResult(user);
                               }
                           }, e -> onError(ErrorController.ErrorType.GENERIC_ERROR));
                        }
                    }else {

                        // A failed sign-in is reported as a normal result carrying an error User
                        // object, which the receiver must check.
                        loginCallbackResult(User.createErrorObject());
                    }
                }, e -> {signInCallback.onError(ErrorController.ErrorType.GENERIC_ERROR);
                });
    }


    @Override
    public void onResult(int requestType, Object result) {

        // Only REQUEST_ADD_USER answers are forwarded; UserService.addUser passes an error User
        // when the device link fails.
        if (result != null) {
            if (requestType == UserService.UserRequestType.REQUEST_ADD_USER.getRequestType()) {
              loginCallbackResult((User) result);
            }
        }
    }

    @Override
    public void onError(ErrorController.ErrorType errorType) {
        signInCallback.onError(errorType);
    }

    private void loginCallbackResult(User userResult){
        signInCallback.onResult(LoginRequestType.REQUEST_OK_LOGIN.getRequestType(), userResult);
    }

    public enum LoginRequestType {

        REQUEST_OK_LOGIN(1000);

        private int requestType;

        LoginRequestType(int requestType){
          this.requestType = requestType;
        }

        public int getRequestType() {
            return requestType;
        }
    }



}
