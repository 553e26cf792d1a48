/*
 * Drives BackupService end to end under Robolectric. Tests build users that each get a fresh code,
 * add items through the item service, then create or restore a backup and check both the Storage
 * object and the Firestore documents. Callbacks and observables complete on the main looper, so
 * every wait goes through AppTestSupport.idleUntil. Each test uses its own user ids, so tests
 * never read each other's documents.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.CharStreams;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Backup;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.repository.ItemRepository;
import com.meltenia.mycampervan.service.BackupService;
import com.meltenia.mycampervan.service.BaseService;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/** The service rules of jobs 6 and 7: backup under backup/<code>, restore, code validity. */
@RunWith(RobolectricTestRunner.class)
public class BackupServiceTest {

    /**
     * Taken from Get for each test instance; user() also uses it to give every test user its own
     * backup code.
     */
    private final BackupService service = Get.backupService();

    /** What a backup or restore callback reported: "done", or the error code. */
    private static class Outcome implements BackupService.CreateBackupCallback, BackupService.RestoreBackupCallback {
        /**
         * compareAndSet keeps only the first report, so a later done or error call cannot
         * overwrite the outcome the test checks.
         */
        final AtomicReference<String> value = new AtomicReference<>();

        /**
         * Progress is not checked; only the final report counts.
         */
        public void creationProgress(int progress) {
        }

        public void doneBackup() {
            value.compareAndSet(null, "done");
        }

        public void errorBackup() {
            value.compareAndSet(null, "error");
        }

        public void doneRestore() {
            value.compareAndSet(null, "done");
        }

        public void errorRestore(int errorCode) {
            value.compareAndSet(null, "error " + errorCode);
        }

        /**
         * Returns null if no callback arrived within idleUntil's 20 s, which then fails the
         * assertEquals that follows.
         */
        String await() {
            AppTestSupport.idleUntil(() -> value.get() != null);
            return value.get();
        }
    }

    /**
     * Builds a user that is not saved anywhere. The total list comes from ListTools with entry 1's
     * weight set, then turns back into the string a backup must copy.
     */
    private User user(String id, String alias, String firstWeight) {
        List<PayloadTotal> totals = ListTools.createNewTotalList();
        totals.get(1).setTotalWeight(firstWeight);
        return User.UserBuilder.anUser().withId(id).withAlias(alias)
                .withTotal(ListTools.totalListToString(totals)).withBackup(service.generateBackupCode()).build();
    }

    /**
     * Waits until onResult gives a non-null result. onError is ignored, so a failed add only costs
     * the 20 s wait and the test goes on.
     */
    private static void addItem(User owner, String list, String description) {
        Item item = Item.createItemLevel0(owner, list, 1);
        item.setDescription(description);
        AtomicReference<Object> added = new AtomicReference<>();
        Get.itemService().addItem(item, new BaseService.FirebaseCallbackResult() {
            public void onResult(int requestType, Object result) {
                added.set(result);
            }

            public void onError(ErrorController.ErrorType errorType) {
            }
        });
        AppTestSupport.idleUntil(() -> added.get() != null);
    }

    /**
     * Each stored item becomes "ownerId:description", so the checks see both which items exist and
     * whose id they carry. Being a set, it loses order and duplicates.
     */
    private static Set<String> storedDescriptions(String ownerId) {
        return FirebaseFirestore.getInstance().collection("items").document(ownerId).collection("items")
                .get().getResult().getDocuments().stream()
                .map(d -> d.getData().get("ownerId") + ":" + d.getData().get("description"))
                .collect(Collectors.toSet());
    }

    /**
     * Reads the Storage object at backup/<code> as text; gives null if it could not be read before
     * the deadline.
     */
    private static String storedBackup(String code) {
        AtomicReference<String> json = new AtomicReference<>();
        FirebaseStorage.getInstance().getReference().child("backup/" + code).getStream()
                .addOnSuccessListener(s -> json.set(read(s.getStream())));
        AppTestSupport.idleUntil(() -> json.get() != null);
        return json.get();
    }

    private static String read(java.io.InputStream in) {
        try {
            // An IOException becomes an AssertionError, so the test fails instead of going on with
            // no text.
            return CharStreams.toString(new InputStreamReader(in));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The source has two items, in lists 1 and 5, and a 12.5 weight. The target starts with
     * another alias, a 1.0 weight and an old item, so every copied field shows a visible change.
     */
    @Test
    public void backupIsStoredUnderItsCodeAndRestoreReplacesAnotherUsersItemsAliasAndTotals() throws Exception {
        User source = user("backup-source", "1-0-2-0-0-0-0-0-0-0-0-0", "12.5");
        addItem(source, "1", "tent");
        addItem(source, "5", "stove");
        Outcome created = new Outcome();
        service.createBackup(source, created);
        assertEquals("done", created.await());

        // Jackson parses the stored JSON back into a Backup; its alias, totals string and item
        // descriptions must match the source.
        Backup backup = new ObjectMapper().readValue(storedBackup(source.getBackup()), Backup.class);
        assertEquals(source.getAlias(), backup.getAlias());
        assertEquals(source.getTotal(), ListTools.totalListToString(backup.getPayloadTotals()));
        assertEquals(Set.of("tent", "stove"),
                backup.getItems().stream().map(Item::getDescription).collect(Collectors.toSet()));

        User target = user("backup-target", "0-0-0-0-0-0-0-0-0-0-0-0", "1.0");
        // The target's user document is written before the restore, so the later read of
        // users/backup-target shows what the restore changed.
        Get.userRepository().updateUser(target).subscribe();
        addItem(target, "2", "old boots");
        Outcome restored = new Outcome();
        // The restore updates the target object in place as well as its documents, and the
        // assertions below check both.
        service.restoreBackup(source.getBackup(), target, restored);
        assertEquals("done", restored.await());

        assertEquals(source.getAlias(), target.getAlias());
        assertEquals(source.getTotal(), target.getTotal());
        Map<String, Object> saved = FirebaseFirestore.getInstance().collection("users").document("backup-target")
                .get().getResult().getData();
        assertEquals(source.getAlias(), saved.get("alias"));
        assertEquals(source.getTotal(), saved.get("total"));
        // "old boots" is gone and the copies now carry the target's id, while the source's own
        // items stay as they were.
        assertEquals(Set.of("backup-target:stove", "backup-target:tent"), storedDescriptions("backup-target"));
        assertEquals(Set.of("backup-source:stove", "backup-source:tent"), storedDescriptions("backup-source"));
    }

    /**
     * An empty item list is still a valid backup. The restore removes the target's old item,
     * reports done and writes the source alias into the target's user document, which this test
     * never saved itself.
     */
    @Test
    public void restoringABackupWithNoItemsEmptiesTheTargetAndIsDone() {
        User source = user("backup-empty-source", "2-2-2-2-2-2-2-2-2-2-2-2", "0.0");
        Outcome created = new Outcome();
        service.createBackup(source, created);
        assertEquals("done", created.await());

        User target = user("backup-empty-target", "0-0-0-0-0-0-0-0-0-0-0-0", "1.0");
        addItem(target, "2", "old boots");
        Outcome restored = new Outcome();
        service.restoreBackup(source.getBackup(), target, restored);
        assertEquals("done", restored.await());
        assertEquals(Set.of(), storedDescriptions("backup-empty-target"));
        assertEquals(source.getAlias(), FirebaseFirestore.getInstance().collection("users")
                .document("backup-empty-target").get().getResult().getData().get("alias"));
    }

    /**
     * Only the item read is replaced, with one that fails, to show that restoreBackup passes that
     * error on instead of reporting success.
     */
    @Test
    public void aFailedReadOfTheOldItemsEndsTheRestoreWithAnError() {
        ItemRepository offline = new ItemRepository() {
            @Override
            public Observable<List<Item>> getAllItemsByUser(String userId) {
                return Observable.error(new IllegalStateException("Failed to get documents from server"));
            }
        };
        // test() subscribes at once. With the empty list, no items would be written even if the
        // read succeeded.
        TestObserver<Boolean> restore = offline.restoreBackup(user("backup-offline", "0", "1.0"), List.of()).test();
        AppTestSupport.idleUntil(() -> restore.errorCount() > 0);
        restore.assertError(IllegalStateException.class);
    }

    /**
     * "0000NOSUCHBACKUP0000" has the valid shape of 4 digits, 12 letters and 4 digits, so the
     * restore reaches the lookup and fails with not found rather than on format. The user's alias
     * stays as it was.
     */
    @Test
    public void restoringAnUnknownCodeReportsNotFoundAndChangesNothing() {
        User user = user("backup-unknown-code", "0-0-0-0-0-0-0-0-0-0-0-0", "1.0");
        String alias = user.getAlias();
        Outcome restored = new Outcome();
        service.restoreBackup("0000NOSUCHBACKUP0000", user, restored);
        assertEquals("error " + BackupService.ERROR_CODE_NOT_FOUND, restored.await());
        assertEquals(alias, user.getAlias());
    }

    @Test
    public void validCodesAreTwentyCharactersOfDigitsLettersDigitsAndNotTheUsersOwn() {
        User user = user("backup-validity", "0", "1.0");
        String generated = service.generateBackupCode();
        // The generated code is shown as the failure message when it does not match.
        assertTrue(generated, generated.matches("[0-9]{4}[A-Z]{12}[0-9]{4}"));
        assertTrue(service.isValidCode(user, generated));
        // The user's own code is refused, in lower case too, so that comparison ignores case.
        assertFalse(service.isValidCode(user, user.getBackup()));
        assertFalse(service.isValidCode(user, user.getBackup().toLowerCase()));

        // Lower-case letters pass. The cases after it each break one rule: 19 and 21 characters, a
        // letter among the first digits, a digit among the letters, a letter among the last
        // digits, and null.
        assertTrue(service.isValidCode(user, "1234abcdefghijkl5678"));
        assertFalse(service.isValidCode(user, "1234ABCDEFGHIJKL567"));
        assertFalse(service.isValidCode(user, "1234ABCDEFGHIJKL56789"));
        assertFalse(service.isValidCode(user, "12X4ABCDEFGHIJKL5678"));
        assertFalse(service.isValidCode(user, "1234ABCDEF9HIJKL5678"));
        assertFalse(service.isValidCode(user, "1234ABCDEFGHIJKL56X8"));
        assertFalse(service.isValidCode(user, null));
    }
}
