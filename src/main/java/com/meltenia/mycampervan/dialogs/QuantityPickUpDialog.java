/*
 * Shows a cancelable dialog with a number picker, preset from the item's quantity text. The OK
 * button stores the picked value as a string and closes the dialog. Callers read getQuantityPickUp
 * after the dialog is dismissed. The value stays null when the dialog was closed by Back or by
 * cancelling instead of OK.
 */
package com.meltenia.mycampervan.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.shawnlin.numberpicker.NumberPicker;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.model.Item;

public class QuantityPickUpDialog extends Dialog {

    private Item item;
    private Button buttonOk;
    private String quantityPickUp = null;
    private NumberPicker numberButtonQuantity;

    /**
     * Constructor.
     */
    public QuantityPickUpDialog(ActivityBase context, Item item) {
        // The custom dialog style is passed to the Dialog superclass.
        super(context, R.style.CustomDialog);
        this.item = item;
        setContentView(R.layout.dialog_quantity_pickup);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numberButtonQuantity = findViewById(R.id.dialog_quantity_number);

        // Presetting is skipped when there is no item or the quantity is null or empty, so the
        // picker keeps its layout default.
        if (item != null && item.getQuantity() != null && !item.getQuantity().isEmpty()) {
            // A quantity of "3" presets the picker to 3. Non-numeric text makes parseInt throw
            // NumberFormatException.
            numberButtonQuantity.setValue(Integer.parseInt(item.getQuantity()));
        }

        buttonOk = findViewById(R.id.dialog_quantity_button_ok);

        buttonOk.setOnClickListener(view -> onClickButton());

    }

    private void onClickButton() {
        // Storing the value before dismissing makes it readable from a dismiss listener.
        quantityPickUp = String.valueOf(numberButtonQuantity.getValue());
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public String getQuantityPickUp() {
        // Returns null unless OK was pressed.
        return quantityPickUp;
    }
}
