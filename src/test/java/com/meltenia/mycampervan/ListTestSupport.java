package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** A user with its lists, a ListActivity on one of them, and what the store holds for it. */
final class ListTestSupport {

    static final String ROOT = "r_00_t";
    static final String NONE = "*#*";

    private ListTestSupport() {
    }

    /** A new user made as the launcher makes it (alias and totals from ListTools), list 1 set to code. */
    static User newUser(int code) {
        User user = User.createDefaultNewUser();
        List<String> options = new ArrayList<>(ListTools.splitOptionsList(user.getAlias()));
        options.set(1, String.valueOf(code));
        user.setAlias(ListTools.optionsListToString(options));
        Get.userRepository().addUser(user).subscribe();
        return user;
    }

    /** Saves an item of list 1 through the app's repository (which gives it its id at once). */
    static Item seed(User user, String type, int order, String parent, String description) {
        Item item = Item.createItemLevel0(user, "1", order);
        item.setType(type);
        item.setParent(parent);
        item.setDescription(description);
        Get.itemRepository().addItem(item).subscribe();
        return item;
    }

    /** Saves new stock, weight and quantity for a seeded item. */
    static Item with(Item item, String stock, String weight, String quantity) {
        item.setStock(stock);
        item.setWeight(weight);
        item.setQuantity(quantity);
        Get.itemRepository().updateItem(item).subscribe();
        return item;
    }

    /** Starts ListActivity with the extras MainActivity gives it and waits until its rows are drawn. */
    static ListActivity open(User user, String list) {
        Intent intent = new Intent(AppTestSupport.app(), ListActivity.class)
                .putExtra("list", list)
                .putExtra("myUser", user)
                .putExtra("app", ApplicationSettings.createDefaultSettings());
        ListActivity activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        RecyclerView recycler = recycler(activity);
        AppTestSupport.idleUntil(() -> recycler.getAdapter() != null && recycler.getChildCount() > 0
                && !recycler.isLayoutRequested());
        return activity;
    }

    static RecyclerView recycler(ListActivity activity) {
        return activity.findViewById(R.id.activity_list_recycler);
    }

    /** A view of the row at a position, once the pending changes are laid out. */
    static <T extends View> T row(ListActivity activity, int position, int viewId) {
        RecyclerView recycler = recycler(activity);
        AppTestSupport.idleUntil(() -> !recycler.hasPendingAdapterUpdates() && !recycler.isLayoutRequested()
                && recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    static void tap(ListActivity activity, int position, int viewId) {
        row(activity, position, viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's context menu and taps one of its entries. */
    static void contextMenu(ListActivity activity, int position, int entry) {
        tap(activity, position, R.id.item_card_context_menu_container);
        tapPopupEntry(entry);
    }

    /** Opens the list menu and taps one of its entries. */
    static void listMenu(ListActivity activity, int entry) {
        activity.findViewById(R.id.activity_list_button_menu).performClick();
        tapPopupEntry(entry);
    }

    /** Taps the entry at index in the popup menu shown last. */
    static void tapPopupEntry(int index) {
        ViewGroup menu = (ViewGroup) shadowOf(AppTestSupport.app()).getLatestPopupWindow().getContentView();
        menu.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button of the alert dialog shown last (BUTTON_POSITIVE enables, BUTTON_NEGATIVE disables). */
    static View alertButton(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    static void pressAlert(int which) {
        alertButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int ENABLE = DialogInterface.BUTTON_POSITIVE;
    static final int DISABLE = DialogInterface.BUTTON_NEGATIVE;

    /** The items of list 1 as the store holds them, by order. */
    static List<Item> stored(User user) {
        List<Item> items = new ArrayList<>();
        for (DocumentSnapshot doc : FirebaseFirestore.getInstance().collection("items")
                .document(user.getId()).collection("items").whereEqualTo("list", "1").get()
                .getResult().getDocuments()) {
            items.add(doc.toObject(Item.class));
        }
        items.sort(Comparator.comparing(i -> Integer.valueOf(i.getOrder())));
        return items;
    }

    /** The stored items of list 1 as "type:order:description" lines. */
    static String storedShape(User user) {
        StringBuilder sb = new StringBuilder();
        for (Item i : stored(user)) {
            sb.append(i.getType()).append(':').append(i.getOrder()).append(':')
                    .append(i.getDescription()).append('\n');
        }
        return sb.toString();
    }

    /** Waits for the background saves, then compares the stored list 1 with the expected lines. */
    static void assertStored(User user, String... lines) {
        String expected = String.join("\n", lines) + "\n";
        AppTestSupport.idleUntil(() -> expected.equals(storedShape(user)));
        assertEquals(expected, storedShape(user));
    }

    static User storedUser(User user) {
        return FirebaseFirestore.getInstance().collection("users").document(user.getId()).get()
                .getResult().toObject(User.class);
    }

    /** The text of the Snackbar the activity shows; waits until it has gone again. */
    static String message(ListActivity activity) {
        View decor = activity.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> snackbarText(decor) != null);
        TextView text = snackbarText(decor);
        AppTestSupport.idleUntil(() -> snackbarText(decor) == null);
        return text == null ? null : text.getText().toString();
    }

    private static TextView snackbarText(View view) {
        if (view.getId() == R.id.snackbar_text) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = snackbarText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
