/*
 * Runs MainActivity's menu dialogs end to end under Robolectric. menu() taps a popup entry and
 * returns the newest dialog; the tests then press its buttons and check results in the snackbar,
 * the item and user repositories, and Firebase Storage. Data is put in place through the
 * repositories before the activity starts. Each repository call returns an observable that the
 * helpers subscribe to, then idle the looper until a value arrives. Backups live under backup/
 * plus the user's code, and the restore test makes one for a second user with the backup service
 * and imports it into the first.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.io.CharStreams;
import com.google.firebase.storage.FirebaseStorage;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.dialogs.CreateBackupDialog;
import com.meltenia.mycampervan.dialogs.InfoDialog;
import com.meltenia.mycampervan.dialogs.RestoreDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Backup;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BackupService;
import com.meltenia.mycampervan.tools.SharingPreferents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The main menu's dialogs: backup code, restore from a code, and the info links. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    /**
     * Set by each test once its data is in place; menu and snackbarSays read it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetPreferents();
        // Preferences are reset and the info-dialog counter moved past the first start, so the
        // weight-control info of a first start does not show.
        SharingPreferents.getInstance(AppTestSupport.app()).setCounterInfoDialog(1);
    }

    /** Opens the main menu and taps its entry: 0 backup, 1 restore, 2 settings, 3 info. */
    private Dialog menu(int entry) {
        main.findViewById(R.id.activity_main_menu).performClick();
        // The menu is a popup window whose content view's children are the entries in order, so
        // the index picks the entry.
        ViewGroup items = (ViewGroup) shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView();
        items.getChildAt(entry).performClick();
        // Idles so that work posted by the click has run before the latest dialog is read.
        AppTestSupport.idleUntil(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    private boolean snackbarSays(String message) {
        // Polls the decor view for the snackbar's text view. It is null until a snackbar shows,
        // and the text must match exactly.
        return AppTestSupport.idleUntil(() -> {
            TextView text = main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
            return text != null && message.equals(text.getText().toString());
        });
    }

    private static Item addItem(User owner, String list, String description) {
        // Makes a level-0 item for the owner in the given list number, saves it, and waits until
        // the repository emits the saved item, which is returned.
        Item item = Item.createItemLevel0(owner, list, 0);
        item.setDescription(description);
        Item[] saved = new Item[1];
        Get.itemRepository().addItem(item).subscribe(i -> saved[0] = i);
        AppTestSupport.idleUntil(() -> saved[0] != null);
        return saved[0];
    }

    private static List<Item> itemsOf(User user) {
        List<List<Item>> found = new ArrayList<>();
        Get.itemRepository().getAllItemsByUser(user.getId()).subscribe(found::add);
        // Only the first emitted list is returned.
        AppTestSupport.idleUntil(() -> !found.isEmpty());
        return found.get(0);
    }

    private static User storedUser(String id) {
        User[] found = new User[1];
        Get.userRepository().getUser(id).subscribe(u -> found[0] = u);
        AppTestSupport.idleUntil(() -> found[0] != null);
        return found[0];
    }

    @Test
    public void backupDialogStoresTheUsersListsUnderItsCodeAndSharesIt() throws Exception {
        User user = AppTestSupport.newUser();
        addItem(user, "4", "spare wheel");
        addItem(user, "6", "towels");
        main = AppTestSupport.startMain(user).get();

        CreateBackupDialog dialog = (CreateBackupDialog) menu(0);
        // The dialog shows the user's backup code.
        assertEquals(user.getBackup(), ((TextView) dialog.findViewById(R.id.dialog_backup_code)).getText().toString());
        // Success shows as the backup_done snackbar and the dialog closing.
        dialog.findViewById(R.id.dialog_backup_button_update_backup).performClick();
        assertTrue(snackbarSays(main.getString(R.string.backup_done)));
        assertFalse(dialog.isShowing());

        // Reads back the object at backup/ plus the code and parses it with ListTools.mapper. The
        // descriptions are sorted because the order of items in the backup is not asserted.
        InputStreamReader stored = new InputStreamReader(FirebaseStorage.getInstance().getReference()
                .child("backup/" + user.getBackup()).getStream().getResult().getStream());
        Backup backup = ListTools.mapper.readValue(CharStreams.toString(stored), Backup.class);
        List<String> descriptions = new ArrayList<>();
        for (Item item : backup.getItems()) {
            descriptions.add(item.getDescription());
        }
        descriptions.sort(null);
        assertEquals(List.of("spare wheel", "towels"), descriptions);
        assertEquals(user.getAlias(), backup.getAlias());
        // Totals are compared in their string form, through totalListToString.
        assertEquals(user.getTotal(), ListTools.totalListToString(backup.getPayloadTotals()));

        // Share the code: the sharing dialog, then "other apps" gets a message with the code.
        dialog = (CreateBackupDialog) menu(0);
        dialog.findViewById(R.id.dialog_backup_sharing_code).performClick();
        AppTestSupport.idleUntil(() -> true);
        RecyclerView providers = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_friends_list);
        // The second row of the providers list sends to other apps. Its click starts a chooser
        // wrapping an ACTION_SEND whose text ends with the code.
        providers.getChildAt(1).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(user.getBackup()));
    }

    /** Another user's backup, made by the app's backup service. */
    private static User otherUserWithBackup() {
        User other = AppTestSupport.newUser();
        // The other user gets a distinct alias and a total weight of 12.5 in the entry at index 2
        // of its totals. After a restore, the target's alias, totals and shown weight can then
        // only come from this backup.
        other.setAlias("0-0-2-0-0-0-0-0-0-0-0-0");
        List<PayloadTotal> totals = ListTools.stringToTotalList(other.getTotal());
        totals.get(2).setTotalWeight("12.5");
        other.setTotal(ListTools.totalListToString(totals));
        addItem(other, "2", "sleeping bag");
        boolean[] done = new boolean[1];
        // createBackup reports through callbacks, and only doneBackup is tracked. The assertion
        // fails if it is not called while idling.
        Get.backupService().createBackup(other, new BackupService.CreateBackupCallback() {
            @Override public void creationProgress(int progress) { }
            @Override public void doneBackup() { done[0] = true; }
            @Override public void errorBackup() { }
        });
        assertTrue(AppTestSupport.idleUntil(() -> done[0]));
        return other;
    }

    @Test
    public void restoreTakesOnlyAValidCodeThenReplacesListsAliasAndTotals() {
        User other = otherUserWithBackup();
        User user = AppTestSupport.newUser();
        addItem(user, "5", "old item");
        main = AppTestSupport.startMain(user).get();
        // Before the restore the shown weight is 0.0.
        assertEquals("0.0", ((TextView) main.findViewById(R.id.activity_main_weight_number)).getText().toString());

        RestoreDialog dialog = (RestoreDialog) menu(1);
        EditText code = dialog.findViewById(R.id.dialog_import_edit_text_code);
        TextView importButton = dialog.findViewById(R.id.dialog_import_button_import_backup);
        // The import button stays disabled until the field holds a valid code.
        assertFalse(importButton.isEnabled());
        String valid = other.getBackup();
        // The wrong codes tried are: one character short, one extra 1, the first character
        // replaced by A, the 11th replaced by 7, the first 19 characters followed by X, and the
        // user's own code. Each must keep the button disabled.
        String[] invalid = {valid.substring(1), valid + "1", "A" + valid.substring(1),
                valid.substring(0, 10) + "7" + valid.substring(11), valid.substring(0, 19) + "X", user.getBackup()};
        for (String wrong : invalid) {
            code.setText(wrong);
            assertFalse(wrong, importButton.isEnabled());
        }
        // The lower-cased valid code enables it, so case does not matter.
        code.setText(valid.toLowerCase());
        assertTrue(importButton.isEnabled());

        importButton.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // A confirmation alert comes first, and its positive button starts the import.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(snackbarSays("Restore Successfull"));
        assertFalse(dialog.isShowing());
        // The shown weight is now the other user's 12.5.
        assertEquals("12.5", ((TextView) main.findViewById(R.id.activity_main_weight_number)).getText().toString());

        // The old item is gone, and the other user's item is now owned by this user. Alias and
        // totals come from the backup, but the user keeps its own backup code.
        List<Item> items = itemsOf(user);
        assertEquals(1, items.size());
        assertEquals("sleeping bag", items.get(0).getDescription());
        assertEquals(user.getId(), items.get(0).getOwnerId());
        User stored = storedUser(user.getId());
        assertEquals(other.getAlias(), stored.getAlias());
        assertEquals(other.getTotal(), stored.getTotal());
        assertEquals(user.getBackup(), stored.getBackup());
    }

    @Test
    public void restoreOfAnUnknownCodeSaysNotFound() {
        User user = AppTestSupport.newUser();
        main = AppTestSupport.startMain(user).get();
        RestoreDialog dialog = (RestoreDialog) menu(1);
        // Keeps the first four characters of a freshly generated code and appends sixteen fixed
        // ones. The dialog lets this code through to the import, but no stored backup has it.
        String unknown = Get.backupService().generateBackupCode().substring(0, 4) + "QQQQQQQQQQQQ9999";
        ((EditText) dialog.findViewById(R.id.dialog_import_edit_text_code)).setText(unknown);
        dialog.findViewById(R.id.dialog_import_button_import_backup).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(snackbarSays("Backup code not found"));
    }

    @Test
    public void infoDialogEntriesOpenTheirWebLinks() {
        main = AppTestSupport.startMain(AppTestSupport.newUser()).get();
        InfoDialog info = (InfoDialog) menu(3);
        int[] entries = {R.id.dialog_credits_flaticon_author_freepik,
                R.id.dialog_credits_flaticon_author_smashicons, R.id.dialog_credits_info_priv};
        String[] links = {"https://www.flaticon.com/authors/freepik",
                "https://www.flaticon.com/authors/smashicons", "http://www.privacy.example/legal_info.html"};
        // Each entry must start an ACTION_VIEW with its link. The data string is trimmed before
        // comparing, so whitespace around the stored link does not count.
        for (int i = 0; i < entries.length; i++) {
            info.findViewById(entries[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString().trim());
        }
    }
}
