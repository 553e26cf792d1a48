/*
 * Calls the public device, user, meta-info and item operations reached through Get and checks what
 * lands in Firestore. Observables are read with await and service callbacks with Answer. Both wait
 * on the main looper through AppTestSupport.idleUntil. Each test uses its own document ids.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Device;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.MetaInfo;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.repository.MetaInfoRepository;
import com.meltenia.mycampervan.service.BaseService;
import com.meltenia.mycampervan.service.ItemService;
import com.meltenia.mycampervan.service.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Job 20: the data layer's other public calls, through Get down to the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /** The first value the observable gives once the main looper has delivered it. */
    private static <T> T await(Observable<T> observable) {
        AtomicReference<T> value = new AtomicReference<>();
        // compareAndSet keeps only the first value, and later emissions are ignored.
        observable.subscribe(v -> value.compareAndSet(null, v));
        // Returns null if nothing arrived within 20 s.
        AppTestSupport.idleUntil(() -> value.get() != null);
        return value.get();
    }

    /** A service callback that keeps what it was given. */
    private static class Answer implements BaseService.FirebaseCallbackResult {
        /**
         * The callbacks write these fields and await reads them after polling; type stays 0 until
         * onResult runs.
         */
        int type;
        Object result;
        ErrorController.ErrorType error;

        @Override
        public void onResult(int requestType, Object result) {
            this.type = requestType;
            this.result = result;
        }

        @Override
        public void onError(ErrorController.ErrorType errorType) {
            error = errorType;
        }

        /**
         * Waits for either answer, then fails the test on an error or an unexpected request type,
         * and casts the result to whatever type the caller asks for. A wrong type shows up as a
         * ClassCastException where the value is used.
         */
        @SuppressWarnings("unchecked")
        <T> T await(int expectedType) {
            AppTestSupport.idleUntil(() -> result != null || error != null);
            assertNull(error);
            assertEquals(expectedType, type);
            return (T) result;
        }
    }

    /**
     * Points at metainfos/<id>, where updateMetaInfo writes.
     */
    private static DocumentReference metaInfo(String id) {
        return FirebaseFirestore.getInstance().collection("metainfos").document(id);
    }

    /**
     * getLong gives null for a missing field, so the (long) casts in the checks would throw on an
     * absent field.
     */
    private static Long stored(String id, String field) {
        return metaInfo(id).get().getResult().getLong(field);
    }

    @Test
    public void devicesAndUsersAreFoundListedAndDeleted() {
        // The host's android id is data-device, so adding a user stores a device with that id
        // linked to the new user.
        AppTestSupport.setUpHost("data-device", true);
        Answer added = new Answer();
        Get.userService().addUser(User.createDefaultNewUser(), added);
        User user = added.await(UserService.UserRequestType.REQUEST_ADD_USER.getRequestType());

        Device device = await(Get.deviceRepository().getDevice());
        assertEquals(user.getId(), device.getUserId());
        assertEquals("data-device", await(Get.deviceRepository().getDeviceByUserId(user.getId())).getAndroidId());
        // An unknown user id gives the error device as a value, not as an Observable error.
        assertTrue(await(Get.deviceRepository().getDeviceByUserId("data-nobody")).equalsErrorDevice());

        Answer mine = new Answer();
        Get.userService().getMyUser(user.getId(), mine);
        assertEquals(user.getBackup(),
                mine.<User>await(UserService.UserRequestType.REQUEST_GET_MY_USER.getRequestType()).getBackup());
        Answer all = new Answer();
        Get.userService().getAllUsers(all);
        List<User> users = all.await(UserService.UserRequestType.REQUEST_GET_ALL_USER.getRequestType());
        assertTrue(users.stream().anyMatch(u -> u.getId().equals(user.getId())));

        // deleteDevice returns the removed device, and getDevice then falls back to the error
        // device.
        assertEquals("data-device", await(Get.deviceRepository().deleteDevice(device)).getAndroidId());
        assertTrue(await(Get.deviceRepository().getDevice()).equalsErrorDevice());
        // deleteUser takes no callback, so the test polls the users document until it is gone.
        Get.userService().deleteUser(user);
        AppTestSupport.idleUntil(() -> !FirebaseFirestore.getInstance().collection("users")
                .document(user.getId()).get().getResult().exists());
        Answer gone = new Answer();
        // A missing user comes back through onResult as the error user; an onError call would fail
        // Answer.await.
        Get.userService().getMyUser(user.getId(), gone);
        assertTrue(gone.<User>await(UserService.UserRequestType.REQUEST_GET_MY_USER.getRequestType()).equalsErrorUser());
    }

    @Test
    public void metaInfoCountersStartAtOneAndAmountsStopAtZero() {
        // updateMetaInfo takes no callback, so the test polls until the document exists; it is
        // then listed with app version 1.1.2.
        Get.metaInfoService().updateMetaInfo("data-meta");
        AppTestSupport.idleUntil(() -> metaInfo("data-meta").get().getResult().exists());
        List<MetaInfo> all = await(Get.metaInfoRepository().getAllMetainfos());
        assertTrue(all.stream().anyMatch(m -> m.getId().equals("data-meta") && m.getVersionApp().equals("1.1.2")));

        MetaInfoRepository repository = Get.metaInfoRepository();
        // payments goes up by one per call, first to 1 and then to 2.
        assertTrue(await(repository.increasePayment("data-meta")));
        assertEquals(1L, (long) stored("data-meta", "payments"));
        assertTrue(await(repository.increasePayment("data-meta")));
        assertEquals(2L, (long) stored("data-meta", "payments"));
        assertTrue(await(repository.increasePaidGuilars("data-meta", 100)));
        assertTrue(await(repository.increasePaidGuilars("data-meta", 30)));
        assertEquals(130L, (long) stored("data-meta", "paidGuilars"));
        // 130 - 150 would be -20, but the stored amount stops at 0.
        assertTrue(await(repository.increasePaidGuilars("data-meta", -150)));
        assertEquals(0L, (long) stored("data-meta", "paidGuilars"));
        // For an id with no document, the increase returns false and creates nothing.
        assertFalse(await(repository.increasePayment("data-meta-missing")));
        assertFalse(metaInfo("data-meta-missing").get().getResult().exists());
    }

    @Test
    public void transactionalUpdatesTouchOnlyExistingFieldsAndAmountsStopAtZero() {
        Get.metaInfoService().updateMetaInfo("data-transaction");
        AppTestSupport.idleUntil(() -> metaInfo("data-transaction").get().getResult().exists());
        DocumentReference ref = metaInfo("data-transaction");
        MetaInfoRepository repository = Get.metaInfoRepository();

        // Only a field the document already has gets changed. versionApp exists, but payments does
        // not, so that update returns false and the key stays missing.
        assertTrue(await(repository.updateFieldTransactional(ref, "versionApp", "2.0.0")));
        assertEquals("2.0.0", ref.get().getResult().getData().get("versionApp"));
        assertFalse(await(repository.updateFieldTransactional(ref, "payments", 9L)));
        assertFalse(ref.get().getResult().getData().containsKey("payments"));

        long moment = stored("data-transaction", "lastMoment");
        // lastMoment moves by a delta: adding 5 gives moment + 5, and then adding -moment - 100
        // would give -95, so 0 is stored.
        assertTrue(await(repository.amountLongFieldTransactional(ref, "lastMoment", 5L)));
        assertEquals(moment + 5, (long) stored("data-transaction", "lastMoment"));
        assertTrue(await(repository.amountLongFieldTransactional(ref, "lastMoment", -moment - 100)));
        assertEquals(0L, (long) stored("data-transaction", "lastMoment"));
        // A missing field and a missing document both give false.
        assertFalse(await(repository.amountLongFieldTransactional(ref, "payments", 5L)));
        assertFalse(await(repository.amountLongFieldTransactional(metaInfo("data-none"), "payments", 5L)));
    }

    @Test
    public void deletingAnItemReportsTheItemAndRemovesIt() {
        // The owner needs only an id; the item is stored under items/<ownerId>/items/<itemId>.
        User owner = User.UserBuilder.anUser().withId("data-item-owner").build();
        Answer added = new Answer();
        Get.itemService().addItem(Item.createItemLevel0(owner, "4", 1), added);
        Item item = added.await(ItemService.ItemRequestType.REQUEST_ADD_ITEM.getRequestType());
        assertTrue(FirebaseFirestore.getInstance().collection("items").document(owner.getId())
                .collection("items").document(item.getId()).get().getResult().exists());

        Answer deleted = new Answer();
        Get.itemService().deleteItem(item, deleted);
        // The delete answers with the deleted item, whose id must match, and list 4 is empty
        // afterwards.
        Item result = deleted.await(ItemService.ItemRequestType.REQUEST_DELETE_ITEM.getRequestType());
        assertEquals(item.getId(), result.getId());
        Answer left = new Answer();
        Get.itemService().getItemsByListType(owner, "4", left);
        assertTrue(left.<List<Item>>await(ItemService.ItemRequestType.REQUEST_GET_ITEMS.getRequestType()).isEmpty());
    }
}
