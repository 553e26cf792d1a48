/*
 * Manages one Firestore document per physical device in the devices collection, keyed by the value
 * from Tools.getUniqueDeviceId, that links the device to a user id and stamps it with a moment in
 * epoch milliseconds. Each method wraps a single asynchronous Firestore call in an Observable that
 * emits one Device and completes. Failures and empty results are reported as a
 * Device.createErrorObject value rather than through onError, so subscribers must check the
 * emitted object. The lookups read with Source.SERVER, so they go to the backend instead of any
 * local cache.
 */
package com.meltenia.mycampervan.repository;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;
import com.meltenia.mycampervan.MyCamperVanApplication;
import com.meltenia.mycampervan.model.Device;
import com.meltenia.mycampervan.tools.Tools;

import io.reactivex.Observable;

import java.util.Calendar;

/**
 * Repository to access device data.
 */
public class DeviceRepository extends CloudFireStoreBaseRepository {

    /**
     * Adds a device.
     * @param userId : the user id
     * @return the added device
     */
    public Observable<Device> addDevice(final String userId){
        // Nothing happens until someone subscribes; the Firestore callbacks later push the result
        // through this emitter.
        return Observable.create(emitter -> {
            // prepare observable
            Device device = new Device();
            // The document id is this device id, so adding again from the same device overwrites
            // the earlier document and binds it to the new user instead of creating a second
            // document.
            device.setAndroidId(Tools.getUniqueDeviceId(MyCamperVanApplication.getContext()));
            device.setUserId(userId);
            Calendar now = Calendar.getInstance();
            // Current time in epoch milliseconds, which is the field that getDevice orders by.
            device.setMoment(now.getTimeInMillis());
            // make operation
            firestore.collection(Node.DEVICES.getKey()).document(device.androidId).set(device)
                    .addOnSuccessListener(aVoid -> {
                        // Echoes the local object that was written; nothing is read back from the
                        // server.
                        emitter.onNext(device);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        Device error = Device.createErrorObject();
                        emitter.onNext(error);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Gets the current device data.
     * @return the current device
     */
    public Observable<Device> getDevice(){
        return Observable.create(emitter -> {
            // Matches documents whose androidId equals this device's id, ordered by moment
            // ascending, so the match with the earliest stamp comes first.
            firestore.collection(Node.DEVICES.getKey())
                    .orderBy(Node.DEVICE_MOMENT.getKey())
                    .whereEqualTo(
                            Node.DEVICE_ANDROID_ID.getKey(),
                            Tools.getUniqueDeviceId(MyCamperVanApplication.getContext())
                    )
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot documentsSnapshots = null;
                        try {
                            // getResult throws when the query task failed, which leaves the
                            // snapshot null.
                            documentsSnapshots = task.getResult();
                        }catch (Exception exception){
                            Device deviceError = Device.createErrorObject();
                            emitter.onNext(deviceError);
                            emitter.onComplete();
                        }
                        if(documentsSnapshots != null){
                            for(DocumentSnapshot documentSnapshot : documentsSnapshots.getDocuments()){
                                // toObject maps the document fields onto Device; a null result is
                                // turned into an error object.
                                Device device = documentSnapshot.toObject(Device.class);
                                if(device == null){
                                    Device deviceError = Device.createErrorObject();
                                    emitter.onNext(deviceError);
                                }else {
                                    emitter.onNext(device);
                                }
                                // Completing inside the first pass means the subscriber receives
                                // only the first matching device, because the emitter ignores
                                // calls after completion; the error emission after the loop
                                // reaches the subscriber only when the query matched no documents.
                                emitter.onComplete();
                            }
                            // nothing found
                            Device deviceError = Device.createErrorObject();
                            emitter.onNext(deviceError);
                            emitter.onComplete();
                        }else {
                            Device deviceError = Device.createErrorObject();
                            emitter.onNext(deviceError);
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }

    /**
     * Deletes a device.
     * @param device : the device to delete
     * @return the deleted device or an error for any problem
     */
    public Observable<Device> deleteDevice(final Device device){
        // Deletes by the device's androidId, so the argument must carry the id it was stored
        // under; on success the same object is returned unchanged.
        return Observable.create(emitter -> {
            // prepare observable
            firestore.collection(Node.DEVICES.getKey()).document(device.androidId).delete()
                    .addOnSuccessListener(aVoid -> {
                        emitter.onNext(device);
                        emitter.onComplete();
                    })
                    .addOnFailureListener(e -> {
                        Device error = Device.createErrorObject();
                        emitter.onNext(error);
                        emitter.onComplete();
                    });
        });
    }

    /**
     * Gets the first device found for a user.
     * @param userId : the user id for the devices
     * @return the device or an error for any problem
     */
    public Observable<Device> getDeviceByUserId(final String userId){
        return Observable.create(emitter -> {
            // Filters by userId with no explicit ordering, so when a user has several devices,
            // which one arrives first follows Firestore's default order by document id.
            firestore.collection(Node.DEVICES.getKey())
                    .whereEqualTo(Node.DEVICE_USER_ID.getKey(), userId)
                    .get(Source.SERVER)
                    .addOnCompleteListener(task -> {
                        QuerySnapshot documentsSnapshots = null;
                        try {
                            documentsSnapshots = task.getResult();
                        }catch (Exception exception){
                            Device deviceErr = Device.createErrorObject();
                            emitter.onNext(deviceErr);
                            emitter.onComplete();
                        }
                        if(documentsSnapshots != null){
                            for(DocumentSnapshot snapshot : documentsSnapshots.getDocuments()){
                                Device userDevice = snapshot.toObject(Device.class);
                                if(userDevice == null){
                                     Device deviceErr = Device.createErrorObject();
                                     emitter.onNext(deviceErr);
                                }else {
                                    emitter.onNext(userDevice);
                                }
                                // As in getDevice, completing after the first document means one
                                // device is delivered, and an empty result falls through to the
                                // error object below.
                                emitter.onComplete();
                            }
                            Device deviceErr = Device.createErrorObject();
                            emitter.onNext(deviceErr);
                            emitter.onComplete();
                        }else {
                            Device deviceErr = Device.createErrorObject();
                            emitter.onNext(deviceErr);
                            emitter.onComplete();
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace);
        });
    }
}
