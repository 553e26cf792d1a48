/*
 * Robolectric tests open ListActivity for a user seeded through ListTestSupport and work it as a
 * person would: the list menu, row taps, the weight and quantity pickers, the search and share
 * dialogs, the touch listener on the main content and the back button. Results are read from the
 * drawn rows, the total shown, Toasts and started Intents. They are also read from what the store
 * ends up holding for the user and list 1. Store checks poll with AppTestSupport.idleUntil because
 * the saves behind each change land after the UI call returns.
 */
package com.meltenia.mycampervan;

import static com.meltenia.mycampervan.ListTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.tools.SharingPreferents;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Supplier;

/** ListActivity: loading a list, its menu (modes, search, sharing), totals and moving away. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @Test
    public void aListIsLoadedAndItsRowsDrawnByTypeInOrder() {
        User user = newUser(C.COMB_NONE);
        // Items are stored out of order; the adapter draws them by their order numbers.
        seed(user, "1", 4, NONE, "");
        Item bag = seed(user, "4", 1, ROOT, "Bag");
        seed(user, "3", 0, NONE, "Jacket");
        seed(user, "2", 3, bag.getId(), "");
        seed(user, "5", 2, bag.getId(), "Socks");
        // This item belongs to list 2, so it must not appear among list 1's five rows.
        Get.itemRepository().addItem(Item.createItemLevel0(user, "2", 0)).subscribe();

        ListActivity activity = open(user, "1");

        RecyclerView recycler = recycler(activity);
        // Types 3 and 4 draw level-0 rows, type 5 a level-1 row, and types 2 and 1 the group's and
        // the list's add rows.
        String[] holders = {"ItemBranchLevel0ViewHolder", "ItemBranchLevel0ViewHolder",
                "ItemBranchLevel1ViewHolder", "ItemAddLevel1ViewHolder", "ItemAddLevel0ViewHolder"};
        assertEquals(5, recycler.getAdapter().getItemCount());
        for (int i = 0; i < holders.length; i++) {
            assertEquals(holders[i], recycler.findViewHolderForAdapterPosition(i).getClass().getSimpleName());
        }
        assertEquals("Jacket", text(activity, 0));
        assertEquals("Bag", text(activity, 1));
        assertEquals("Socks", text(activity, 2));
        assertEquals("Clothes and shoes", ((TextView) activity.findViewById(R.id.activity_list_title)).getText());

        // An empty list gets its first add row, saved at order 0.
        User other = newUser(C.COMB_NONE);
        ListActivity empty = open(other, "1");
        assertStored(other, "1:0:");
        assertEquals(1, recycler(empty).getAdapter().getItemCount());
        assertTrue(row(empty, 0, R.id.item_card_add_level_0).isShown());
    }

    @Test
    public void listModesAreSwitchedFromTheMenuSavedWithTheUserAndShownInTheRows() {
        User user = newUser(C.COMB_NONE);
        seed(user, "3", 0, NONE, "Water");
        seed(user, "1", 1, NONE, "");
        ListActivity activity = open(user, "1");
        // Code none hides the stock, weight and quantity columns of row 0.
        assertColumns(activity, View.GONE, View.GONE, View.GONE);

        // Each switch turns one flag on or off, and the stored code follows: check, then check and
        // weight, then all three, then weight and quantity, then quantity alone.
        switchMode(activity, user, 0, ENABLE, C.COMB_CHECK);
        assertColumns(activity, View.VISIBLE, View.GONE, View.GONE);
        switchMode(activity, user, 1, ENABLE, C.COMB_CHECK_WEIGHT);
        assertColumns(activity, View.VISIBLE, View.VISIBLE, View.GONE);
        // The total bar shows only while weight mode is on, and goes again once weight is switched
        // off.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_list_weight_container).getVisibility());
        switchMode(activity, user, 2, ENABLE, C.COMB_CHECK_WEIGHT_QUANTITY);
        assertColumns(activity, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        switchMode(activity, user, 0, DISABLE, C.COMB_WEIGHT_QUANTITY);
        assertColumns(activity, View.GONE, View.VISIBLE, View.VISIBLE);
        switchMode(activity, user, 1, DISABLE, C.COMB_QUANTITY);
        assertEquals(View.GONE, activity.findViewById(R.id.activity_list_weight_container).getVisibility());
    }

    @Test
    public void stockWeightAndQuantitySaveAndMakeTheStoredListTotal() {
        User user = newUser(C.COMB_CHECK_WEIGHT_QUANTITY);
        seed(user, "3", 0, NONE, "Water");
        // Gas is stocked (1) with 0.5 kg times 2, so the starting total of 1.0 is Gas alone;
        // Water's default stock keeps it out of the total.
        with(seed(user, "3", 1, NONE, "Gas"), "1", "0.5", "2");
        seed(user, "1", 2, NONE, "");
        ListActivity activity = open(user, "1");
        assertTotal(activity, "1.0");

        // Checking Water adds its default 1.0 kg times 1: 1.0 + 1.0 = 2.0.
        tap(activity, 0, R.id.item_card_checked_container);
        assertTotal(activity, "2.0");

        tap(activity, 0, R.id.item_card_weight_container);
        Dialog weight = ShadowDialog.getLatestDialog();
        NumberPicker integer = weight.findViewById(R.id.dialog_weight_integer_part);
        NumberPicker decimal = weight.findViewById(R.id.dialog_weight_decimal_part);
        // The weight 1.0 is split over two pickers: the whole part and the tenths.
        assertEquals("1.0", integer.getValue() + "." + decimal.getValue());
        integer.setValue(2);
        decimal.setValue(5);
        // Water becomes 2.5 kg, so the total is 2.5 plus Gas's 1.0, which is 3.5.
        weight.findViewById(R.id.dialog_weight_button_ok).performClick();
        // Idling the main looper runs the posted click work and rebinds the row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2.5", ((TextView) row(activity, 0, R.id.item_card_weight_number)).getText().toString());
        assertTotal(activity, "3.5");

        tap(activity, 0, R.id.item_card_quantity_container);
        Dialog quantity = ShadowDialog.getLatestDialog();
        NumberPicker number = quantity.findViewById(R.id.dialog_quantity_number);
        assertEquals(1, number.getValue());
        // Quantity 3 makes Water 2.5 × 3 = 7.5, and Gas's 1.0 brings the total to 8.5.
        number.setValue(3);
        quantity.findViewById(R.id.dialog_quantity_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTotal(activity, "8.5");

        // Unchecking Gas drops its 1.0, leaving 7.5.
        tap(activity, 1, R.id.item_card_checked_container);
        assertTotal(activity, "7.5");
        String saved = "2.5 3 1, 0 7.5";
        // The values are written in the background, so the test polls the store until all of them
        // have arrived.
        AppTestSupport.idleUntil(() -> saved.equals(savedValues(user)));
        assertEquals(saved, savedValues(user));

        // Without the stock check every item counts; the add row (weight 1.0) is no item.
        switchMode(activity, user, 0, DISABLE, C.COMB_WEIGHT_QUANTITY);
        // With check mode off, the unchecked Gas counts again: 7.5 + 1.0 = 8.5.
        assertTotal(activity, "8.5");
        AppTestSupport.idleUntil(() -> savedValues(user).endsWith(" 8.5"));
        assertEquals("2.5 3 1, 0 8.5", savedValues(user));
    }

    @Test
    public void searchFindsItemsAndTheTappedOneIsHighlightedAndScrolledTo() {
        User user = newUser(C.COMB_NONE);
        // Twelve filler items push the two matching rows to positions 12 and 13, below what the
        // screen draws at first.
        for (int i = 0; i < 12; i++) {
            seed(user, "3", i, NONE, "Item " + i);
        }
        seed(user, "3", 12, NONE, "Bolsa de agua");
        seed(user, "3", 13, NONE, "Água");
        seed(user, "1", 14, NONE, "");
        ListActivity activity = open(user, "1");
        // Row 13 has no holder yet because it is off screen.
        assertNull(recycler(activity).findViewHolderForAdapterPosition(13));

        // Entry 4 of the list menu opens the search dialog.
        listMenu(activity, 4);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.dialog_list_search_edittext)).setText("AGU");
        RecyclerView results = search.findViewById(R.id.dialog_list_search_list);
        AppTestSupport.idleUntil(() -> results.getChildCount() == 2);
        TextView first = results.getChildAt(0).findViewById(R.id.card_search_item_description);
        // Água comes first because its description starts with the query, while Bolsa de agua only
        // contains it.
        assertEquals("Água", first.getText().toString());
        // Tapping the result closes the dialog, scrolls the list to that row and draws its
        // description in red.
        results.getChildAt(0).performClick();

        assertFalse(search.isShowing());
        AppTestSupport.idleUntil(() -> recycler(activity).findViewHolderForAdapterPosition(13) != null);
        EditText found = row(activity, 13, R.id.item_card_edit_description);
        assertEquals("Água", found.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.red), found.getCurrentTextColor());
    }

    @Test
    public void aListIsSharedAsTextToWhatsAppOrOtherApps() {
        User user = newUser(C.COMB_CHECK_WEIGHT_QUANTITY);
        Item water = with(seed(user, "4", 0, ROOT, "Water"), "1", "2.0", "3");
        seed(user, "5", 1, water.getId(), "Cup");
        seed(user, "2", 2, water.getId(), "");
        seed(user, "1", 3, NONE, "");
        ListActivity activity = open(user, "1");
        // Check mode marks stocked rows with ✅ and others with ❌, and sub-items are indented by
        // seven spaces. Weight and quantity follow as kg and x, so Cup shows the defaults 1.0kg
        // and x1.
        String items = "✅ Water  2.0kg  x3\n       ❌ Cup  1.0kg  x1\n";

        // Provider 1 goes through the system chooser, which wraps an ACTION_SEND intent carrying
        // the text.
        share(activity, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text ends with the quoted list title line, a blank line and the item lines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\"Clothes and shoes\" from My Camper Van:\n\n" + items));

        // Provider 0 is WhatsApp; with nothing installed for it, a Toast appears and no activity
        // is started.
        share(activity, 0);
        assertEquals("Not Whatsapp installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a WhatsApp activity for plain-text ACTION_SEND, so the package manager now
        // resolves it.
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        whatsApp.activityInfo.applicationInfo = new ApplicationInfo();
        whatsApp.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), whatsApp);
        // Provider 0 now starts an intent aimed at the WhatsApp package itself, carrying the same
        // item lines.
        share(activity, 0);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith(items));
    }

    @Test
    public void swipesWrapRoundTheListsBackGoesHomeAndOnlyUnpaidUsersSeeAds() {
        User user = newUser(C.COMB_NONE);
        ListActivity last = open(user, "11");
        SharingPreferents.getInstance(last).setCounterAds(0);
        // The banner shows for a user with the default missions and score from
        // createDefaultNewUser.
        assertEquals(View.VISIBLE, last.findViewById(R.id.activity_list_ads_banner).getVisibility());

        // From list "11" a leftward swipe wraps round to list "1", and further down a rightward
        // swipe from list "1" wraps back to "11".
        swipe(last, -300);
        assertStarted(last, ListActivity.class, "1");
        // Moving to another list finishes the current screen.
        assertTrue(last.isFinishing());

        // The second move shows the interstitial first and goes on when it is closed.
        ListActivity first = open(user, "1");
        // Back starts nothing at once; MainActivity for the same list is started only after later
        // looper work has run.
        first.onBackPressed();
        assertNull(shadowOf(first).getNextStartedActivity());
        AppTestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertStarted(first, MainActivity.class, "1");

        // With empty missions and a score of 1 the user counts as paid: there is no banner, and
        // the swipe starts the next list at once.
        user.setMissions(C.EMPTY_STRING_VALUE);
        user.setScore(1L);
        ListActivity paid = open(user, "1");
        SharingPreferents.getInstance(paid).setCounterAds(1);
        assertEquals(View.GONE, paid.findViewById(R.id.activity_list_ads_banner).getVisibility());
        swipe(paid, 300);
        assertStarted(paid, ListActivity.class, "11");
    }

    private static String text(ListActivity activity, int position) {
        return ((TextView) row(activity, position, R.id.item_card_edit_description)).getText().toString();
    }

    /**
     * Compares the visibility of row 0's stock, weight and quantity columns with the View
     * constants given.
     */
    private static void assertColumns(ListActivity activity, int stock, int weight, int quantity) {
        assertEquals(stock, row(activity, 0, R.id.item_card_checked_container).getVisibility());
        assertEquals(weight, row(activity, 0, R.id.item_card_weight_container).getVisibility());
        assertEquals(quantity, row(activity, 0, R.id.item_card_quantity_container).getVisibility());
    }

    /** Water's weight, quantity and stock, Gas's stock, and the user's stored total of list 1. */
    private static String savedValues(User user) {
        // Index 1 of the stored totals belongs to list 1, as the totals list is indexed by list
        // number.
        List<Item> items = stored(user);
        Item water = items.get(0);
        return water.getWeight() + " " + water.getQuantity() + " " + water.getStock() + ", "
                + items.get(1).getStock() + " "
                + ListTools.stringToTotalList(storedUser(user).getTotal()).get(1).getTotalWeight();
    }

    /**
     * Opens a mode's dialog from the menu (check 0, weight 1, quantity 2), which offers only the
     * button that changes the mode, presses it, and waits until the store holds the new code.
     */
    private static void switchMode(ListActivity activity, User user, int entry, int button, int code) {
        listMenu(activity, entry);
        // The button for the opposite action is hidden, so the dialog offers only the change asked
        // for.
        assertEquals(View.GONE, alertButton(button == ENABLE ? DISABLE : ENABLE).getVisibility());
        pressAlert(button);
        // List 1's option code sits at index 1 of the stored alias once ListTools splits it.
        Supplier<String> stored = () -> ListTools.splitOptionsList(storedUser(user).getAlias()).get(1);
        AppTestSupport.idleUntil(() -> stored.get().equals(String.valueOf(code)));
        assertEquals(String.valueOf(code), stored.get());
    }

    private static void assertTotal(ListActivity activity, String total) {
        assertEquals(total, ((TextView) activity.findViewById(R.id.activity_list_weight_number)).getText().toString());
    }

    private static void share(ListActivity activity, int provider) {
        // Entry 3 of the list menu opens the share dialog; its two providers must be drawn before
        // one is tapped.
        listMenu(activity, 3);
        RecyclerView providers = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_invite_friends_list);
        AppTestSupport.idleUntil(() -> providers.getChildCount() == 2);
        providers.getChildAt(provider).performClick();
    }

    /** A horizontal fling over the screen, given to the listener the screen registers. */
    private static void swipe(ListActivity activity, float dx) {
        // The events go straight to the content view's own touch listener rather than through view
        // dispatch.
        View content = activity.findViewById(R.id.activity_list_main_content);
        View.OnTouchListener listener = shadowOf(content).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        // Down at (400, 300), halfway at 50 ms and up at 100 ms: dx pixels in 100 ms with no
        // vertical move, so -300 is a fast swipe to the left.
        listener.onTouch(content, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        listener.onTouch(content, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400 + dx / 2, 300, 0));
        listener.onTouch(content, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400 + dx, 300, 0));
    }

    private static void assertStarted(ListActivity from, Class<?> to, String list) {
        // Checks the started screen's class, its list extra, and that the same user id is handed
        // on.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        assertEquals(list, next.getStringExtra("list"));
        assertEquals(((User) from.getIntent().getParcelableExtra("myUser")).getId(),
                ((User) next.getParcelableExtra("myUser")).getId());
    }
}
