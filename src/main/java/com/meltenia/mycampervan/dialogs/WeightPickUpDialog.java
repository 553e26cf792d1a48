/*
 * Lets the user pick a weight with two number pickers, one for the integer part and one for the
 * decimal part, optionally prefilled from an item. Pressing OK stores the choice as a string and
 * dismisses. The caller reads it afterwards through getWeightPickup, which stays null if the
 * dialog was closed any other way.
 */
package com.meltenia.mycampervan.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.shawnlin.numberpicker.NumberPicker;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.model.Item;

public class WeightPickUpDialog extends Dialog {

    private Button buttonOk;
    private String weightPickup = null;
    private Item item;

    private NumberPicker numberButtonIntegerPart;
    private NumberPicker numberButtonDecimalPart;

    public WeightPickUpDialog(ActivityBase activity, Item item) {
        super(activity, R.style.CustomDialog);
        this.item = item;
        setContentView(R.layout.dialog_weight_pickup);
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        numberButtonIntegerPart = findViewById(R.id.dialog_weight_integer_part);
        numberButtonDecimalPart = findViewById(R.id.dialog_weight_decimal_part);

        // Prefill expects the weight as a string with a dot: for example "12.5" splits into 12 and
        // 5. Without an item or a weight, the pickers keep their layout defaults.
        if (item != null && item.getWeight()!=null && !item.getWeight().isEmpty()){
            //extract int and dec part
            String[] weightPart = item.getWeight().split("\\.");
            numberButtonIntegerPart.setValue(Integer.parseInt(weightPart[0]));
            numberButtonDecimalPart.setValue(Integer.parseInt(weightPart[1]));
        }

        buttonOk = findViewById(R.id.dialog_weight_button_ok);
        buttonOk.setOnClickListener(v -> onClickButton());
    }

    private void onClickButton() {
        // Joins the two picker values with a dot, so 12 and 5 give "12.5", the same form the
        // prefill splits.
        this.weightPickup = numberButtonIntegerPart.getValue() + "." +  numberButtonDecimalPart.getValue();
        this.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Null until OK is pressed, so a null result means the dialog closed without a pick.
     */
    public String getWeightPickup(){
        return weightPickup;
    }
}
