/*
 * Checks the caravan weight on MainActivity. The shown total is the unladen weight plus the totals
 * of the lists whose alias mode counts weight. A tap opens a popup whose total card is coloured
 * against the maximum. A weight control that is unset or disabled leads through an info dialog to
 * the settings. Settings go through the stored JSON the app reads, and each user is handed
 * straight to startMain.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.dialogs.SettingAppDialog;
import com.meltenia.mycampervan.dialogs.WeightControlInfoDialog;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.SharingPreferents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The caravan weight on MainActivity: its total, the weight popup, and the way to set it up. */
@RunWith(RobolectricTestRunner.class)
public class WeightTest {

    /**
     * These are the ARGB colours of the total card: red once the total reaches the maximum and
     * green below it, as the first test shows.
     */
    private static final int LIGHT_RED = 0xFFFFCDD2;
    private static final int LIGHT_GREEN = 0xFFC8E6C9;

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts from cleared preferences with the info dialog counter set to 1.
        AppTestSupport.resetPreferents();
        SharingPreferents.getInstance(AppTestSupport.app()).setCounterInfoDialog(1);
    }

    /**
     * A user whose lists 2, 5 and 8 count their weight (modes 2, 7 and 3) and list 3 only checks
     * stock (mode 1), with these list totals; list 0 is no list and keeps its default 1.0.
     */
    private static User loadedUser() {
        User user = AppTestSupport.newUser();
        user.setAlias("0-1-2-1-0-7-0-0-3-0-0-0");
        List<PayloadTotal> totals = ListTools.stringToTotalList(user.getTotal());
        totals.get(2).setTotalWeight("10.5");
        totals.get(3).setTotalWeight("100.0");
        totals.get(5).setTotalWeight("5.0");
        totals.get(8).setTotalWeight("0.5");
        user.setTotal(ListTools.totalListToString(totals));
        return user;
    }

    private static void saveSettings(boolean control, int unladen, int max) throws Exception {
        ApplicationSettings settings = new ApplicationSettings();
        settings.setControlWeightEnabled(control);
        settings.setCaravanUnladenWeight(unladen);
        settings.setCaravanMaxAuthorizedWeight(max);
        // Settings are serialized with the app's ListTools.mapper, so the stored JSON matches what
        // the app parses, and a later tap reads new values without restarting MainActivity.
        SharingPreferents.getInstance(AppTestSupport.app())
                .setApplicationSettings(ListTools.mapper.writeValueAsString(settings));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the weight and gives the popup's content, or null when no popup opened. */
    private View tapWeight() {
        // The latest popup is kept until a new one opens, so an unchanged reference means the tap
        // opened none.
        PopupWindow before = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
        main.findViewById(R.id.activity_main_statistics_container).performClick();
        PopupWindow popup = shadowOf(AppTestSupport.app()).getLatestPopupWindow();
        if (popup == null || popup == before) {
            return null;
        }
        View content = popup.getContentView();
        // The popup is dismissed once its content is taken, and the returned view can still be
        // read.
        popup.dismiss();
        return content;
    }

    private static int cardColor(View popup) {
        GradientDrawable card = (GradientDrawable) popup.findViewById(R.id.card_caravan_total_weight_container).getBackground();
        // The background must be a GradientDrawable with a solid colour, and the default colour of
        // its ColorStateList is what gets compared.
        return card.getColor().getDefaultColor();
    }

    @Test
    public void totalIsUnladenPlusWeightListsAndPopupIsRedFromTheMaximumOn() throws Exception {
        saveSettings(true, 2984, 3001);
        main = AppTestSupport.startMain(loadedUser()).get();
        // Lists 2, 5 and 8 weigh 10.5 + 5.0 + 0.5 = 16.0. List 3 only checks stock, so its 100.0
        // is left out, and 2984 + 16 gives 3000.0.
        assertEquals("3000.0", text(main, R.id.activity_main_weight_number));

        View popup = tapWeight();
        assertEquals("3000.0", text(popup, R.id.card_caravan_total_weight_number));
        assertEquals("16.0", text(popup, R.id.card_caravan_payload_weight_number));
        assertEquals("2984.0", text(popup, R.id.card_caravan_unladen_weight_number));
        assertEquals("3001.0", text(popup, R.id.card_caravan_max_authorized_weight_number));
        // 3000 is below the maximum of 3001, so the card is green.
        assertEquals(LIGHT_GREEN, cardColor(popup));

        saveSettings(true, 2984, 3000);
        // With the maximum lowered to 3000, equal to the total, the same tap turns the card red,
        // so red starts at equality.
        popup = tapWeight();
        assertEquals("3000.0", text(popup, R.id.card_caravan_max_authorized_weight_number));
        assertEquals(LIGHT_RED, cardColor(popup));
    }

    private String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Without weight control set up, a tap explains it, then opens the settings. */
    @Test
    public void withoutWeightControlATapShowsTheInfoThenTheSettings() throws Exception {
        saveSettings(true, 2984, 0);
        main = AppTestSupport.startMain(loadedUser()).get();
        // A maximum of 0 counts as not set up even with control on, so the tap opens no popup,
        // only the info dialog.
        assertNull(tapWeight());
        assertTrue(ShadowDialog.getLatestDialog() instanceof WeightControlInfoDialog);

        // Control turned off with a valid maximum gives the same info dialog.
        saveSettings(false, 2984, 3000);
        assertNull(tapWeight());
        WeightControlInfoDialog info = (WeightControlInfoDialog) ShadowDialog.getLatestDialog();
        info.findViewById(R.id.dialog_review_button_ok).performClick();
        // The settings dialog follows the OK tap later, so the looper runs until it is the latest
        // dialog.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SettingAppDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Totals that cannot be read give the error weight, not a wrong number. */
    @Test
    public void unreadableTotalsShowTheErrorWeight() {
        User user = AppTestSupport.newUser();
        user.setTotal("[{\"totalWeight\":");
        main = AppTestSupport.startMain(user).get();
        assertEquals("e.e", text(main, R.id.activity_main_weight_number));
    }
}
