package com.meltenia.mycampervan.repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Repository to access item data.
 */
public class ItemRepository extends CloudFireStoreBaseRepository {

    /**
     * Adds a item to the database.
     * @param item : the item to add
     * @return the added item
     */
    public Observable<Item> addItem(final Item item){
        // Items live at items/{ownerId}/items/{itemId}, so the owner id must be set before
        // calling.
        return Observable.create(emitter -> {
            // document() with no arguments generates a random id on the client without contacting
            // the server.
            String key = firestore
                    .collection(Node.ITEMS.getKey())
                    .document(item.getOwnerId())
                    .collection(Node.ITEMS.getKey())
                    .document()
                    .getId();
            // The caller's item is changed so that the stored body carries its own id.
            item.setId(key);
            firestore.collection(Node.ITEMS.getKey())
                    .document(item.getOwnerId())
                    .collection(Node.ITEMS.getKey())
                    .document(key)
                    .set(item)
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(item);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        Item error = Item.createErrorObject();
                        emitter.onNext(error);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Gets a list of items limited by list type.
     * @param ownerId : the item owner id
     * @param listType : the type of list to get
     * @return the list of items or an error if any exception occurs
     */
    public Observable<List<Item>> getItemsByListType(final String ownerId, String listType){
        return Observable.create(emitter -> {
            // The ownerId filter repeats the owner from the path. Documents whose ownerId field
            // differs from their parent path are left out.
            firestore.collection(Node.ITEMS.getKey())
                    .document(ownerId)
                    .collection(Node.ITEMS.getKey())
                    .whereEqualTo(Node.ITEM_OWNER_ID.getKey(), ownerId)
                    .whereEqualTo(Node.ITEM_LIST.getKey(), listType)
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot documentsSnapshot = null;
                        try {
                            // If the query failed, onError ends the stream and the calls that
                            // follow have no effect.
                            documentsSnapshot = task.getResult();
                        }catch (Exception exception){
                            emitter.onError(exception);
                            emitter.onComplete();
                        }
                        if(documentsSnapshot != null){
                            List<Item> items = new ArrayList<>();
                            for(DocumentSnapshot documentSnapshot : documentsSnapshot.getDocuments()){
                                // Documents that map to null are skipped. An empty result still
                                // emits an empty list.
                                Item item = documentSnapshot.toObject(Item.class);
                                if(item != null){
                                    items.add(item);
                                }
                            }
                            emitter.onNext(items);
                            emitter.onComplete();
                        } else {
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Gets a list of all items (for the specified user) from the database.
     * @param userId : the user
     * @return the list of items or an error if any exception occurs
     */
    public Observable<List<Item>> getAllItemsByUser(final String userId){
        return Observable.create(emitter -> {
            firestore.collection(Node.ITEMS.getKey())
                    .document(userId)
                    .collection(Node.ITEMS.getKey())
                    .whereEqualTo(Node.ITEM_OWNER_ID.getKey(), userId)
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot documentsSnapshot = null;
                        try {
                            // If the query failed, onError ends the stream and the calls that
                            // follow have no effect.
                            documentsSnapshot = task.getResult();
                        }catch (Exception exception){
                            emitter.onError(exception);
                            emitter.onComplete();
                        }
                        if(documentsSnapshot != null){
                            List<Item> items = new ArrayList<>();
                            for(DocumentSnapshot documentSnapshot : documentsSnapshot.getDocuments()){
                                Item item = documentSnapshot.toObject(Item.class);
                                if(item != null){
                                    items.add(item);
                                }
                            }
                            emitter.onNext(items);
                            emitter.onComplete();
                        } else {
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Updates the information of an item.
     * @param item : the item to update
     * @return the updated item or an error
     */
    public Observable<Item> updateItem(final Item item){
        // set replaces the whole document and creates it if it is absent. Both ownerId and id must
        // be set.
        return Observable.create(emitter -> {
            // prepare operation
            firestore.collection(Node.ITEMS.getKey())
                    .document(item.getOwnerId())
                    .collection(Node.ITEMS.getKey())
                    .document(item.getId())
                    .set(item)
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(item);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        Item errorObj = Item.createErrorObject();
                        emitter.onNext(errorObj);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Restores a backup for a user and generates all items for the user in the backup.
     * All items that where previously stored in the database are deleted.
     * @param user : the user data
     * @param backupItems : the list of items
     * @return true if the restore goes well, a false otherwise
     */
    public Observable<Boolean> restoreBackup(final User user, final List<Item> backupItems){
        return Observable.create(emitter -> {
            // The current items are fetched from the server first. The batch is only built once
            // that list arrives.
            final Observable<List<Item>> itemsDeletionObservable = getAllItemsByUser(user.getId());
            itemsDeletionObservable.subscribe(existingItems -> {
                // The batch commits atomically, so either all writes apply or none do: the user is
                // overwritten, the old items are deleted and the backup is written. Firestore
                // allows at most 500 writes per batch, which covers the user, the deletions and
                // the backup items together.
                WriteBatch batch = firestore.batch();
                // update user data
                DocumentReference userRef = firestore.collection(Node.USERS.getKey())
                        .document(user.getId());
                batch.set(userRef, user);
                // delete all items
                for(Item item : existingItems){
                    // Deletes are queued before the sets. An id present in both lists therefore
                    // ends up with the backup version.
                    DocumentReference ref = firestore.collection(Node.ITEMS.getKey())
                            .document(user.getId())
                            .collection(Node.ITEMS.getKey())
                            .document(item.getId());
                    batch.delete(ref);
                }
                // load backup
                for (Item item : backupItems){
                    // Each backup item is placed under its own ownerId, not under user.getId().
                    // Its id must already be set.
                    DocumentReference ref = firestore.collection(Node.ITEMS.getKey())
                            .document(item.getOwnerId())
                            .collection(Node.ITEMS.getKey())
                            .document(item.getId());
                    batch.set(ref, item);
                }
                // make operations
                batch.commit()
                        .addOnSuccessListener(aVoid -> {
                            emitter.onNext(true);
                            emitter.onComplete();
                        })
                        .addOnFailureListener(e -> {
                            emitter.onNext(false);
                            emitter.onComplete();
                        });
            }, emitter::onError);
        });
    }

    /**
     * Deletes an item from the data base.
     * @param item : the item to delete
     * @return the deleted item or an error
     */
    public Observable<Item> deleteItem(final Item item){
        return Observable.create(emitter -> {
           // Firestore reports success even if the document does not exist, so the item is echoed
           // back in that case as well.
           firestore.collection(Node.ITEMS.getKey())
                   .document(item.getOwnerId())
                   .collection(Node.ITEMS.getKey())
                   .document(item.getId())
                   .delete()
                   .addOnSuccessListener(aVoid -> {
                       emitter.onNext(item);
                       emitter.onComplete();
                   })
                   .addOnFailureListener(e -> {
                       Item error = Item.createErrorObject();
                       emitter.onNext(error);
                       emitter.onComplete();
                   });
        });
    }
}
