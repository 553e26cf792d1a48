/*
 * Exercises the settings dialog, opened through MainActivity's menu, and the rules for stored
 * settings under Robolectric. Each test prepares the host with AppTestSupport.setUpHost. Settings
 * are read back through the settings manager and the shared preferences, and stored() also checks
 * that loading leaves the stored text unchanged. The first test follows one dialog through font
 * size, weight control, dismiss attempts and a reopen. The second feeds unparseable JSON and
 * checks the fallback values and the font-size mapping.
 */
package com.meltenia.mycampervan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.meltenia.mycampervan.activities.LauncherActivity;
import com.meltenia.mycampervan.activities.MainActivity;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.dialogs.SettingAppDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.setting.SettingsInterpreter;
import com.meltenia.mycampervan.tools.SharingPreferents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the settings dialog, opened from MainActivity's menu, and the stored settings rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** What the app reads back, and that the stored text is its own, not the defaults. */
    private static ApplicationSettings stored(ActivityBase activity) throws Exception {
        // Reads the stored text, loads the settings, then compares the text again, so loading must
        // leave what was stored as it was.
        String json = SharingPreferents.getInstance(activity).getApplicationSettings();
        ApplicationSettings read = Get.settingsManager(activity).getSettings();
        assertEquals(json, SharingPreferents.getInstance(activity).getApplicationSettings());
        return read;
    }

    private static SettingAppDialog openSettings(MainActivity main) {
        main.findViewById(R.id.activity_main_menu).performClick();
        // The menu opens in its own window, so every root view is searched for the settings entry
        // and each one found is clicked.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View item = windows.getRootView(name).findViewById(R.id.menu_main_settings_text);
            if (item != null) {
                item.performClick();
            }
        }
        return (SettingAppDialog) ShadowDialog.getLatestDialog();
    }

    private static float dp(int size) {
        // Converts dp to pixels with the device's display metrics, the unit that
        // TextView.getTextSize returns.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                AppTestSupport.app().getResources().getDisplayMetrics());
    }

    private static boolean red(EditText field) {
        // A field counts as red when its background was created from the error selector drawable.
        return shadowOf(field.getBackground()).getCreatedFromResId() == R.drawable.shape_edittext_selector_error;
    }

    @Test
    public void fontSizeAndWeightControlAreSavedAndEmptyWeightsKeepTheDialogOpen() throws Exception {
        AppTestSupport.setUpHost("settings-device", true);
        MainActivity main = AppTestSupport.startMain();

        SettingAppDialog dialog = openSettings(main);
        SeekBar slider = dialog.findViewById(R.id.dialog_settings_app_font_size_slider);
        TextView example = dialog.findViewById(R.id.dialog_settings_app_font_size_example);
        Switch control = dialog.findViewById(R.id.dialog_settings_app_control_weight_enable);
        EditText unladen = dialog.findViewById(R.id.dialog_settings_app_control_weight_campervan_unladen_number);
        EditText max = dialog.findViewById(R.id.dialog_settings_app_control_weight_campervan_max_auth_number);
        // Level 2 is the default and shows 12 dp. Level 5 shows 18 dp, and the level is saved as
        // soon as the slider moves.
        assertEquals(2, slider.getProgress());
        assertEquals(dp(12), example.getTextSize(), 0.01);
        slider.setProgress(5);
        assertEquals(dp(18), example.getTextSize(), 0.01);
        assertEquals(5, stored(main).getFontSizeLevel());

        assertFalse(control.isChecked());
        assertFalse(unladen.isEnabled());
        // Turning control on saves at once and enables both weight fields.
        control.performClick();
        assertTrue(stored(main).isControlWeightEnabled());
        assertTrue(unladen.isEnabled() && max.isEnabled());
        // While either weight is empty, dismiss leaves the dialog showing and marks each empty
        // field red. The dialog closes only once both fields hold a number, and those numbers are
        // then saved.
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        assertTrue(red(unladen) && red(max));
        unladen.setText("2800");
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        assertTrue(!red(unladen) && red(max));
        max.setText("3500");
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        assertEquals(2800, stored(main).getCaravanUnladenWeight());
        assertEquals(3500, stored(main).getCaravanMaxAuthorizedWeight());

        dialog = openSettings(main);
        assertEquals(5, ((SeekBar) dialog.findViewById(R.id.dialog_settings_app_font_size_slider)).getProgress());
        control = dialog.findViewById(R.id.dialog_settings_app_control_weight_enable);
        unladen = dialog.findViewById(R.id.dialog_settings_app_control_weight_campervan_unladen_number);
        assertTrue(control.isChecked());
        assertEquals("2800", unladen.getText().toString());
        // Switching control off saves zero for both weights, clears and disables the fields, and
        // lets the next dismiss close the dialog.
        control.performClick();
        ApplicationSettings off = stored(main);
        assertFalse(off.isControlWeightEnabled());
        assertEquals(0, off.getCaravanUnladenWeight());
        assertEquals(0, off.getCaravanMaxAuthorizedWeight());
        assertEquals("", unladen.getText().toString());
        assertFalse(unladen.isEnabled());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void unreadableStoredSettingsFallBackToDefaultsAndUnknownFontLevelsToTheDefaultSize() throws Exception {
        AppTestSupport.setUpHost("settings-fallback-device", false);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).create().get();
        // Truncated JSON that cannot be parsed.
        SharingPreferents.getInstance(activity).setApplicationSettings("{\"fontSizeLevel\":");

        // The fallback gives font level 2, weight control off and both weights 0.
        ApplicationSettings settings = Get.settingsManager(activity).getSettings();
        assertEquals(2, settings.getFontSizeLevel());
        assertFalse(settings.isControlWeightEnabled());
        assertEquals(0, settings.getCaravanUnladenWeight());
        assertEquals(0, settings.getCaravanMaxAuthorizedWeight());
        assertEquals(settings.getFontSizeLevel(), stored(activity).getFontSizeLevel());

        // Level 1 maps to 10. Levels outside the mapping, such as 0 and 6, give 12, the size the
        // dialog test shows for the default level 2.
        assertEquals(10, SettingsInterpreter.selectValueFontSizeByLevel(1));
        assertEquals(12, SettingsInterpreter.selectValueFontSizeByLevel(0));
        assertEquals(12, SettingsInterpreter.selectValueFontSizeByLevel(6));
    }
}
