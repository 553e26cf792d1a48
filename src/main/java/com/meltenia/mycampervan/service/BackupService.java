/*
 * Uploads a user's items, totals and alias as a JSON document to Firebase Storage, and restores
 * such a document into the current user. Creating a backup fetches the items, serializes them with
 * Jackson and uploads the JSON under "backup/" plus the user's backup code, reporting through
 * CreateBackupCallback. Restoring downloads "backup/" plus a given code, reads it on an io thread
 * and parses it. It then copies the alias and totals onto the User and replaces the items through
 * the item service, reporting through RestoreBackupCallback. Codes are 20 characters long;
 * generateBackupCode makes them and isValidCode checks them.
 */
package com.meltenia.mycampervan.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageException;
import com.google.firebase.storage.StorageReference;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Backup;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStreamReader;
import java.util.List;
import java.util.UUID;

public class BackupService {
    private static final String PATH_FILE = "backup/";
    /**
     * Request type used only between getAllItemsFromUser and createBackup; it differs from every
     * item, user and login request code.
     */
    private static final int TYPE_REQUEST_BACKUP = -6969;
    /**
     * Error codes passed to RestoreBackupCallback.errorRestore; getAllItemsFromUser also sends
     * ERROR_GENERIC as an Integer result to mean the JSON could not be built.
     */
    public static final int ERROR_GENERIC = 1;
    public static final int ERROR_CODE_NOT_FOUND = 2;




    /**
     * The answer arrives asynchronously: a String result is uploaded, while an Integer result or
     * an item-service error ends in errorBackup.
     */
    public void createBackup(final User user, final CreateBackupCallback createBackupCallback){

        getAllItemsFromUser(user, new BaseService.FirebaseCallbackResult(){
            @Override
            public void onResult(int requestType, Object result) {
                // The upload needs the user's backup code because it names the stored file.
                if (requestType == TYPE_REQUEST_BACKUP
                        && result instanceof String
                        && user.getBackup() != null){

                    String json = (String)result;

                    StorageReference mStorageRef = FirebaseStorage.getInstance().getReference();
                    // Progress is 100 * transferred / total, computed in long before the int cast,
                    // so 512 of 2048 bytes gives 25; json.getBytes() uses the platform default
                    // charset.
                    mStorageRef.child(PATH_FILE+user.getBackup()).putBytes(json.getBytes())
                            .addOnProgressListener(snapshot -> createBackupCallback.creationProgress((int) (100 * snapshot.getBytesTransferred() / snapshot.getTotalByteCount())))
                            .addOnFailureListener(e -> createBackupCallback.errorBackup())
                            .addOnSuccessListener(snapshot -> createBackupCallback.doneBackup());
                } else if (result instanceof Integer) {
                    // The backup content could not be generated.
                    createBackupCallback.errorBackup();
                }
            }

            @Override
            public void onError(ErrorController.ErrorType errorType) {
                createBackupCallback.errorBackup();

            }
        });
    }

    /**
     * Answers callbackResult with TYPE_REQUEST_BACKUP and either the Backup serialized as a JSON
     * String, or the Integer ERROR_GENERIC when the fetch or the serialization fails.
     */
    private void getAllItemsFromUser(final User user, final BaseService.FirebaseCallbackResult callbackResult){
        Get.itemService().getAllItemsByUser(user, new BaseService.FirebaseCallbackResult(){

            @Override
            public void onResult(int requestType, Object result) {

                // A null list, or an answer carrying another request type, is ignored, so the
                // caller then gets no answer.
                if (result != null
                        && requestType == ItemService.ItemRequestType.REQUEST_GET_ALL_ITEMS.getRequestType()){
                    List<Item> listItems = (List<Item>) result;
                    Backup backup = new Backup();
                    backup.setItems(listItems);
                    // The User keeps its totals as one string; they are turned into a list here,
                    // and the restore path turns them back with totalListToString.
                    backup.setPayloadTotals(ListTools.stringToTotalList(user.getTotal()));
                    backup.setAlias(user.getAlias());

                    try {
                        callbackResult.onResult(TYPE_REQUEST_BACKUP, new ObjectMapper().writeValueAsString(backup));
                    } catch (JsonProcessingException e) {
                        callbackResult.onResult(TYPE_REQUEST_BACKUP, ERROR_GENERIC);
                    }
                }
            }

            @Override
            public void onError(ErrorController.ErrorType errorType) {
                callbackResult.onResult(TYPE_REQUEST_BACKUP, ERROR_GENERIC);
            }
        });
    }

    /**
     * Callbacks for createBackup; creationProgress gets a 0–100 percentage and may fire several
     * times before doneBackup or errorBackup.
     */
    public interface CreateBackupCallback {
        void creationProgress(int progress);
        void doneBackup();
        void errorBackup();
    }
    /**
     * errorRestore receives ERROR_GENERIC or ERROR_CODE_NOT_FOUND.
     */
    public interface RestoreBackupCallback {
        void doneRestore();
        void errorRestore(int errorCode);
    }


    /**
     * The code is used as given as the file name under "backup/"; unlike isValidCode, this method
     * does not uppercase it, so its case must match the stored name.
     */
    public void restoreBackup(String code, final User user, final RestoreBackupCallback callback){
        FirebaseStorage.getInstance().getReference().child(PATH_FILE + code).getStream()
                .addOnSuccessListener(taskSnapshot -> {
                    if (taskSnapshot != null){
                        // The stream is read on an io thread. The emitter never emits, so
                        // doneRestore in this subscription does not run; the outcome comes from
                        // performDeleteAndInsertBackup's own callbacks, and a read exception
                        // reaches the error handler as ERROR_GENERIC.
                        Observable.create( emitter -> {
                            try (InputStreamReader reader = new InputStreamReader(taskSnapshot.getStream())) {
                                performDeleteAndInsertBackup(CharStreams.toString(reader), user, callback);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe( e-> callback.doneRestore(),
                                        error -> callback.errorRestore(ERROR_GENERIC));
                    }
                })
                .addOnFailureListener(e -> {
                    if (e != null
                            && e instanceof StorageException){
                        // An HTTP 404 from storage means no backup exists under that code, so it
                        // is reported as ERROR_CODE_NOT_FOUND to keep it apart from other
                        // failures.
                        if( ((StorageException) e).getHttpResultCode() == 404){
                            callback.errorRestore(ERROR_CODE_NOT_FOUND);
                        } else {
                            callback.errorRestore(ERROR_GENERIC);
                        }
                    }else {
                        callback.errorRestore(ERROR_GENERIC);
                    }
                });
    }

    /**
     * Runs on the io thread, so parse and validation errors are reported from that thread; only
     * the item-service answer comes back on the main thread through makeAsync.
     */
    private void performDeleteAndInsertBackup(final String json, final User user, final RestoreBackupCallback callback){
        // Parsamos el objeto.
        Backup backup;

        try {
            backup = new ObjectMapper().readValue(json, Backup.class);
        } catch (JsonProcessingException e) {
            callback.errorRestore(ERROR_GENERIC);
            return;
        }

        // All four parts must be present; a JSON without items, totals or alias is rejected before
        // anything on the User changes.
        if (backup == null
                || backup.getItems() == null
                || backup.getPayloadTotals() == null
                || backup.getAlias() == null){
            callback.errorRestore(ERROR_GENERIC);
            return;
        }

        // Alias and totals are set on the passed User before the item restore, so if that restore
        // fails they stay changed.
        user.setAlias(backup.getAlias());
        user.setTotal(ListTools.totalListToString(backup.getPayloadTotals()));

        if (backup.getItems() != null){

            // Each item gets the restoring user as owner, so a backup made under another account
            // is stored as this user's data.
            for (Item item : backup.getItems()){
                item.setOwnerId(user.getId());
            }
            Get.itemService().restoreBackup(user, backup.getItems(), new BaseService.FirebaseCallbackResult(){
                @Override
                public void onResult(int requestType, Object result) {
                    // Any result counts as success, because ItemService.restoreBackup reports a
                    // false outcome through onError.
                    callback.doneRestore();

                }

                @Override
                public void onError(ErrorController.ErrorType errorType) {
                    callback.errorRestore(ERROR_GENERIC);
                }
            });
        }
    }

    /**
     * Builds a 20-character code from 4 time digits, 12 letters and 4 more time digits. For a
     * 13-digit millisecond value, the first block is digits 9 to 12 (the last digit is skipped)
     * and the final block is digits 5 to 8.
     */
    public String generateBackupCode(){
        Long time= System.currentTimeMillis();
        String timeString = String.valueOf(time);
        StringBuilder backupCode = new StringBuilder();
        backupCode.append(timeString.substring(timeString.length()-5, timeString.length()-1));
        // Dashes are removed from the 32-character hex UUID and each decimal digit is mapped to a
        // letter, leaving only letters, so the 12 characters taken and uppercased all match [A-Z].
        backupCode.append(UUID.randomUUID().toString().replace("-","")
                                                        .replace("1", "A")
                                                        .replace("2", "R")
                                                        .replace("3", "W")
                                                        .replace("4", "P")
                                                        .replace("5", "Y")
                                                        .replace("6", "Z")
                                                        .replace("7", "B")
                                                        .replace("8", "F")
                                                        .replace("9", "H")
                                                        .replace("0", "J")
                                                         .substring(0, 12)
                                                         .toUpperCase());
        backupCode.append(timeString.substring(timeString.length()-9, timeString.length()-5));
        // Any 0 in the two time blocks becomes 4, which keeps them numeric for isValidCode.
        return backupCode.toString().replace("O", "K").replace("0", "4");
    }

    /**
     * Accepts only a 20-character code made of 4 digits, 12 letters and 4 digits, compared
     * case-insensitively. It rejects the user's own backup code, and user.getBackup() must be
     * non-null.
     */
    public boolean isValidCode(User user, String code){
        if (code == null){
            return false;
        }
        code = code.toUpperCase();

        if (code.equals(user.getBackup().toUpperCase())){
            return false;
        }

        boolean isLengthCorrect=
                code.length()==20;
        boolean isNumber1 = false,
                isTextCondition = false,
                isNumber2 = false;

        // Each check runs only when the previous one passed, so substring never reaches past the
        // end; for example "1234ABCDEFGHIJKL5678" passes all four.
        if (isLengthCorrect){
            try{
                Integer.parseInt(code.substring(0,4));
                isNumber1 = true;
            }catch (Exception ignore){}
        }

        if (isNumber1){
            try{
                isTextCondition = code.substring(4, 16).matches("[A-Z]+");
            }catch (Exception ignore){}
        }

        if (isTextCondition){
        try{
            Integer.parseInt(code.substring(code.length()-4));
            isNumber2 = true;
        }catch (Exception ignore){}

    }
        return isNumber1 && isNumber2 && isTextCondition && isLengthCorrect;


    }


}
