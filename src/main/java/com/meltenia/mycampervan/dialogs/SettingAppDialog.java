/*
 * Shows the app settings in a dialog and writes each change straight into the stored settings. A
 * slider picks a font size level, shown on a sample text, and a switch turns weight control on or
 * off together with two whole-number weight fields. onCreate binds the views and attaches all
 * listeners before updateSettingDataOnView fills the fields, so loading saved values runs through
 * those same listeners. statusControlWeightSwitch keeps the switch, the saved enabled flag, the
 * field states and the keyboard in step. Back presses and dismiss calls go through the overridden
 * dismiss, which keeps the dialog open while weight control is on and either weight field is
 * empty.
 */
package com.meltenia.mycampervan.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.setting.SettingsInterpreter;
import com.meltenia.mycampervan.setting.SettingsManager;

public class SettingAppDialog extends AppCompatDialog {

    private TextView textViewTitleSettings;
    private TextView textViewTitleFontSize;
    private SeekBar seekBarFontSize;
    private TextView textViewFontSizeExample;
    private Switch switchControlWeightEnabled;
    private TextView textViewTitleControlWeight;
    private TextView textViewTitleSettingsCaravanWeight;
    private TextView textViewTitleCaravanUnladenWeight;
    private EditText editTextCaravanUnladenWeight;
    private TextView textViewTitleCaravanMaxAuthWeight;
    private EditText editTextCaravanMaxAuthWeight;
    private TextView textViewCaravanUnladenKg;
    private TextView textViewCaravanMaxAuthKg;

    private Typeface defaultFont;
    private SettingsManager settingsManager;
    private ActivityBase activityBase;
    /**
     * When true, giving focus to the unladen weight field opens the soft keyboard; set once by the
     * caller through the constructor.
     */
    private boolean fromInfo;

    public SettingAppDialog(ActivityBase activity, boolean fromInfo) {
        super(activity);

        this.activityBase = activity;
        this.fromInfo = fromInfo;

        // Cancelable, but back presses still pass through the overridden dismiss, which may keep
        // the dialog open.
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the dialog first appears; statusControlWeightSwitch later
        // shows it only when fromInfo is set.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.dialog_settings_app);

        // Must be set before anything below reads settings; every listener reuses this same
        // manager.
        settingsManager = Get.settingsManager(activityBase);

        //get standard font
        defaultFont = Typeface.createFromAsset(activityBase.getAssets(), activityBase.getResources().getString(R.string.default_font));

        textViewTitleSettings = findViewById(R.id.dialog_list_settings_title);
        textViewTitleSettings.setTypeface(defaultFont, Typeface.BOLD);

        //------------ GENERAL SETTINGS ------------
        textViewTitleFontSize = findViewById(R.id.dialog_settings_app_font_size_title);
        textViewTitleFontSize.setTypeface(defaultFont, Typeface.BOLD);

        textViewFontSizeExample = findViewById(R.id.dialog_settings_app_font_size_example);
        textViewFontSizeExample.setTypeface(defaultFont, Typeface.BOLD);

        seekBarFontSize = findViewById(R.id.dialog_settings_app_font_size_slider);
        int selectedSizeLevel = settingsManager.getSettings().getFontSizeLevel();
        // The saved level becomes the slider position; the change listener is attached only
        // afterwards, so this first setProgress saves nothing.
        seekBarFontSize.setProgress(selectedSizeLevel);
        updateSizeTextViewExample(SettingsInterpreter.selectValueFontSizeByLevel(selectedSizeLevel));

        seekBarFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for programmatic changes alike, since fromUser is
                // ignored; each step re-reads the settings, stores the new level and saves at
                // once, so there is no separate confirm step.
                updateSizeTextViewExample(SettingsInterpreter.selectValueFontSizeByLevel(progress));
                ApplicationSettings settings = settingsManager.getSettings();
                settings.setFontSizeLevel(progress);
                settingsManager.saveSettings(settings);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                return;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                return;
            }
        });

        //------------ CONTROL WEIGHT FUNCTION ------------
        textViewTitleControlWeight = findViewById(R.id.dialog_settings_app_control_weight_title);
        textViewTitleControlWeight.setTypeface(defaultFont, Typeface.BOLD);

        switchControlWeightEnabled = findViewById(R.id.dialog_settings_app_control_weight_enable);
        switchControlWeightEnabled.setTypeface(defaultFont);
        // Attached before updateSettingDataOnView, so restoring a saved state through setChecked
        // re-enters here; the nested call stops there because setChecked with the current state
        // fires no callback.
        switchControlWeightEnabled.setOnCheckedChangeListener((compoundButton, isActive) -> statusControlWeightSwitch(isActive));

        textViewTitleSettingsCaravanWeight = findViewById(R.id.dialog_settings_app_control_weight_caravan_settings_title);
        textViewTitleSettingsCaravanWeight.setTypeface(defaultFont, Typeface.BOLD);
        textViewTitleCaravanUnladenWeight = findViewById(R.id.dialog_settings_app_control_weight_campervan_unladen_title);
        textViewTitleCaravanUnladenWeight.setTypeface(defaultFont);
        textViewTitleCaravanMaxAuthWeight = findViewById(R.id.dialog_settings_app_control_weight_campervan_max_auth_title);
        textViewTitleCaravanMaxAuthWeight.setTypeface(defaultFont);

        editTextCaravanUnladenWeight = findViewById(R.id.dialog_settings_app_control_weight_campervan_unladen_number);
        editTextCaravanUnladenWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field only gets the error background and saves nothing, so the last
                // stored number is kept; otherwise the text is parsed as an int and saved on every
                // keystroke, e.g. typing 2, 8, 0, 0 saves 2, 28, 280 and then 2800.
                if (charSequence.length() == 0) {
                    redColorEditext(editTextCaravanUnladenWeight);
                } else {
                    defaultColorEditext(editTextCaravanUnladenWeight);
                    ApplicationSettings settings = settingsManager.getSettings();
                    settings.setCaravanUnladenWeight(Integer.parseInt(charSequence.toString()));
                    settingsManager.saveSettings(settings);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        editTextCaravanMaxAuthWeight = findViewById(R.id.dialog_settings_app_control_weight_campervan_max_auth_number);
        editTextCaravanMaxAuthWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Same rule as the unladen field: empty marks the field red without saving,
                // otherwise the parsed number is stored as the maximum authorized weight.
                if (charSequence.length() == 0) {
                    redColorEditext(editTextCaravanMaxAuthWeight);
                } else {
                    defaultColorEditext(editTextCaravanMaxAuthWeight);
                    ApplicationSettings settings = settingsManager.getSettings();
                    settings.setCaravanMaxAuthorizedWeight(Integer.parseInt(charSequence.toString()));
                    settingsManager.saveSettings(settings);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        textViewCaravanUnladenKg = findViewById(R.id.dialog_settings_app_control_weight_campervan_unladen_kg);
        textViewCaravanUnladenKg .setTypeface(defaultFont);
        textViewCaravanMaxAuthKg = findViewById(R.id.dialog_settings_app_control_weight_campervan_max_auth_kg);
        textViewCaravanMaxAuthKg.setTypeface(defaultFont);

        // Must stay last, because it drives the switch and both edit texts through listeners that
        // need every view above to be bound.
        updateSettingDataOnView();
    }

    /**
     * Copies the saved weights into the fields, with 0 meaning unset and shown as an empty field,
     * then applies the saved switch state. Because the text watchers are already attached, setting
     * a saved number saves that same value again, and setting an empty string paints the field
     * red. statusControlWeightSwitch therefore runs last: statusAllView resets both backgrounds to
     * default.
     */
    private void updateSettingDataOnView() {
        ApplicationSettings settings = settingsManager.getSettings();
        if (settings.getCaravanUnladenWeight() == 0) {
            editTextCaravanUnladenWeight.setText("");
        } else {
            editTextCaravanUnladenWeight.setText(String.valueOf(settings.getCaravanUnladenWeight()));
        }

        if (settings.getCaravanMaxAuthorizedWeight() == 0) {
            editTextCaravanMaxAuthWeight.setText("");
        } else {
            editTextCaravanMaxAuthWeight.setText(String.valueOf(settings.getCaravanMaxAuthorizedWeight()));
        }

        statusControlWeightSwitch(settings.isControlWeightEnabled());
    }

    /**
     * Gate behind dismiss and back press. With weight control off, the dialog closes at once. With
     * it on, the dialog closes only when both fields hold text; otherwise each empty field turns
     * red, each filled one returns to default, and the dialog stays open. super.dismiss is used
     * because this.dismiss would loop back into this method.
     */
    private void onDismissDialogActions() {

        if (!switchControlWeightEnabled.isChecked()) {
            super.dismiss();
            return;
        }
        Editable unladen = editTextCaravanUnladenWeight.getText();
        Editable maxAuth = editTextCaravanMaxAuthWeight.getText();

        boolean isEmptyFieldUnladen = (unladen == null || unladen.length() == 0);
        boolean isEmptyFieldAuth = (maxAuth == null || maxAuth.length() == 0);

        if (isEmptyFieldAuth || isEmptyFieldUnladen) {

            if (isEmptyFieldUnladen) {
                redColorEditext(editTextCaravanUnladenWeight);
            } else {
                defaultColorEditext(editTextCaravanUnladenWeight);
            }

            if (isEmptyFieldAuth) {
                redColorEditext(editTextCaravanMaxAuthWeight);
            } else {
                defaultColorEditext(editTextCaravanMaxAuthWeight);
            }
        } else {
            super.dismiss();
        }
    }


    /**
     * Error look for a required weight field left empty; defaultColorEditext restores the normal
     * selector.
     */
    private void redColorEditext(EditText editText) {
        editText.setBackground(ContextCompat.getDrawable(activityBase, R.drawable.shape_edittext_selector_error));
    }

    private void defaultColorEditext(EditText editText) {
        editText.setBackground(ContextCompat.getDrawable(activityBase, R.drawable.shape_edittext_selector_default));
    }

    /**
     * Applies an on/off state to the switch, the weight views and the saved settings. Turning on
     * enables the fields, sets up the keyboard on focus for the fromInfo case, focuses the unladen
     * field and saves the flag. Turning off saves the flag as false with both weights reset to 0,
     * then hides the keyboard and clears and greys out the fields.
     */
    private void statusControlWeightSwitch(boolean enabled) {
        if (enabled) {
            switchControlWeightEnabled.setChecked(true);
            statusAllView(true);

            // The focus listener is installed again each time weight control is switched on. post
            // runs the keyboard request on a later pass of the UI thread, after the focus change
            // is handled. hasFocus is the value captured when focus changed.
            editTextCaravanUnladenWeight.setOnFocusChangeListener((focusedView, hasFocus) -> {
                editTextCaravanUnladenWeight.post(() -> {
                    if (hasFocus && fromInfo) {
                        InputMethodManager imm = (InputMethodManager) activityBase
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(editTextCaravanUnladenWeight, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
            });

            // Focus is requested after the listener is installed, so this focus change reaches the
            // listener.
            editTextCaravanUnladenWeight.requestFocus();

            ApplicationSettings settings = settingsManager.getSettings();
            settings.setControlWeightEnabled(true);
            settingsManager.saveSettings(settings);
        } else {
            // Weights are zeroed before statusAllView clears the fields. Clearing a field fires
            // its watcher with empty text, which saves nothing, so the stored zeros are what
            // remain.
            ApplicationSettings settings = settingsManager.getSettings();
            settings.setControlWeightEnabled(false);
            settings.setCaravanMaxAuthorizedWeight(0);
            settings.setCaravanUnladenWeight(0);
            settingsManager.saveSettings(settings);

            hideKeyboard(activityBase);
            switchControlWeightEnabled.setChecked(false);
            statusAllView(false);

        }
    }

    /**
     * Hides the keyboard for the window of the view focused in this dialog; when nothing has focus
     * it falls back to a new View, so there is still a view to ask for a token.
     */
    private void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Enables or disables the weight section. Titles and edit texts change both alpha and enabled
     * state, while the kg labels change alpha only. Both branches end by restoring default
     * backgrounds; in the off branch this undoes the red that clearing the fields triggers through
     * their watchers.
     */
    private void statusAllView(boolean isEnabled) {
        if (isEnabled) {
            textViewTitleSettingsCaravanWeight.setAlpha(C.ALPHA_ENABLE);
            textViewTitleCaravanUnladenWeight.setAlpha(C.ALPHA_ENABLE);
            editTextCaravanUnladenWeight.setAlpha(C.ALPHA_ENABLE);
            textViewTitleCaravanMaxAuthWeight.setAlpha(C.ALPHA_ENABLE);
            editTextCaravanMaxAuthWeight.setAlpha(C.ALPHA_ENABLE);

            textViewTitleSettingsCaravanWeight.setEnabled(true);
            textViewTitleCaravanUnladenWeight.setEnabled(true);
            editTextCaravanUnladenWeight.setEnabled(true);
            textViewTitleCaravanMaxAuthWeight.setEnabled(true);
            editTextCaravanMaxAuthWeight.setEnabled(true);
            textViewCaravanUnladenKg.setAlpha(C.ALPHA_ENABLE);
            textViewCaravanMaxAuthKg.setAlpha(C.ALPHA_ENABLE);

            defaultColorEditext(editTextCaravanUnladenWeight);
            defaultColorEditext(editTextCaravanMaxAuthWeight);
        } else {
            editTextCaravanUnladenWeight.setText("");
            editTextCaravanMaxAuthWeight.setText("");

            textViewTitleSettingsCaravanWeight.setAlpha(C.ALPHA_DISABLE);
            textViewTitleCaravanUnladenWeight.setAlpha(C.ALPHA_DISABLE);
            editTextCaravanUnladenWeight.setAlpha(C.ALPHA_DISABLE);
            textViewTitleCaravanMaxAuthWeight.setAlpha(C.ALPHA_DISABLE);
            editTextCaravanMaxAuthWeight.setAlpha(C.ALPHA_DISABLE);

            textViewTitleSettingsCaravanWeight.setEnabled(false);
            textViewTitleCaravanUnladenWeight.setEnabled(false);
            editTextCaravanUnladenWeight.setEnabled(false);
            textViewTitleCaravanMaxAuthWeight.setEnabled(false);
            editTextCaravanMaxAuthWeight.setEnabled(false);
            textViewCaravanUnladenKg.setAlpha(C.ALPHA_DISABLE);
            textViewCaravanMaxAuthKg.setAlpha(C.ALPHA_DISABLE);

            defaultColorEditext(editTextCaravanUnladenWeight);
            defaultColorEditext(editTextCaravanMaxAuthWeight);
        }
    }


    private void updateSizeTextViewExample(int size) {
        // Interprets the size as dip units.
        textViewFontSizeExample.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void onBackPressed() {

        // Sends back presses through the checking dismiss instead of closing directly.
        this.dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss call is checked first; the dialog actually closes only through
        // super.dismiss in onDismissDialogActions.
        onDismissDialogActions();
    }
}
