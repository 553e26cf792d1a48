/*
 * Keeps metainfo documents in the metainfos collection by writing the version and last-moment
 * fields, maintaining payment and paid-guilar counters, and listing all documents. The counter
 * methods run Firestore transactions that read the current value and write the new one atomically,
 * then emit true or false rather than an error. Single writes emit the metainfo or an error object
 * from MetaInfo.createErrorObject, while the listing reports read failures through onError.
 */
package com.meltenia.mycampervan.repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.firestore.Source;
import com.meltenia.mycampervan.model.MetaInfo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository to access the metainfo data.
 */
public class MetaInfoRepository extends CloudFireStoreBaseRepository {

    /**
     * Adds a metainfo into the database.
     * @param metainfo : the metainfo to store
     * @return the added metainfo or an error metainfo
     */
    public Observable<MetaInfo> addMetaInfo(final MetaInfo metainfo){
        // mergeFields writes only the three named fields and leaves every other field of an
        // existing document as it was, so payments and paidGuilars survive repeated calls; a new
        // document gets only these three fields.
        return Observable.create(emitter -> {
            // prepare the info
            firestore.collection(Node.METAINFOS.getKey())
                    .document(metainfo.getId())
                    .set(
                            metainfo,
                            SetOptions.mergeFields(
                                    Node.METAINFO_LAST_MOMENT.getKey(),
                                    Node.METAINFO_VERSION_APP.getKey(),
                                    Node.METAINFO_ID.getKey()
                            ))
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(metainfo);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        MetaInfo metaInfo = MetaInfo.createErrorObject();
                        emitter.onNext(metaInfo);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Increases the payment counter in the metainfo data.
     * @param metainfoId : the metainfo id
     * @return true if the operation goes well or false otherwise
     */
    public Observable<Boolean> increasePayment(final String metainfoId){
        // The reference is built when the method is called, not when the Observable is subscribed.
        DocumentReference ref = firestore.collection(Node.METAINFOS.getKey()).document(metainfoId);
        return Observable.create(emitter -> {
            // Firestore may rerun this function if the document changes during the transaction, so
            // it reads and writes only through the transaction object.
            firestore.runTransaction(transaction -> {
                DocumentSnapshot metaInfoSnapshot = transaction.get(ref);
                Long oldPayment = metaInfoSnapshot.getLong(Node.METAINFO_PAYMENTS.getKey());
                if(oldPayment != null){
                    // Example: a stored 4 becomes 5. A stored -3 gives -2, which the floor below
                    // lifts to 0, as does a stored Long.MAX_VALUE whose increment wraps to a
                    // negative value.
                    long newPayment = oldPayment + 1;
                    if(newPayment < 0){
                        newPayment = 0;
                    }
                    transaction.update(ref, Node.METAINFO_PAYMENTS.getKey(), newPayment);
                } else {
                    // A missing counter field starts at 1. The update still needs the document
                    // itself to exist, otherwise the transaction fails and false is emitted.
                    transaction.update(ref, Node.METAINFO_PAYMENTS.getKey(), 1L);
                }
                // Both branches write, so false can only come from the failure listener.
                return true;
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
     * Increases the paid guilars amount in the metainfo data.
     * @param metaInfoId : the metainfo id
     * @param amount : the amount of guilars to increase
     * @return true if the operation goes well or false otherwise
     */
    public Observable<Boolean> increasePaidGuilars(final String metaInfoId, final long amount){
        DocumentReference ref = firestore.collection(Node.METAINFOS.getKey()).document(metaInfoId);
        return Observable.create(emitter -> {
            firestore.runTransaction(transaction -> {
                DocumentSnapshot metaInfoSnapshot = transaction.get(ref);
                Long oldPaidGuilars = metaInfoSnapshot.getLong(Node.METAINFO_PAID_GUILARS.getKey());
                if(oldPaidGuilars != null){
                    // Example: a stored 10 with amount 25 gives 35; a stored 10 with amount -15
                    // gives -5, which is floored to 0.
                    long newAmount = oldPaidGuilars + amount;
                    if(newAmount < 0){
                        newAmount = 0;
                    }
                    transaction.update(ref, Node.METAINFO_PAID_GUILARS.getKey(), newAmount);
                } else {
                    // When the field is absent, the counter starts at amount, floored at zero too.
                    transaction.update(ref, Node.METAINFO_PAID_GUILARS.getKey(), Math.max(amount, 0));
                }
                // Both branches write, so false can only come from the failure listener.
                return true;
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
     * Gets all the metainfo documents.
     * @return the list of all metainfo documents
     */
    public Observable<List<MetaInfo>> getAllMetainfos(){
        return Observable.create(emitter -> {
            // Reads every metainfo document from the server in one query; documents that do not
            // map to MetaInfo are skipped rather than failing the whole list.
            firestore.collection(Node.METAINFOS.getKey())
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot querySnapshot = null;
                        try {
                            querySnapshot = task.getResult();
                        }catch (Exception exception){
                            // A failed query reaches the subscriber as onError, unlike the write
                            // methods, which emit error objects.
                            emitter.onError(exception);
                            emitter.onComplete();
                        }
                        if(querySnapshot != null){
                            List<MetaInfo> list = new ArrayList<>();
                            for(DocumentSnapshot snapshot : querySnapshot.getDocuments()){
                                MetaInfo metaInfo = snapshot.toObject(MetaInfo.class);
                                if(metaInfo != null){
                                    list.add(metaInfo);
                                }
                            }
                            emitter.onNext(list);
                            emitter.onComplete();
                        }else {
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }
}
