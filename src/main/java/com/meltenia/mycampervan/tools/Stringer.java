/*
 * Turns list codes into localised titles read from the held context's string resources, and gives
 * one hint string for items. It uses the same codes "1" to "11" as Drawableitor.
 */
package com.meltenia.mycampervan.tools;

import android.content.Context;

import com.meltenia.mycampervan.R;

public class Stringer {

    Context ctx;

    public Stringer(Context ctx) {
        this.ctx = ctx;
    }

    public String getStringTitleByList(String code) {
        // A null code throws NullPointerException, and an unknown code gets the literal,
        // unlocalised "List".
        switch (code) {
            case "1": return ctx.getResources().getString(R.string.title_list_clothes_and_shoes);
            case "2": return ctx.getResources().getString(R.string.title_list_bed);
            case "3": return ctx.getResources().getString(R.string.title_list_rear_storage);
            case "4": return ctx.getResources().getString(R.string.title_list_front_storage);
            case "5": return ctx.getResources().getString(R.string.title_list_food_and_drink);
            case "6": return ctx.getResources().getString(R.string.title_list_bath_and_hygiene);
            case "7": return ctx.getResources().getString(R.string.title_list_first_aid_kit);
            case "8": return ctx.getResources().getString(R.string.title_list_toolbox);
            case "9": return ctx.getResources().getString(R.string.title_list_entertainment);
            case "10": return ctx.getResources().getString(R.string.title_list_camping_furniture);
            case "11": return ctx.getResources().getString(R.string.title_list_electronic);
            default:
                return "List";
        }
    }

    public String getStringItemByList(String code) {
        // With only a default branch, every code gets the same item hint text.
        switch (code) {
            default:
                return ctx.getResources().getString(R.string.item_hint_text);
        }
    }
}
