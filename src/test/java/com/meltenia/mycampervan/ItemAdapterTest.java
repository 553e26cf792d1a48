/*
 * Robolectric tests drive ListActivity's rows through taps and context-menu entries, then check
 * list 1 in the store as type:order:description lines, the Snackbar text or the adapter's items.
 * The two timing checks replace RxJava's computation scheduler with a TestScheduler, so the
 * description debounce moves only when the test advances it. realClock puts the default scheduler
 * back after every test. The last test calls the adapter's onResult directly with an item that no
 * row holds.
 */
package com.meltenia.mycampervan;

import static com.meltenia.mycampervan.ListTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.adapter.ItemAdapter;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.ItemService;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** The rows of a list: adding and editing items, sub-lists and deleting, as ItemAdapter handles them. */
@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @After
    public void realClock() {
        // Null restores RxJava's default computation scheduler, so a TestScheduler installed by
        // one test cannot hold back later tests' debounced saves.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void theAddRowBecomesAnItemAndTypedTextIsSavedAfterQuiet() {
        TestScheduler clock = new TestScheduler();
        // From here every request for the computation scheduler returns clock, so a debounced save
        // fires only when the test advances clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        User user = newUser(C.COMB_NONE);
        ListActivity activity = open(user, "1");

        // Tapping the add row turns it into an item (type 3, order 0) and stores a fresh add row
        // after it at order 1.
        tap(activity, 0, R.id.item_card_add_level_0);
        assertStored(user, "3:0:", "1:1:");
        assertTrue(row(activity, 1, R.id.item_card_add_level_0).isShown());

        EditText description = row(activity, 0, R.id.item_card_edit_description);
        description.setText("Wat");
        // Only 500 ms pass before the next edit, so "Wat" is dropped and the 800 ms wait starts
        // again from "Water".
        clock.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        description.setText("Water");
        clock.advanceTimeBy(799, TimeUnit.MILLISECONDS);
        // Gives any save already emitted a real 300 ms to reach the store, so the unchanged shape
        // shows that nothing was emitted, not that a save was slow.
        settle();
        assertEquals("3:0:\n1:1:\n", storedShape(user));
        // 799 + 1 ms completes 800 ms of quiet after "Water", and only that text is stored.
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertStored(user, "3:0:Water", "1:1:");

        // An emptied field reaches the item only through Done.
        Item item = ((ItemAdapter) recycler(activity).getAdapter()).getItems().get(0);
        description.setText("");
        assertEquals("Water", item.getDescription());
        description.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", item.getDescription());
    }

    @Test
    public void subListsGetAddRowsAndSubItemsThatMoveOnlyInsideTheirGroup() {
        User user = newUser(C.COMB_NONE);
        // Bag is a type-4 parent holding Socks and Shirt (type 5) and its own add row (type 2).
        // Jacket is a plain type-3 item, and the type-1 row is the list's add row.
        Item bag = seed(user, "4", 0, ROOT, "Bag");
        seed(user, "5", 1, bag.getId(), "Socks");
        seed(user, "5", 2, bag.getId(), "Shirt");
        seed(user, "2", 3, bag.getId(), "");
        Item jacket = seed(user, "3", 4, NONE, "Jacket");
        seed(user, "1", 5, NONE, "");
        ListActivity activity = open(user, "1");

        // Tapping the group's add row at position 3 inserts a sub-item at order 3, and the add row
        // and every later row move down one order.
        tap(activity, 3, R.id.item_card_add_level_1);
        assertStored(user, "4:0:Bag", "5:1:Socks", "5:2:Shirt", "5:3:", "2:4:", "3:5:Jacket", "1:6:");
        // The new sub-item's parent is Bag's id, so it belongs to that group.
        assertEquals(bag.getId(), stored(user).get(4).getParent());

        // On a sub-item row, entry 0 moves it up and entry 1 moves it down, so Shirt and Socks
        // swap orders.
        contextMenu(activity, 2, 0); // Shirt up
        assertStored(user, "4:0:Bag", "5:1:Shirt", "5:2:Socks", "5:3:", "2:4:", "3:5:Jacket", "1:6:");
        String refused = activity.getString(R.string.item_move_out_parent);
        // Moving up from the first sub-item would pass Bag, so the move is refused with the
        // Snackbar message.
        contextMenu(activity, 1, 0); // Shirt up, over the parent
        assertEquals(refused, message(activity));
        contextMenu(activity, 3, 1); // the new one down, over the add row
        assertEquals(refused, message(activity));

        contextMenu(activity, 0, 0); // Bag back to an item: it still has sub-items
        assertEquals(activity.getString(R.string.error_message_delete_parent_with_subitems), message(activity));
        // The refused conversion leaves every stored order as it was.
        assertStored(user, "4:0:Bag", "5:1:Shirt", "5:2:Socks", "5:3:", "2:4:", "3:5:Jacket", "1:6:");

        contextMenu(activity, 5, 0); // Jacket to a parent, with its own add row
        assertStored(user, "4:0:Bag", "5:1:Shirt", "5:2:Socks", "5:3:", "2:4:", "4:5:Jacket", "2:6:", "1:7:");
        // The new add row at order 6 points to Jacket, and the list's add row moves to order 7.
        assertEquals(jacket.getId(), stored(user).get(6).getParent());
        contextMenu(activity, 5, 0); // and back, as it has none
        assertStored(user, "4:0:Bag", "5:1:Shirt", "5:2:Socks", "5:3:", "2:4:", "3:5:Jacket", "1:6:");
        // The adapter's seven rows match the seven stored entries, add rows included, once the add
        // row under Jacket has gone again.
        assertEquals(7, recycler(activity).getAdapter().getItemCount());
    }

    @Test
    public void itemsSubItemsAndEmptyParentsAreDeletedAndOrdersCloseUp() {
        User user = newUser(C.COMB_NONE);
        seed(user, "3", 0, NONE, "Jacket");
        Item bag = seed(user, "4", 1, ROOT, "Bag");
        seed(user, "5", 2, bag.getId(), "Socks");
        seed(user, "2", 3, bag.getId(), "");
        Item tent = seed(user, "4", 4, ROOT, "Tent");
        seed(user, "2", 5, tent.getId(), "");
        seed(user, "1", 6, NONE, "");
        ListActivity activity = open(user, "1");

        // On a parent row, entry 1 deletes, but Bag still holds Socks, so the Snackbar refuses.
        contextMenu(activity, 1, 1);
        assertEquals(activity.getString(R.string.error_message_delete_parent_with_subitems), message(activity));

        // On a sub-item row, deletion is entry 2; Bag's add row and everything below it close up
        // by one order.
        contextMenu(activity, 2, 2); // Socks
        assertStored(user, "3:0:Jacket", "4:1:Bag", "2:2:", "4:3:Tent", "2:4:", "1:5:");
        // Tent holds only its add row, so both go and the later orders close up by two.
        contextMenu(activity, 3, 1); // Tent, with its add row
        assertStored(user, "3:0:Jacket", "4:1:Bag", "2:2:", "1:3:");
        contextMenu(activity, 0, 1); // Jacket
        assertStored(user, "4:0:Bag", "2:1:", "1:2:");
        // Only Bag, its add row and the list's add row remain.
        assertEquals(3, recycler(activity).getAdapter().getItemCount());
    }

    @Test
    public void anAddResultForNoRowShowsTheErrorAndLeavesTheList() {
        User user = newUser(C.COMB_NONE);
        ListActivity activity = open(user, "1");
        // A new item that was never handed to the adapter, so the add result finds no row for it.
        Item unknown = Item.createItemLevel0(user, "1", 9);

        ((ItemAdapter) recycler(activity).getAdapter()).onResult(ItemService.ItemRequestType.REQUEST_ADD_ITEM.getRequestType(), unknown);

        // The adapter answers with the generic error and finishes the activity instead of changing
        // its rows.
        assertEquals(activity.getString(R.string.error_generic_app), message(activity));
        assertTrue(activity.isFinishing());
    }

    /** Lets background saves that were (wrongly) started land. */
    private static void settle() {
        // Waits 300 ms of wall-clock time through idleUntil, independent of the TestScheduler, so
        // saves already emitted have time to reach the store.
        long end = System.currentTimeMillis() + 300;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }
}
