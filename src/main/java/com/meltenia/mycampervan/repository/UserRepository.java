/*
 * Stores user documents in the users collection, keyed by an id that addUser generates and writes
 * into the user itself. Writes and deletes echo the given User on success or emit
 * User.createErrorObject on failure, so subscribers check the value instead of handling onError.
 * The server reads report query exceptions through onError. updateUser and deleteUser address the
 * document by user.getId(), so they need a User that already carries the id assigned by addUser.
 */
package com.meltenia.mycampervan.repository;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.meltenia.mycampervan.model.User;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository class for user data.
 */
public class UserRepository extends CloudFireStoreBaseRepository {

    /**
     * Stores the user data into the database.
     * @param user : the user data
     * @return the stored user data
     */
    public Observable<User> addUser(final User user){
        return Observable.create(emitter -> {
            // prepare observable
            String userKey = firestore.collection(Node.USERS.getKey()).document().getId();
            // document() with no path creates a fresh random id locally, without a server round
            // trip; setting it before the write means the stored document contains its own id.
            user.setId(userKey);
            firestore.collection(Node.USERS.getKey()).document(userKey)
                    .set(user)
                    .addOnSuccessListener(aVoid -> {
                        // Emits the local object, now carrying its generated id.
                        emitter.onNext(user);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        User errorUser = User.createErrorObject();
                        emitter.onNext(errorUser);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Get user information for a specified user.
     * @param id : a user id
     * @return the found user or an error user for any problem
     */
    public Observable<User> getUser(final String id){
        return Observable.create(emitter -> {
           // Reads straight from the server; a document that does not exist yields a snapshot that
           // toObject maps to null, which becomes the error user below.
           firestore.collection(Node.USERS.getKey())
                   .document(id)
                   .get(Source.SERVER)
                   .addOnCompleteListener(task -> {
                       DocumentSnapshot documentSnapshot = null;
                       try {
                           // A failed read throws here, and the exception is passed to onError.
                           documentSnapshot = task.getResult();
                       }catch (Exception exception){
                           emitter.onError(exception);
                           emitter.onComplete();
                       }
                       if(documentSnapshot != null){
                           User user = documentSnapshot.toObject(User.class);
                           if(user == null){
                               User userError = User.createErrorObject();
                               emitter.onNext(userError);
                           }else {
                               // One value is emitted per subscription, either the mapped user or
                               // an error user.
                               emitter.onNext(user);
                           }
                       }else {
                           User userError = User.createErrorObject();
                           emitter.onNext(userError);
                       }
                   })
                   .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Gets all users from the database.
     * @return the list of users
     */
    public Observable<List<User>> getAllUser(){
        return Observable.create(emitter -> {
            // Loads the whole users collection in one query; documents that cannot be mapped to
            // User are left out of the list.
            firestore.collection(Node.USERS.getKey())
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot querySnapshot = null;
                        try {
                            querySnapshot = task.getResult();
                        }catch (Exception exception){
                            emitter.onError(exception);
                            emitter.onComplete();
                        }
                        if(querySnapshot != null){
                            List<User> users = new ArrayList<>();
                            for(DocumentSnapshot snapshot : querySnapshot.getDocuments()){
                                User user = snapshot.toObject(User.class);
                                if(user != null){
                                    users.add(user);
                                }
                            }
                            emitter.onNext(users);
                            emitter.onComplete();
                        }else {
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Updates the user data into the database.
     * @param user : the user data
     * @return the stored user data
     */
    public Observable<User> updateUser(final User user){
        // set without merge options overwrites every field of the document with this object, and
        // creates the document if no document with this id exists yet.
        return Observable.create(emitter -> {
            // prepare observable
            firestore.collection(Node.USERS.getKey()).document(user.getId())
                    .set(user)
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(user);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        User errorUser = User.createErrorObject();
                        emitter.onNext(errorUser);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Deletes the user from the database.
     * @param user : the user data
     * @return the deleted user data
     */
    public Observable<User> deleteUser(final User user){
        // A Firestore delete succeeds even when the document is already gone, so the given user is
        // echoed in that case too; only the user document is removed, not the documents stored
        // under the items collection for this id.
        return Observable.create(emitter -> {
            // prepare observable
            firestore.collection(Node.USERS.getKey()).document(user.getId())
                    .delete()
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(user);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        User errorUser = User.createErrorObject();
                        emitter.onNext(errorUser);
                        emitter.onComplete();
                    });
        });
    }
}
