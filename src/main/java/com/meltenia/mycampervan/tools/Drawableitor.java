/*
 * Maps list codes, language tags and provider types to Android resource ids for icons, images,
 * logos, labels and layouts. The context is used only to look up drawables by name. getListIcon
 * and getMyCamperVanSelectionImage use the same codes "1" to "11" as
 * Stringer.getStringTitleByList, so one code yields a list's icon, picture and title.
 */
package com.meltenia.mycampervan.tools;

import android.content.Context;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.tools.sharing.Sharinator;

public class Drawableitor {

    Context ctx;

    public Drawableitor(Context ctx) {
        this.ctx = ctx;
    }

    public int getListIcon(String code) {
        // A switch on a String calls hashCode first, so a null code throws NullPointerException.
        // Any code outside "1" to "11" gets the bed icon.
        switch (code) {
            case "1":return R.drawable.ic_clothes_shoes;
            case "2":return R.drawable.ic_sleeping_bag;
            case "3":return R.drawable.ic_rear_storage;
            case "4":return R.drawable.ic_front_storage;
            case "5":return R.drawable.ic_fridge;
            case "6":return R.drawable.ic_bath_cleaning;
            case "7":return R.drawable.ic_first_aid_kit;
            case "8":return R.drawable.ic_toolbox;
            case "9":return R.drawable.ic_entertainment;
            case "10":return R.drawable.ic_camping_furniture;
            case "11":return R.drawable.ic_electronic;
            default:
                return R.drawable.ic_bed;
        }
    }

    public int getMyCamperVanSelectionImage(String code) {
        switch (code) {
            case "1":return R.drawable.my_camper_van_suitcases;
            case "2":return R.drawable.my_camper_van_lift_bed;
            case "3":return R.drawable.my_camper_van_rear_side;
            case "4":return R.drawable.my_camper_van_front_side;
            case "5":return R.drawable.my_camper_van_bbq;
            case "6":return R.drawable.my_camper_van_bath;
            case "7":return R.drawable.my_camper_van_aid_kit;
            case "8":return R.drawable.my_camper_van_toolbox;
            case "9":return R.drawable.my_camper_van_surf;
            case "10":return R.drawable.my_camper_van_umbrella;
            case "11":return R.drawable.my_camper_van_radio;
            default:
                // Unknown codes fall back to a toolbox icon rather than an image from the
                // my_camper_van set.
                return R.drawable.ic_toolbox;
        }
    }

    public int getLogoByLanguage(String language) {
        switch (language) {
            case "de":return R.drawable.logo_title_de;
            case "it":return R.drawable.logo_title_it;
            case "fr":return R.drawable.logo_title_fr;
            case "en":return R.drawable.logo_title_en;
            // "es" and any other tag, for example "pt", get the Spanish logo.
            case "es":
            default:
                return R.drawable.logo_title_es;
        }
    }

    public int getProviderLogoDrawable(Sharinator.ProviderTypeEnum type) {
        switch (type) {
            // Only WHATSAPP has its own logo, and every other provider type shares the generic
            // one. getProviderLogoText follows the same rule for labels.
            case WHATSAPP:
                return R.drawable.ic_whatsapp_channel;
            default:
                return R.drawable.ic_other_channel;
        }
    }

    public int getProviderLogoText(Sharinator.ProviderTypeEnum type) {
        switch (type) {
            case WHATSAPP:
                return R.string.provider_whatsapp;
            default:
                return R.string.provider_others;
        }
    }


    public int getDrawableIdentifierByName(String name) {
        // getIdentifier returns 0 when the app's package has no drawable by that name.
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    /**
     * true selects the disabled sublist layout, and false selects the enabled one.
     */
    public int getSublistLayout(boolean isDisable) {
        if (isDisable) {
            return R.layout.menu_context_item_sublist_disable;
        }
        return R.layout.menu_context_item_sublist_enable;
    }
}
