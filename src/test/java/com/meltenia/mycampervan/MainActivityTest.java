/*
 * Drives MainActivity under Robolectric: AppTestSupport resets the preferences and starts the
 * activity for a user, and each test reads the screen back through view ids and Robolectric
 * shadows. The LISTS table ties each list number to its title and two images. shownList uses it to
 * turn the shown title into a number and checks both images on the way, so every navigation test
 * asserts through one helper. The one-time dialogs are found by comparing ShadowDialog's
 * shown-dialog list before and after each start, so those starts must run in order on shared
 * preference counters. The purchase test swaps the activity's billing client by reflection before
 * feeding it purchase results.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.dialogs.CampingThingsAppPromotionDialog;
import com.meltenia.mycampervan.dialogs.ReviewGoogleDialog;
import com.meltenia.mycampervan.dialogs.SettingAppDialog;
import com.meltenia.mycampervan.dialogs.WeightControlInfoDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.SharingPreferents;
import com.meltenia.mycampervan.tools.imagemap.ImageMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity: browsing the lists, opening one, and the dialogs shown once at some starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Per list number 1..11: title, list icon and campervan picture. */
    private static final int[][] LISTS = {
            {R.string.title_list_clothes_and_shoes, R.drawable.ic_clothes_shoes, R.drawable.my_camper_van_suitcases},
            {R.string.title_list_bed, R.drawable.ic_sleeping_bag, R.drawable.my_camper_van_lift_bed},
            {R.string.title_list_rear_storage, R.drawable.ic_rear_storage, R.drawable.my_camper_van_rear_side},
            {R.string.title_list_front_storage, R.drawable.ic_front_storage, R.drawable.my_camper_van_front_side},
            {R.string.title_list_food_and_drink, R.drawable.ic_fridge, R.drawable.my_camper_van_bbq},
            {R.string.title_list_bath_and_hygiene, R.drawable.ic_bath_cleaning, R.drawable.my_camper_van_bath},
            {R.string.title_list_first_aid_kit, R.drawable.ic_first_aid_kit, R.drawable.my_camper_van_aid_kit},
            {R.string.title_list_toolbox, R.drawable.ic_toolbox, R.drawable.my_camper_van_toolbox},
            {R.string.title_list_entertainment, R.drawable.ic_entertainment, R.drawable.my_camper_van_surf},
            {R.string.title_list_camping_furniture, R.drawable.ic_camping_furniture, R.drawable.my_camper_van_umbrella},
            {R.string.title_list_electronic, R.drawable.ic_electronic, R.drawable.my_camper_van_radio},
    };

    /**
     * Set by open or startCollectingDialogs. The helpers click, shownList and resourceOf all read
     * this activity, so a test must start one before it calls them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test starts from reset preferences, so counters from earlier tests do not leak in.
        // The info-dialog counter is then set to 1, past the first start, and
        // oneTimeDialogsComeAtTheirStarts sets it back to 0 for itself.
        AppTestSupport.resetPreferents();
        // The weight-control info of the first start is tested on its own, below.
        SharingPreferents.getInstance(AppTestSupport.app()).setCounterInfoDialog(1);
    }

    /**
     * Starts MainActivity for the user and keeps it in the field for the other helpers.
     */
    private MainActivity open(User user) {
        main = AppTestSupport.startMain(user).get();
        return main;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /** The list shown: its title, and that its icon and picture are the ones of that number. */
    private int shownList() {
        String title = ((TextView) main.findViewById(R.id.activity_main_title)).getText().toString();
        // Scans numbers 1 to 11 and matches by title text. For example, if the title is the
        // toolbox title, row index 7 matches and 8 is returned once both image checks pass. A
        // title that matches no row fails the test below instead of returning a number.
        for (int n = 1; n <= 11; n++) {
            if (main.getString(LISTS[n - 1][0]).equals(title)) {
                assertEquals("icon of list " + n, LISTS[n - 1][1], resourceOf(R.id.activity_main_icon));
                assertEquals("picture of list " + n, LISTS[n - 1][2], resourceOf(R.id.activity_main_camper_van));
                return n;
            }
        }
        throw new AssertionError("unknown title " + title);
    }

    private int resourceOf(int imageViewId) {
        // Reads the resource id that the ImageView's current drawable was created from. This works
        // only for drawables inflated from a resource id.
        return shadowOf(((ImageView) main.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void arrowsCycleThroughTheElevenListsBothWays() {
        open(AppTestSupport.newUser());
        assertEquals(1, shownList());
        // Each right click steps one list forward. After 11 the next click wraps to 1, and a left
        // click from 1 wraps to 11, so the index wraps in both directions.
        for (int n = 2; n <= 11; n++) {
            click(R.id.activity_main_right);
            assertEquals(n, shownList());
        }
        click(R.id.activity_main_right);
        assertEquals(1, shownList());
        click(R.id.activity_main_left);
        assertEquals(11, shownList());
        click(R.id.activity_main_left);
        assertEquals(10, shownList());
    }

    @Test
    public void tappingAZoneOfThePicturePicksItsList() {
        open(AppTestSupport.newUser());
        ImageMap van = main.findViewById(R.id.activity_main_camper_van);
        // The map can only be hit-tested once laid out. With zero size every scaled tap would land
        // at 0,0.
        assertTrue(van.getWidth() > 0 && van.getHeight() > 0);
        // Centre of each area of res/xml/camper_van_map.xml, in percent, and the list it names.
        float[][] taps = {{12, 50, 4}, {35, 20, 1}, {55, 20, 7}, {75, 20, 9}, {35, 50, 5}, {55, 50, 6},
                {75, 50, 2}, {35, 80, 11}, {55, 80, 8}, {75, 80, 10}, {92, 50, 3}};
        for (float[] tap : taps) {
            // Percent coordinates are scaled to pixels. For example, on a 400-pixel-wide view the
            // first tap's x is 12 * 400 / 100 = 48.
            tap(van, tap[0] * van.getWidth() / 100, tap[1] * van.getHeight() / 100);
            assertEquals("tap at " + tap[0] + "%," + tap[1] + "%", (int) tap[2], shownList());
        }
        // Outside every area (the margin above the van) nothing changes.
        tap(van, van.getWidth() / 2f, van.getHeight() * 0.02f);
        // Still 3, the list of the last tap at 92%,50%, because the missed tap left the selection
        // as it was.
        assertEquals(3, shownList());
    }

    private static void tap(View view, float x, float y) {
        // Sends a down and an up at the same point, 50 ms apart, which the view reads as a tap.
        // Both events come from MotionEvent.obtain's pool, so they are recycled after dispatch.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void listIconOpensThatListWithTheUserAndSettings() {
        User user = AppTestSupport.newUser();
        open(user);
        // Two left clicks from list 1 wrap to 11 and then to 10, so the started ListActivity must
        // carry list "10".
        click(R.id.activity_main_left);
        click(R.id.activity_main_left);
        click(R.id.activity_main_icon);

        // getNextStartedActivity returns the intent the activity asked to start. The list goes as
        // a string extra, the user under myUser (compared by id) and the settings under app.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10", started.getStringExtra("list"));
        assertEquals(user.getId(), ((User) started.getParcelableExtra("myUser")).getId());
        assertTrue(started.getParcelableExtra("app") instanceof ApplicationSettings);
        // Opening a list also finishes MainActivity.
        assertTrue(main.isFinishing());
    }

    /**
     * Ten starts: the weight-control info at the first (its dismissal opens the settings), the
     * review at the 10th, the other-app promotion at the 4th, 7th and 10th; their buttons open
     * the store.
     */
    @Test
    public void oneTimeDialogsComeAtTheirStarts() {
        User user = AppTestSupport.newUser();
        // Counter 0 makes the first of the ten starts count as the very first, which shows the
        // weight-control info.
        SharingPreferents.getInstance(AppTestSupport.app()).setCounterInfoDialog(0);
        for (int start = 1; start <= 10; start++) {
            // Each pass is a fresh start of MainActivity with the same user. The expected list is
            // built in showing order, so at the 10th start the review must come before the
            // promotion.
            List<Class<?>> shown = startCollectingDialogs(user);
            List<Class<?>> expected = new ArrayList<>();
            if (start == 1) {
                expected.add(WeightControlInfoDialog.class);
            }
            if (start == 10) {
                expected.add(ReviewGoogleDialog.class);
            }
            if (start == 4 || start == 7 || start == 10) {
                expected.add(CampingThingsAppPromotionDialog.class);
            }
            assertEquals("start " + start, expected, shown);

            if (start == 1) {
                // At start 1 only the info dialog has shown, so the latest dialog is that one.
                // idleUntil then runs the looper until the settings dialog is the newest dialog.
                Dialog info = ShadowDialog.getLatestDialog();
                info.findViewById(R.id.dialog_review_button_ok).performClick();
                AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SettingAppDialog);
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
            if (start == 4 || start == 10) {
                List<Dialog> all = ShadowDialog.getShownDialogs();
                // At the 10th the review shows first, the promotion over it.
                Dialog dialog = all.get(all.size() - (start == 4 ? 1 : 2));
                // OK opens a market details URI. For the promotion it names the package held in
                // dialog_promotion_camping_things_link, and for the review it names this app's own
                // package. The dialog closes afterwards.
                dialog.findViewById(R.id.dialog_review_button_ok).performClick();
                Intent store = shadowOf(main).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, store.getAction());
                assertEquals("market://details?id=" + (start == 4
                        ? main.getString(R.string.dialog_promotion_camping_things_link)
                        : main.getPackageName()), store.getDataString());
                assertFalse(dialog.isShowing());
            }
        }
        // Then the review comes back at every 60th start only.
        SharingPreferents.getInstance(main).setCounterReviews(58);
        // After the counter is set to 58, the first start shows no dialog and the second shows
        // only the review, with no promotion.
        assertEquals(new ArrayList<>(), startCollectingDialogs(user));
        assertEquals(List.of(ReviewGoogleDialog.class), startCollectingDialogs(user));
    }

    /** Starts MainActivity and gives the classes of the dialogs that start showed. */
    private List<Class<?>> startCollectingDialogs(User user) {
        // The shown-dialog list grows across starts, so its length is noted first. The sublist
        // from that index after the start then holds only this start's dialogs, in showing order.
        int before = ShadowDialog.getShownDialogs().size();
        main = AppTestSupport.startMain(user).get();
        List<Class<?>> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
            shown.add(d.getClass());
        }
        return shown;
    }

    /**
     * Here the store is absent: the user stays unpaid and the no-ads button dimmed and disabled.
     * A purchase the store confirms (a stand-in store made here, by the test) marks the user paid,
     * saves it and hides the button; a cancelled one changes nothing.
     */
    @Test
    public void noAdsButtonStaysOffUntilAPurchaseIsConfirmed() throws Exception {
        User user = AppTestSupport.newUser();
        open(user);
        // Idles the main looper for one second so that work posted during start has run before the
        // button state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView noAds = main.findViewById(R.id.activity_main_not_ads_button);
        assertEquals(View.VISIBLE, noAds.getVisibility());
        // Alpha 0.2, within a 0.001 tolerance, is the dimmed look.
        assertEquals(0.2f, noAds.getAlpha(), 0.001f);
        assertFalse(noAds.isEnabled());

        // Replaces the private billingClient field by reflection so that acknowledgements reach
        // ConfirmingStore, which answers OK. The test depends on the field keeping this name.
        Field billing = MainActivity.class.getDeclaredField("billingClient");
        billing.setAccessible(true);
        billing.set(main, new ConfirmingStore());
        // Purchase parses its first argument as JSON. purchaseState 1 and a token built from the
        // user id let the saved user be matched to this purchase later.
        List<Purchase> purchases = List.of(new Purchase("{\"purchaseToken\":\"token-" + user.getId()
                + "\",\"purchaseState\":1}", "signature"));
        // A USER_CANCELED result with the same purchases must leave the button visible.
        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), purchases);
        assertEquals(View.VISIBLE, noAds.getVisibility());

        main.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases);
        assertEquals(View.GONE, noAds.getVisibility());
        // The save runs on the io scheduler, so the stored user is read again until it lands.
        User[] saved = new User[1];
        // Subscribes again on each check and keeps the last emitted user, until the stored user
        // carries the purchase token in its more field.
        assertTrue(AppTestSupport.idleUntil(() -> {
            Get.userRepository().getUser(user.getId()).subscribe(u -> saved[0] = u);
            return saved[0] != null && ("token-" + user.getId()).equals(saved[0].getMore());
        }));
        // Besides the token, the saved user holds these fixed missions and score values after an
        // OK purchase.
        assertEquals(Integer.valueOf(103301), saved[0].getMissions());
        assertEquals(Long.valueOf(1), saved[0].getScore());
        assertEquals("token-" + user.getId(), saved[0].getMore());
    }

    private static BillingResult result(int code) {
        // Builds a BillingResult that carries only the response code.
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** A store that confirms every acknowledgement; nothing else of it is used. */
    private static class ConfirmingStore extends BillingClient {
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) {
            // Answers OK at once on the caller's thread, so the acknowledgement completes inside
            // onPurchasesUpdated.
            l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
        }
        /**
         * Reports a ready, connected client.
         */
        @Override public boolean isReady() { return true; }
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        /**
         * The overrides from here on only satisfy the abstract BillingClient, returning null or
         * doing nothing.
         */
        @Override public BillingResult isFeatureSupported(String f) { return null; }
        @Override public BillingResult launchBillingFlow(android.app.Activity a, BillingFlowParams p) { return null; }
        @Override public Purchase.PurchasesResult queryPurchases(String t) { return null; }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(android.app.Activity a, PriceChangeFlowParams p,
                PriceChangeConfirmationListener l) { }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { }
        @Override public void startConnection(BillingClientStateListener l) { }
    }
}
