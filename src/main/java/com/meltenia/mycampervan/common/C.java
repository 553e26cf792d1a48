/*
 * Holds app-wide constants: list identifiers, item and status codes, font sizes, language codes
 * and other fixed values that the rest of the code compares against.
 */
package com.meltenia.mycampervan.common;

public class C {
    /**
     * Not final and not initialized here, so it starts at 0 until assigned elsewhere;
     * DEFAULT_FONT_SIZE_LEVEL is also mutable, starting at level 2, whose value is 12.
     */
    public static int DEFAULT_WEIGHT;
    public static int DEFAULT_FONT_SIZE_LEVEL = 2;

    public static final String TAG_BILLING = "billing";
    public static final String TAG_MESSAGING = "messaging";

    /**
     * List identifiers are the strings "1" to "11", matching MAX_LISTS.
     */
    public static final String LIST_CLOTHES_AND_SHOES = "1";
    public static final String LIST_BED = "2";
    public static final String LIST_REAR_STORAGE = "3";
    public static final String LIST_FRONT_STORAGE = "4";
    public static final String LIST_FOOD_AND_DRINK = "5";
    public static final String LIST_BATH_AND_HYGIENE = "6";
    public static final String LIST_FIRST_AID = "7";
    public static final String LIST_TOOLBOX = "8";
    public static final String LIST_ENTERTAINMENT = "9";
    public static final String LIST_CAMPING_FURNITURE = "10";
    public static final String LIST_ELECTRONIC = "11";

    public static final int TO_LEFT = 0;
    public static final int TO_RIGHT = 1;

    public static final String ENV_PRODUCTION = "prod";

    public static final String EMPTY_QUANTITY = "1";
    public static final String EMPTY_WEIGHT = "1.0";
    /**
     * STATUS_STOCK and STATUS_ENABLE share "0", so comparing against either gives the same result.
     */
    public static final String STATUS_STOCK = "0";
    public static final String STATUS_ENABLE = "0";

    public static final String EMPTY_VALUE = "*#*";
    public static final String EMPTY_STRING = "";
    public final static Integer EMPTY_STRING_VALUE = 103301;
    public static final String ERROR_STRING = "##ERROR##";
    public static final String DEFAULT_USER_NAME = "##&&##";

    /**
     * These values act as flags: each COMB value is the sum of the LIST values it names, e.g.
     * COMB_CHECK_WEIGHT 3 = 1 + 2 and COMB_CHECK_WEIGHT_QUANTITY 8 = 1 + 2 + 5; because 1, 2 and 5
     * give distinct sums for every subset, each sum identifies one combination.
     */
    public static final int LIST_CHECK = 1;
    public static final int LIST_WEIGHT = 2;
    public static final int LIST_QUANTITY = 5;

    public static final int COMB_NONE = 0;
    public static final int COMB_CHECK = 1;
    public static final int COMB_WEIGHT = 2;
    public static final int COMB_CHECK_WEIGHT = 3;
    public static final int COMB_QUANTITY = 5;
    public static final int COMB_CHECK_QUANTITY = 6;
    public static final int COMB_WEIGHT_QUANTITY = 7;
    public static final int COMB_CHECK_WEIGHT_QUANTITY = 8;

    /**
     * ListTools builds per-list arrays with indexes 0 to MAX_LISTS inclusive, i.e. 12 entries.
     */
    public static final int MAX_LISTS = 11;
    public static final String PARENT_ROOT = "r_00_t";
    /**
     * Each level's value is 8 plus twice the level, from 10 at level 1 to 18 at level 5.
     */
    public static final int FONT_SIZE_LEVEL_1 = 1;
    public static final int FONT_SIZE_LEVEL_1_VALUE = 10;
    public static final int FONT_SIZE_LEVEL_2 = 2;
    public static final int FONT_SIZE_LEVEL_2_VALUE = 12;
    public static final int FONT_SIZE_LEVEL_3 = 3;
    public static final int FONT_SIZE_LEVEL_3_VALUE = 14;
    public static final int FONT_SIZE_LEVEL_4 = 4;
    public static final int FONT_SIZE_LEVEL_4_VALUE = 16;
    public static final int FONT_SIZE_LEVEL_5 = 5;
    public static final int FONT_SIZE_LEVEL_5_VALUE = 18;

    /**
     * SearchItemAdapter drops items of the two ADD types from search results.
     */
    public static final String ITEM_TYPE_ADD_LEVEL_0 = "1";
    public static final String ITEM_TYPE_ADD_LEVEL_1 = "2";
    public static final String ITEM_TYPE_BRANCH_LEVEL_0 = "3";
    public static final String ITEM_TYPE_BRANCH_LEVEL_0_ROOT = "4";
    public static final String ITEM_TYPE_BRANCH_LEVEL_1 = "5";

    public static final int JUMP_TO_SHOW_AD = 1;
    public static final String CHANNEL_ID_FOR_PUSH = "push";

    public static final String LANGUAGE_EN = "en";
    public static final String LANGUAGE_IT = "it";
    public static final String LANGUAGE_FR = "fr";
    public static final String LANGUAGE_DE = "de";
    public static final String LANGUAGE_ES = "es";
    public static final String NAME_DATA_APP_SETTINGS = "app";
    public static final String NAME_DATA_USER = "myUser";
    public static final String NAME_DATA_LIST_TYPE = "list";

    /**
     * Alpha values for views: fully opaque when enabled and 0.2 when disabled.
     */
    public static final float ALPHA_ENABLE = 1f;
    public static final float ALPHA_DISABLE = 0.2f;
    public static final long TIME_PAUSE_BEFORE_LOAD_ITEM_FROM_FIREBASE = 600;
    public static final long ERROR_LONG = -99999;

}
