/*
 * Robolectric tests pin down the rules the list screens rely on. They cover how an option code
 * adds up from its flags and shapes the shared text, and how ListTools stores options and totals.
 * They also cover the numeric order of rows, the 800 ms debounce of Buffering, the search dialog's
 * matching and ranking, and how totals are rounded. Timing tests replace RxJava's computation
 * scheduler with a TestScheduler, and realClock resets it after each test.
 */
package com.meltenia.mycampervan;

import static com.meltenia.mycampervan.ListTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.adapter.Buffering;
import com.meltenia.mycampervan.adapter.ItemAdapter;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.dialogs.SearchListDialog;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The rules the list screens rest on: option codes, totals, ordering, debounce, search and sums. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    @After
    public void realClock() {
        // Restores the default scheduler so a test clock never outlives its test.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void eachOptionCodeIsTheSumOfItsFlagsAndDecidesWhatAListShows() {
        // {code, check, weight, quantity}
        int[][] codes = {
                {C.COMB_NONE, 0, 0, 0}, {C.COMB_CHECK, 1, 0, 0}, {C.COMB_WEIGHT, 0, 1, 0},
                {C.COMB_CHECK_WEIGHT, 1, 1, 0}, {C.COMB_QUANTITY, 0, 0, 1},
                {C.COMB_CHECK_QUANTITY, 1, 0, 1}, {C.COMB_WEIGHT_QUANTITY, 0, 1, 1},
                {C.COMB_CHECK_WEIGHT_QUANTITY, 1, 1, 1}};
        User user = User.createDefaultNewUser();
        Item water = Item.createItemLevel0(user, "1", 0);
        water.setDescription("Water");
        water.setStock("1");
        water.setWeight("2.0");
        water.setQuantity("3");
        // Cup is a level-1 item under the parent id "p" with default weight and quantity, so it
        // shows 1.0kg and x1 when those columns are on.
        Item cup = Item.createItemLevel1(user, "1", 1, "p");
        cup.setDescription("Cup");
        // The add row is in the list but yields no line of text.
        List<Item> items = Arrays.asList(water, cup, Item.createAddListItemLevel0(user, "1"));
        for (int[] c : codes) {
            assertEquals(c[0], c[1] * C.LIST_CHECK + c[2] * C.LIST_WEIGHT + c[3] * C.LIST_QUANTITY);
            List<String> options = new ArrayList<>(ListTools.generateNewOptionsList());
            // Index 1 of the options holds list 1's code.
            options.set(1, String.valueOf(c[0]));
            user.setAlias(ListTools.optionsListToString(options));
            // Stock marks are ✅ and ❌ in check mode and • and - otherwise; weight and quantity are
            // appended only when their flag is set.
            String expected = (c[1] == 1 ? "✅ " : "• ") + "Water" + (c[2] == 1 ? "  2.0kg" : "")
                    + (c[3] == 1 ? "  x3" : "") + "\n       " + (c[1] == 1 ? "❌ " : "- ") + "Cup"
                    + (c[2] == 1 ? "  1.0kg" : "") + (c[3] == 1 ? "  x1" : "") + "\n";
            assertEquals("code " + c[0], expected, ItemAdapter.extractItemsToString(items, user));
        }
        // An empty list gives this fixed text rather than an empty string.
        assertEquals("Empty List", ItemAdapter.extractItemsToString(new ArrayList<>(), user));
    }

    @Test
    public void optionsAndTotalsHoldOneEntryPerListAndBadTotalsReadAsNull() {
        String alias = ListTools.optionsListToString(ListTools.generateNewOptionsList());
        // A new alias holds one zero per entry, joined by '-'.
        assertEquals("0-0-0-0-0-0-0-0-0-0-0-0", alias);
        // MAX_LISTS + 1 entries, the same count as the totals below.
        assertEquals(C.MAX_LISTS + 1, ListTools.splitOptionsList(alias).size());

        List<PayloadTotal> totals = ListTools.stringToTotalList(ListTools.generateNewTotalListJson());
        assertEquals(C.MAX_LISTS + 1, totals.size());
        // Each fresh total starts at weight 1.0 and one item; the test checks this on the last
        // entry.
        assertEquals("1.0 1", totals.get(C.MAX_LISTS).getTotalWeight() + " " + totals.get(C.MAX_LISTS).getTotalItems());
        totals.get(5).setTotalWeight("12.5");
        // A changed entry survives the round trip through the stored string.
        assertEquals("12.5", ListTools.stringToTotalList(ListTools.totalListToString(totals)).get(5).getTotalWeight());

        // Text that is not JSON gives null, not an exception.
        assertNull(ListTools.stringToTotalList("not json"));
    }

    @Test
    public void rowsAreOrderedByTheNumberOfTheirOrder() {
        User user = newUser(C.COMB_NONE);
        List<String> expected = new ArrayList<>();
        // Orders 10 down to 0 are stored in reverse. The adapter must compare them as numbers,
        // since as strings "10" would sort before "2".
        for (int order = 0; order <= 10; order++) {
            seed(user, "3", 10 - order, NONE, "");
            expected.add(String.valueOf(order));
        }
        List<String> orders = new ArrayList<>();
        ((ItemAdapter) recycler(open(user, "1")).getAdapter()).getItems().forEach(i -> orders.add(i.getOrder()));
        assertEquals(expected, orders);
    }

    @Test
    public void bufferingSavesOnlyTheLastEditAfter800MillisecondsOfQuiet() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        User user = newUser(C.COMB_NONE);
        Item first = seed(user, "3", 0, NONE, "");
        Item second = seed(user, "3", 1, NONE, "");
        // A fresh Buffering subject; each item it emits after 800 ms of quiet is saved to the
        // store.
        PublishSubject<Item> edits = new Buffering().createBufferingItems();

        first.setDescription("Tent");
        edits.onNext(first);
        // Only 700 ms pass, so the second edit restarts the wait and the first edit is dropped.
        clock.advanceTimeBy(700, TimeUnit.MILLISECONDS);
        second.setDescription("Pegs");
        edits.onNext(second);
        // 799 ms after the second edit nothing has been saved; the real 300 ms wait lets any
        // emitted save land before that is checked.
        clock.advanceTimeBy(799, TimeUnit.MILLISECONDS);
        long end = System.currentTimeMillis() + 300;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals("3:0:\n3:1:\n", storedShape(user));

        // The last millisecond completes 800 ms of quiet: only Pegs is stored and Tent never is,
        // though both items changed.
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertStored(user, "3:0:", "3:1:Pegs");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchIsAccentAndCaseBlindPutsPrefixesFirstAndShowsAtMostTen() {
        User user = newUser(C.COMB_NONE);
        ListActivity activity = open(user, "1");
        List<Item> items = new ArrayList<>();
        for (String description : new String[] {"Bolsa de agua", "Garrafa de agua", "Abrigo de agua", "Zumo",
                "ÁGUA 7", "Água 6", "agua 5", "Agua 4", "Agua 3", "Agua 2", "Agua 1", "Aguacate"}) {
            Item item = Item.createItemLevel0(user, "1", items.size());
            item.setDescription(description);
            items.add(item);
        }
        items.add(Item.createAddListItemLevel0(user, "1"));
        new SearchListDialog(activity, activity, items).show();

        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_search_edittext)).setText("aGú");
        RecyclerView results = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_search_list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) results.getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is created and bound by hand, so results beyond the visible rows are
            // read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(results, 0);
            adapter.bindViewHolder(holder, i);
            shown.add(((TextView) holder.itemView.findViewById(R.id.card_search_item_description)).getText().toString());
        }
        // Descriptions that start with the query come first, then those that only contain it, each
        // group alphabetical with case and accents ignored. The cap of ten cuts the eleventh
        // match, Garrafa de agua, and Zumo never matches.
        assertEquals(Arrays.asList("Agua 1", "Agua 2", "Agua 3", "Agua 4", "agua 5", "Água 6", "ÁGUA 7",
                "Aguacate", "Abrigo de agua", "Bolsa de agua"), shown);
    }

    @Test
    public void totalsAreRoundedHalfUpAndQuantitiesCountOnlyInQuantityMode() {
        User user = newUser(C.COMB_CHECK_WEIGHT);
        // Stove at 2.5 kg × 3 and Pan at 1.25 kg are stocked; Gas is not, so it stays out of the
        // total.
        with(seed(user, "3", 0, NONE, "Stove"), "1", "2.5", "3");
        with(seed(user, "3", 1, NONE, "Pan"), "1", "1.25", "1");
        with(seed(user, "3", 2, NONE, "Gas"), "0", "4.0", "1");
        seed(user, "1", 3, NONE, "");
        ListActivity weightOnly = open(user, "1");
        // Without quantity mode each stocked item counts once: 2.5 + 1.25 = 3.75, shown rounded
        // half up as 3.8.
        assertEquals("3.8", ((TextView) weightOnly.findViewById(R.id.activity_list_weight_number)).getText().toString());

        listMenu(weightOnly, 2);
        // Turning quantity on gives 2.5 × 3 + 1.25 = 8.75, rounded to 8.8, shown at once and saved
        // for list 1.
        pressAlert(ENABLE);
        assertEquals("8.8", ((TextView) weightOnly.findViewById(R.id.activity_list_weight_number)).getText().toString());
        AppTestSupport.idleUntil(() -> storedUser(user).getTotal().contains("8.8"));
        assertEquals("8.8", ListTools.stringToTotalList(storedUser(user).getTotal()).get(1).getTotalWeight());
    }
}
