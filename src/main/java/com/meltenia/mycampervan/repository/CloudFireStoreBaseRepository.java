package com.meltenia.mycampervan.repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;

import io.reactivex.Observable;

import java.util.Map;

/**
 * Base class for Firestore database repositories.
 */
public abstract class CloudFireStoreBaseRepository {
    
    /**
     * Firestore database keys.
     */
    public enum Node{
        // Ambiente
        ENV("prod"),
        // Devices
        DEVICES("devices"),
        DEVICE_ANDROID_ID("androidId"),
        DEVICE_USER_ID("userId"),
        DEVICE_MOMENT("moment"),
        // Users
        USERS("users"),
        USER_ID("id"),
        USER_ALIAS("alias"),
        USER_GUILARS("guilars"),
        USER_PURCHASES("purchases"),
        USER_MISIONS("missions"),
        USER_SALES("sales"),
        USER_SCORE("score"),
        USER_WON_GAMES("wonGames"),
        USER_AVATAR("avatar"),
        LOCATION_LAT("lat"),
        LOCATION_LNG("lng"),
        IS_ALIVE("isAlive"),
        // MetaInfos
        METAINFOS("metainfos"),
        METAINFO_ID("id"),
        METAINFO_VERSION_APP("versionApp"),
        METAINFO_LAST_MOMENT("lastMoment"),
        METAINFO_PAYMENTS("payments"),
        METAINFO_PAID_GUILARS("paidGuilars"),
        // Items
        ITEMS("items"),
        ITEM_ID("id"),
        ITEM_OWNER_ID("ownerId"),
        ITEM_ORDER("order"),
        ITEM_PARENT("parent"),
        ITEM_LIST("list"),
        ITEM_STATUS("status"),
        ITEM_DESCRIPTION("description"),
        ITEM_STOCK("stock");

        /**
         * The key is the Firestore collection or field name. Every repository builds its paths and
         * queries from getKey, so changing a value changes where data is read and written.
         */
        private String key;

        private Node(String key){
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * The firestore database instance.
     */
    protected FirebaseFirestore firestore;

    /**
     * Default constructor.
     */
    public CloudFireStoreBaseRepository() {
        // Persistence is turned off, so there is no local cache and reads depend on the server.
        // Firestore only accepts settings before the instance is first used, so this must run
        // before any query.
        firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(false)
                .build();
        firestore.setFirestoreSettings(settings);
    }

    /**
     * Update the field of a document using database transactionals.
     * @param ref : the document where the field belongs to
     * @param key : the key of the field to update
     * @param o : the new object for the field
     * @return a boolean indicating the success of the operation
     */
    public Observable<Boolean> updateFieldTransactional(final DocumentReference ref, final String key, final Object o){
        // Failures never reach onError. A missing document or field and a failed transaction all
        // emit false followed by completion.
        return Observable.create(emitter -> {
            firestore.runTransaction(transaction -> {
                boolean success;
                DocumentSnapshot snapshot = transaction.get(ref);
                Map<String, Object> data = snapshot.getData();
                // Only a field that already holds a non-null value is replaced. The method never
                // creates the field or the document.
                if(data != null && data.get(key) != null){
                    transaction.update(ref, key, o);
                    success = true;
                } else {
                    success = false;
                }
                return success;
            })
                    .addOnSuccessListener(value -> {
                        emitter.onNext(value);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        emitter.onNext(false);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Adds an amount to a long field of a document using database transactionals.
     * The result never goes below zero.
     * @param ref : the document where the field belongs to
     * @param key : the key of the field to update
     * @param amount : the amount to add
     * @return a boolean indicating the success of the operation
     */
    public Observable<Boolean> amountLongFieldTransactional(final DocumentReference ref, final String key, final Long amount){
        return Observable.create(emitter -> {
            // Firestore retries the function on contention, so the read and write behave as one
            // atomic step.
            firestore.runTransaction(transaction -> {
                boolean success;
                DocumentSnapshot snapshot = transaction.get(ref);
                // getLong returns null when the document or the field is absent. A non-numeric
                // value throws, the transaction fails and false is emitted.
                Long currentLong = snapshot.getLong(key);
                if(currentLong != null){
                    // The result is floored at zero, for example 5 + (-8) stores 0. A sum that
                    // overflows long wraps negative and is also stored as 0.
                    long result = currentLong + amount;
                    if(result < 0){
                        result = 0;
                    }
                    transaction.update(ref, key, result);
                    success = true;
                } else {
                    success = false;
                }
                return success;
            })
            .addOnSuccessListener(value -> {
                emitter.onNext(value);
                emitter.onComplete();
            })
            .addOnFailureListener(e -> {
                emitter.onNext(false);
                emitter.onComplete();
            });
        });
    }

}
