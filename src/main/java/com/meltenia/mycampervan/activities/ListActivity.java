/*
 * Shows one numbered list of a user's items in a RecyclerView, with a popup menu that turns check,
 * weight and quantity modes on or off for that list, plus search and sharing. The user, the list
 * number and the settings arrive as intent extras. After a short delay the item service is asked
 * for the list's items and answers through onResult, which builds the ItemAdapter, or which first
 * saves a placeholder item when the list is empty. Each list's mode code lives in the user's alias
 * string, indexed by list number, and every toggle rewrites that string, saves the user and
 * recomputes the weight total. Swipes and the back button go to a neighbouring list or the main
 * screen, with a shared counter deciding when a loaded interstitial ad is shown first.
 */
package com.meltenia.mycampervan.activities;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.adapter.ItemAdapter;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.common.OnSwipeTouchListener;
import com.meltenia.mycampervan.dialogs.SearchListDialog;
import com.meltenia.mycampervan.dialogs.SharingDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BaseService;
import com.meltenia.mycampervan.service.ItemService;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.tools.CommonTools;
import com.meltenia.mycampervan.tools.Drawableitor;
import com.meltenia.mycampervan.tools.SharingPreferents;
import com.meltenia.mycampervan.tools.Stringer;
import com.meltenia.mycampervan.tools.Tools;
import com.meltenia.mycampervan.tools.sharing.Sharinator;
import com.meltenia.mycampervan.tools.sharing.SharingProviderCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives item-service replies through onResult and onError, and the chosen share target through
 * refreshView, so it is passed as the callback to both services and dialogs.
 */
public class ListActivity extends ActivityBase implements BaseService.FirebaseCallbackResult, SharingProviderCallback {

    // Attributes
    private Stringer st;
    private AdView adViewMainBanner;
    /**
     * Stays null until the load callback delivers an ad and is set back to null if loading fails,
     * so each show call is guarded by a null check and falls back to plain navigation.
     */
    private InterstitialAd interstitialAd = null;

    private Drawableitor dr;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerViewList;
    private TextView textViewTitle;
    private TextView textViewTotalWeight;
    private ImageView imageViewButtonMenu;
    private ImageView imageViewIconList;
    private LinearLayout linearLayoutWeightContainer;
    private RelativeLayout mainContent;

    /**
     * Items returned by the item service for this list. When the list was empty it holds only the
     * placeholder item at index 0, whose id is filled in once the add request answers.
     */
    private List<Item> itemList;
    private MaterialPopupMenu menu;
    private ItemAdapter itemAdapter;
    private LinearLayoutManager linearLayoutManager;
    private User myUser;
    /**
     * List number kept as a string and parsed with Integer.parseInt wherever it indexes the
     * options and totals lists or drives swipe navigation, so it must be a valid integer.
     */
    private String listType;
    private Typeface defaultFont;
    private ApplicationSettings applicationSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);

        // Font family for activity
        defaultFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.default_font));

        mainContent = findViewById(R.id.activity_list_main_content);

        // The user is required by nearly every method here, since mode codes, totals and the ad
        // test all read from it.
        myUser = getIntent().getParcelableExtra("myUser");

        // Get list type
        listType = getIntent().getStringExtra("list");

        // If unpacking user from intent fails error out
        if (myUser == null || listType == null) {
            ErrorController.showError(this, ErrorController.ErrorType.GENERIC_ERROR);
        }

        // If the settings extra is missing, an error is shown and defaults are used, so the
        // adapter and later navigation still receive a settings object.
        applicationSettings = getIntent().getParcelableExtra("app");

        if (applicationSettings == null) {
            ErrorController.showError(this, ErrorController.ErrorType.GENERIC_ERROR);
            applicationSettings = ApplicationSettings.createDefaultSettings();
        }

        //AdMob
        adViewMainBanner = findViewById(R.id.activity_list_ads_banner);

        // Users whose missions value equals C.EMPTY_STRING_VALUE and whose score is 1 get no
        // banner and no interstitial load. onBackPressed and onSwipeGesture apply the same test to
        // skip the ad counter for them.
        if (myUser.getMissions().equals(C.EMPTY_STRING_VALUE) && myUser.getScore().equals(1L)) {
            adViewMainBanner.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The interstitial is preloaded here, so it is usually ready by the time the user
            // swipes or presses back. Until the callback fires, the field stays null.
            InterstitialAd.load(ListActivity.this, "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd loadedAd) {
                    interstitialAd = loadedAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAd = null;
                }
            });


            AdRequest bannerAdRequest = new AdRequest.Builder().build();
            adViewMainBanner.loadAd(bannerAdRequest);
        }

        // A right swipe asks nextList for the previous list (C.TO_LEFT) and animates left to
        // right; a left swipe asks for the next list and animates the other way.
        mainContent.setOnTouchListener(new OnSwipeTouchListener(this) {
            public void onSwipeRight() {
                onSwipeGesture(nextList(C.TO_LEFT), CommonTools.AnimationType.LEFT_TO_RIGHT);
            }

            public void onSwipeLeft() {
                onSwipeGesture(nextList(C.TO_RIGHT), CommonTools.AnimationType.RIGHT_TO_LEFT);
            }
        });

        // Tools
        dr = new Drawableitor(this);

        st = new Stringer(this);

        swipeRefreshLayout = findViewById(R.id.activity_list_swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The spinner stays on from here until loadItemList turns it off once items have arrived.
        swipeRefreshLayout.setRefreshing(true);

        recyclerViewList = findViewById(R.id.activity_list_recycler);

        textViewTitle = findViewById(R.id.activity_list_title);
        textViewTitle.setTypeface(defaultFont, Typeface.BOLD);
        textViewTitle.setText(st.getStringTitleByList(listType));

        imageViewButtonMenu = findViewById(R.id.activity_list_button_menu);
        // The menu is built once at the end of onCreate and reused by each click.
        imageViewButtonMenu.setOnClickListener(v -> onClickMenu(v));

        imageViewIconList = findViewById(R.id.activity_list_icon);
        imageViewIconList.setImageResource(dr.getListIcon(listType));

        linearLayoutWeightContainer = findViewById(R.id.activity_list_weight_container);
        textViewTotalWeight = findViewById(R.id.activity_list_weight_number);

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerViewList.setLayoutManager(linearLayoutManager);

        // Starts hidden; initShowWeight reveals it after loading if this list's mode code includes
        // weight.
        showWeightView(false);

        // The item request is delayed by C.TIME_PAUSE_BEFORE_LOAD_ITEM_FROM_FIREBASE, and its
        // reply comes back to onResult on this activity.
        new Handler().postDelayed(() -> {
            Get.itemService().getItemsByListType(myUser, listType, ListActivity.this);
        }, C.TIME_PAUSE_BEFORE_LOAD_ITEM_FROM_FIREBASE);

        // Create menu
        menu = generateMenu();
    }


    /**
     * Steps the list number around a ring from 1 to C.MAX_LISTS. For example, with list 1 and
     * C.TO_LEFT it returns C.MAX_LISTS, and with list C.MAX_LISTS and any other operation it
     * returns 1; otherwise it returns one less or one more.
     */
    private int nextList(int operation) {
        // Current list
        final int currentList = Integer.parseInt(listType);

        // Calculate direction of the list
        int nextList = C.MAX_LISTS;

        // Any operation value other than C.TO_LEFT is treated as a move forward.
        if (operation == C.TO_LEFT) {
            if (currentList == 1) {
                nextList = C.MAX_LISTS;
            } else {
                nextList = currentList - 1;
            }
        } else {
            if (currentList == C.MAX_LISTS) {
                nextList = 1;
            } else {
                nextList = currentList + 1;
            }
        }

        return nextList;
    }

    /* CLICK EVENTS */
    private void onClickMenu(View view) {
        // The clicked view is the anchor the popup is shown against.
        openMenu(view);
    }

    /* POP UP MENU */
    private void openMenu(View view) {
        // The button shows an up arrow while the menu is open; the dismiss listener from
        // generateMenu restores the menu icon.
        imageViewButtonMenu.setImageResource(R.drawable.ic_arrow_up);

        menu.show(ListActivity.this, view);
    }

    /**
     * Builds a five-entry popup whose entries each use their own layout and open the matching
     * dialog.
     */
    private MaterialPopupMenu generateMenu() {

        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();

        //size of menu
        builder.setDropDownVerticalOffset(Tools.dpToPx(30, this));
        // Offsets and width are converted from dp to pixels so the popup lines up with the button
        // on any screen density.
        builder.setDropDownHorizontalOffset(Tools.dpToPx(-8, this));
        builder.setFixedContentWidthInPx(Tools.dpToPx(46, this));

        //style
        builder.setStyle(R.style.Widget_MPM_Menu_Dark_CustomBackground_list);

        //sections
        builder.section(section -> {

            // Check option
            section.customItem(item -> {
                item.setLayoutResId(R.layout.menu_list_checked_type);
                // The builder's callbacks are Unit-returning functions, so each Java lambda here
                // ends with return null.
                item.setCallback(() -> {
                    dialogCheckListOption();
                    return null;
                });
                return null;
            });

            // Weight option
            section.customItem(item -> {
                item.setLayoutResId(R.layout.menu_list_weight_type);
                item.setCallback(() -> {
                    dialogWeightListOption();
                    return null;
                });
                return null;
            });

            // Quantity option
            section.customItem(item -> {
                item.setLayoutResId(R.layout.menu_list_quantity_type);
                item.setCallback(() -> {
                    dialogQuantityListOption();
                    return null;
                });
                return null;
            });

            // Sharing option
            section.customItem(item -> {
                item.setLayoutResId(R.layout.menu_list_sharing);
                item.setCallback(() -> {
                    showSharingDialog();
                    return null;
                });
                return null;
            });

            // Search option
            section.customItem(item -> {
                item.setLayoutResId(R.layout.menu_list_search_item);
                item.setCallback(() -> {
                    showSearchDialog();
                    return null;
                });
                return null;
            });

            // Closes the section block; the builder also expects a null return here.
            return null;
        });

        MaterialPopupMenu menu = builder.build();

        // Runs on every dismiss, whether or not an entry was picked, so the icon swapped in
        // openMenu is always restored.
        menu.setOnDismissListener(() -> {
            imageViewButtonMenu.setImageResource(R.drawable.ic_menu_list);
            return null;
        });

        return menu;
    }


    /**
     * Shows an enable/disable dialog for check mode and hides whichever button would not change
     * the current state.
     */
    private void dialogCheckListOption() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_checked_list_title)
                .setMessage(R.string.dialog_checked_list_body)
                .setPositiveButton(R.string.dialog_checked_list_enable, (dialogInterface, i) -> enableCheckList(true))
                .setNegativeButton(R.string.dialog_checked_list_disable, (dialogInterface, i) -> enableCheckList(false))
                .show();

        // Looked up only after show(), because the dialog's views exist only once it has been
        // shown; the same holds for the message and buttons below.
        TextView alertTitle = dialog.findViewById(R.id.alertTitle);
        alertTitle.setTypeface(defaultFont);

        TextView message = dialog.findViewById(android.R.id.message);
        message.setTypeface(defaultFont);

        Button button1 = dialog.findViewById(android.R.id.button1);
        button1.setTextColor(ContextCompat.getColor(this, R.color.green_symbols_lists));
        button1.setTypeface(defaultFont, Typeface.BOLD);

        Button button2 = dialog.findViewById(android.R.id.button2);
        button2.setTextColor(ContextCompat.getColor(this, R.color.red_symbols_lists));
        button2.setTypeface(defaultFont, Typeface.BOLD);

        // The list number is used directly as the index into the split options list.
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        // Codes without check leave only the enable button visible.
        if (optionType == C.COMB_NONE || optionType == C.COMB_WEIGHT || optionType == C.COMB_QUANTITY || optionType == C.COMB_WEIGHT_QUANTITY) {
            button2.setVisibility(View.GONE);
        }

        // Codes that already include check leave only the disable button visible.
        if (optionType == C.COMB_CHECK || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            button1.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as dialogCheckListOption, but the two button groups are split by whether the
     * code includes weight.
     */
    private void dialogWeightListOption() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_weight_list_title)
                .setMessage(R.string.dialog_weight_list_body)
                .setPositiveButton(R.string.dialog_weight_list_enable, (dialogInterface, i) -> enableWeightList(true))
                .setNegativeButton(R.string.dialog_weight_list_disable, (dialogInterface, i) -> enableWeightList(false))
                .show();

        TextView alertTitle = dialog.findViewById(R.id.alertTitle);
        alertTitle.setTypeface(defaultFont);

        TextView message = dialog.findViewById(android.R.id.message);
        message.setTypeface(defaultFont);

        Button button1 = dialog.findViewById(android.R.id.button1);
        button1.setTextColor(ContextCompat.getColor(this, R.color.green_symbols_lists));
        button1.setTypeface(defaultFont, Typeface.BOLD);

        Button button2 = dialog.findViewById(android.R.id.button2);
        button2.setTextColor(ContextCompat.getColor(this, R.color.red_symbols_lists));
        button2.setTypeface(defaultFont, Typeface.BOLD);

        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        // Codes without weight hide the disable button; codes with weight, listed next, hide the
        // enable button.
        if (optionType == C.COMB_NONE || optionType == C.COMB_CHECK || optionType == C.COMB_QUANTITY || optionType == C.COMB_CHECK_QUANTITY) {
            button2.setVisibility(View.GONE);
        }

        if (optionType == C.COMB_WEIGHT || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            button1.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern again, with the codes split by whether they include quantity.
     */
    private void dialogQuantityListOption() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.dialog_quantity_list_title)
                .setMessage(R.string.dialog_quantity_list_body)
                .setPositiveButton(R.string.dialog_quantity_list_enable, (dialogInterface, i) -> enableQuantityList(true))
                .setNegativeButton(R.string.dialog_quantity_list_disable, (dialogInterface, i) -> enableQuantityList(false))
                .show();

        TextView alertTitle = dialog.findViewById(R.id.alertTitle);
        alertTitle.setTypeface(defaultFont);

        TextView message = dialog.findViewById(android.R.id.message);
        message.setTypeface(defaultFont);

        Button button1 = dialog.findViewById(android.R.id.button1);
        button1.setTextColor(ContextCompat.getColor(this, R.color.green_symbols_lists));
        button1.setTypeface(defaultFont, Typeface.BOLD);

        Button button2 = dialog.findViewById(android.R.id.button2);
        button2.setTextColor(ContextCompat.getColor(this, R.color.red_symbols_lists));
        button2.setTypeface(defaultFont, Typeface.BOLD);

        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        // Codes without quantity hide the disable button; codes with quantity hide the enable
        // button.
        if (optionType == C.COMB_NONE || optionType == C.COMB_CHECK || optionType == C.COMB_WEIGHT || optionType == C.COMB_CHECK_WEIGHT) {
            button2.setVisibility(View.GONE);
        }

        if (optionType == C.COMB_QUANTITY || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            button1.setVisibility(View.GONE);
        }
    }

    /**
     * Adds or removes the check flag in this list's code, then saves and redraws. For example,
     * C.COMB_WEIGHT with isChecked true becomes C.COMB_WEIGHT + C.LIST_CHECK. A code that already
     * has, or lacks, the flag is left as it is, but the user is still saved.
     */
    private void enableCheckList(boolean isChecked) {
        // Get settings
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        // Current option of this list
        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        if (isChecked) {
            if (optionType == C.COMB_NONE || optionType == C.COMB_WEIGHT || optionType == C.COMB_QUANTITY || optionType == C.COMB_WEIGHT_QUANTITY) {
                // The new code is the old one plus C.LIST_CHECK; disabling subtracts the same
                // amount.
                options.set(intListType, String.valueOf(optionType + C.LIST_CHECK));
            }
        } else {
            if (optionType == C.COMB_CHECK || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
                options.set(intListType, String.valueOf(optionType - C.LIST_CHECK));
            }
        }

        // The edited options list is joined back into the alias string before the user is sent to
        // the user service.
        myUser.setAlias(ListTools.optionsListToString(options));

        // Update user into backend
        Get.userService().updateUser(myUser);

        // The adapter may not exist yet if items are still loading; in that case updateWeight also
        // returns at once.
        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();

        // Recomputed because check mode makes the total count only items in stock.
        updateWeight();
    }

    /**
     * Like enableCheckList, with C.LIST_WEIGHT. The weight bar is shown or hidden only when the
     * code really changes.
     */
    private void enableWeightList(boolean isChecked) {
        // Get settings
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        // Current option of this list
        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        if (isChecked) {
            if (optionType == C.COMB_NONE || optionType == C.COMB_CHECK || optionType == C.COMB_QUANTITY || optionType == C.COMB_CHECK_QUANTITY) {
                options.set(intListType, String.valueOf(optionType + C.LIST_WEIGHT));

                showWeightView(isChecked);
            }
        } else {
            if (optionType == C.COMB_WEIGHT || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
                options.set(intListType, String.valueOf(optionType - C.LIST_WEIGHT));

                showWeightView(isChecked);
            }
        }

        // Convert from option to string
        myUser.setAlias(ListTools.optionsListToString(options));

        // Update user into backend
        Get.userService().updateUser(myUser);

        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();

        updateWeight();
    }

    /**
     * Like enableCheckList, with C.LIST_QUANTITY. The total is recomputed because quantity mode
     * multiplies each weight by the item's quantity.
     */
    private void enableQuantityList(boolean isChecked) {
        // Get settings
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        // Current option of this list
        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        if (isChecked) {
            if (optionType == C.COMB_NONE || optionType == C.COMB_CHECK || optionType == C.COMB_WEIGHT || optionType == C.COMB_CHECK_WEIGHT) {
                options.set(intListType, String.valueOf(optionType + C.LIST_QUANTITY));
            }
        } else {
            if (optionType == C.COMB_QUANTITY || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
                options.set(intListType, String.valueOf(optionType - C.LIST_QUANTITY));
            }
        }

        // Convert from option to string
        myUser.setAlias(ListTools.optionsListToString(options));

        // Update user into backend
        Get.userService().updateUser(myUser);

        if (itemAdapter != null) itemAdapter.notifyDataSetChanged();

        updateWeight();
    }

    /**
     * Does nothing until items are loaded. The dialog gets the adapter's current items.
     */
    private void showSearchDialog() {
        if (itemAdapter != null) {
            new SearchListDialog(this, this, itemAdapter.getItems()).show();
        }
    }

    /**
     * Shows the weight bar when this list's code is one of the four weight combinations and hides
     * it otherwise. It is called from loadItemList after the adapter is built.
     */
    public void initShowWeight() {
        // Get settings
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        // Current option of this list
        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        if (optionType == C.COMB_WEIGHT || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            showWeightView(true);
        } else {
            showWeightView(false);
        }
    }

    public void showWeightView(boolean show) {
        if (show) {
            linearLayoutWeightContainer.setVisibility(View.VISIBLE);
        } else {
            linearLayoutWeightContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passes this activity as the sharing callback, so the chosen share target arrives in
     * refreshView.
     */
    private void showSharingDialog() {
        new SharingDialog(this, getResources().getString(R.string.dialog_sharing_list_title), this).show();
    }

    @Override
    public View getMainContentView() {
        // Exposes the root layout, the same view that carries the swipe listener.
        return mainContent;
    }


    /* BACK BUTTON */
    @Override
    public void onBackPressed() {
        // The no-ad users go straight to the main screen. For the others, a stored counter
        // alternates: when it is 0, it is bumped to 1 and the user leaves at once; on the next
        // call it reads 1, is reset to 0, and a loaded interstitial is shown first, with
        // navigation done when the ad is dismissed.
        if (myUser.getMissions().equals(C.EMPTY_STRING_VALUE) && myUser.getScore().equals(1L)) {

            goToMainActivity();

        } else {

            int counter = SharingPreferents.getInstance(ListActivity.this).getCounterAds();

            if (counter < 1) {
                SharingPreferents.getInstance(ListActivity.this).setCounterAds(counter + 1);
                goToMainActivity();
            } else {
                SharingPreferents.getInstance(ListActivity.this).setCounterAds(0);
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            goToMainActivity();
                        }
                    });

                    interstitialAd.show(ListActivity.this);
                } else {
                    // With no ad loaded, the counter is still reset and the user navigates at
                    // once.
                    goToMainActivity();
                }
            }

        }
    }

    /**
     * Returns to the main screen with the current list number as the "list" extra, along with the
     * user and settings.
     */
    private void goToMainActivity() {
        // Create a hash map for extras data
        Map<String, String> extras = new HashMap<>();
        extras.put("list", String.valueOf(listType));

        CommonTools.goToActivityWithUserAndExtras(this, MainActivity.class, myUser, extras, applicationSettings, CommonTools.AnimationType.LEFT_TO_RIGHT);
    }

    /**
     * Finishes this instance before starting a new ListActivity for the target list, so swiping
     * does not stack list screens.
     */
    private void goToListActivity(int numberList, CommonTools.AnimationType directionAnimation) {
        finish();

        // Create a hash map for extras data
        Map<String, String> extras = new HashMap<>();
        extras.put("list", String.valueOf(numberList));
        CommonTools.goToActivityWithUserAndExtras(ListActivity.this, ListActivity.class, myUser, extras, applicationSettings, directionAnimation);
    }


    /**
     * Same counter and interstitial logic as onBackPressed, but the destination is the
     * neighbouring list. The ad-counter preference is shared, so back presses and swipes together
     * drive the alternation.
     */
    private void onSwipeGesture(int numberList, CommonTools.AnimationType directionAnimation) {
        if (myUser.getMissions().equals(C.EMPTY_STRING_VALUE) && myUser.getScore().equals(1L)) {
            goToListActivity(numberList, directionAnimation);
        } else {
            int counter = SharingPreferents.getInstance(ListActivity.this).getCounterAds();

            if (counter < 1) {
                SharingPreferents.getInstance(ListActivity.this).setCounterAds(counter + 1);
                goToListActivity(numberList, directionAnimation);
            } else {
                SharingPreferents.getInstance(ListActivity.this).setCounterAds(0);
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            goToListActivity(numberList, directionAnimation);
                        }
                    });

                    interstitialAd.show(ListActivity.this);
                } else {
                    goToListActivity(numberList, directionAnimation);
                }
            }
        }
    }

    /* LISTENER RESULTS */
    @Override
    public void onResult(int requestType, Object result) {
        // A null result of any request type shows a generic error.
        if (result != null) {
            if (requestType == ItemService.ItemRequestType.REQUEST_GET_ITEMS.getRequestType()) {

                // The items request is expected to return a List of Item; the cast is unchecked.
                this.itemList = (List<Item>) result;

                // An empty list gets one placeholder item at order "0", which is saved through
                // addItem. The screen is built only after that request answers.
                if (itemList.isEmpty()) {
                    // First item for generating the list
                    itemList = new ArrayList<>();
                    Item item = Item.createAddListItemLevel0(myUser, listType);
                    // Position will be zero
                    item.setOrder("0");

                    itemList.add(item);

                    // The reply comes back here as REQUEST_ADD_ITEM, after itemList has already
                    // been set to the one-element list.
                    Get.itemService().addItem(item, this);
                } else {
                    loadItemList();
                }
            } else if (requestType == ItemService.ItemRequestType.REQUEST_ADD_ITEM.getRequestType()) {
                // The new id from the backend is copied onto the placeholder at index 0, so later
                // edits refer to the stored item.
                Item item = (Item) result;
                // Retrieve position to save the id (by always should be the zero)
                Item itemAdded = itemList.get(0);
                if (itemAdded != null) {
                    itemAdded.setId(item.getId());
                    loadItemList();
                } else {
                    ErrorController.showError(this, ErrorController.ErrorType.GENERIC_ERROR);
                }
            }
        } else {
            ErrorController.showError(this, ErrorController.ErrorType.GENERIC_ERROR);
        }
    }

    /**
     * Creates a new adapter over itemList on each call and attaches it, replacing any earlier one.
     */
    private void loadItemList() {
        itemAdapter = new ItemAdapter(getApplicationContext(), itemList, listType, myUser, this, recyclerViewList, applicationSettings);
        recyclerViewList.setAdapter(itemAdapter);

        // Stops the spinner and disables pull-to-refresh, so the list cannot be reloaded by
        // pulling.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        // The total is computed first, then the weight bar is shown or hidden for this list's
        // mode.
        updateWeight();
        initShowWeight();
    }

    @Override
    public void onError(ErrorController.ErrorType error) {
        // Errors from the item service are shown as they arrive, with no retry.
        ErrorController.showError(this, error);
    }


    /**
     * Marks the chosen item in the adapter and redraws every row, so the mark appears wherever the
     * item is.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectSearchedItem(Item itemSelected) {
        if (recyclerViewList != null && itemAdapter != null) {

            itemAdapter.setItemToSelect(itemSelected.getId());

            itemAdapter.notifyDataSetChanged();

            // Scrolls after 1000 ms, using the item's order as the adapter position, so order must
            // match the item's row index.
            new Handler().postDelayed(() -> {
                // Scroll to position when item is selected
                int position = Integer.parseInt(itemSelected.getOrder());
                recyclerViewList.smoothScrollToPosition(position);
            }, 1000);
        }
    }


    @Override
    public void refreshView(Object view) {
        // Only a Sharinator.ProviderTypeEnum value is acted on; anything else is ignored.
        if (view != null && view instanceof Sharinator.ProviderTypeEnum) {

            // The message starts with a fixed prefix and two string resources around the quoted
            // list title; the subject below quotes the title too.
            String startMessage = "\uD83D\uDC49\uD83C\uDFFB "
                    + getString(R.string.activity_list_sharing_message_part_1)
                    + " \"" + textViewTitle.getText().toString() + "\" "
                    + getString(R.string.activity_list_sharing_message_part_2);

            String subject = getString(R.string.activity_list_sharing_message_part_3) + " " + "\"" + textViewTitle.getText().toString() + "\"";

            // Falls back to no item lines when the adapter has not been built yet.
            String itemsExtracted = itemAdapter != null ? ItemAdapter.extractItemsToString(itemAdapter.getItems(), myUser) : "";

            String completeMessage = startMessage + ":\n\n" + itemsExtracted;

            Sharinator.ProviderTypeEnum providerEnum = (Sharinator.ProviderTypeEnum) view;

            // Only WHATSAPP and OTHERS send anything; any other provider value does nothing.
            switch (providerEnum) {
                case WHATSAPP:
                    Sharinator.sendWhatsAppMessage(ListActivity.this, subject, completeMessage);
                    break;
                case OTHERS:
                    Sharinator.sendOtherChannelsMessage(ListActivity.this, subject, completeMessage);
                    break;
            }
        }
    }

    /**
     * Sums weight times quantity over this list's real items, shows it rounded to one decimal, and
     * writes it into the user's totals for this list before saving the user.
     */
    public void updateWeight() {
        if (itemAdapter == null) return;

        List<String> options = ListTools.splitOptionsList(myUser.getAlias());

        int intListType = Integer.parseInt(listType);
        int optionType = Integer.parseInt(options.get(intListType));

        boolean isOptionQuantity = false;
        // With quantity mode off each item counts once; with it on, its quantity field is used.
        if (optionType == C.COMB_QUANTITY || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_WEIGHT_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            isOptionQuantity = true;
        }

        boolean isOptionStock = false;
        // With check mode on, only items whose stock is "1" add to the total.
        if (optionType == C.COMB_CHECK || optionType == C.COMB_CHECK_WEIGHT || optionType == C.COMB_CHECK_QUANTITY || optionType == C.COMB_CHECK_WEIGHT_QUANTITY) {
            isOptionStock = true;
        }

        // Calc weight total
        float totalWeight = 0f;

        for (Item i : itemAdapter.getItems()) {
            // The add-item placeholder rows of both levels are skipped.
            if (i.getType().equals(C.ITEM_TYPE_ADD_LEVEL_0) || i.getType().equals(C.ITEM_TYPE_ADD_LEVEL_1)) continue;
            // Null, empty and "0.0" weights are skipped, so such items never reach parseFloat.
            if (i.getWeight() != null && !i.getWeight().isEmpty() && !i.getWeight().equals("0.0")) {
                float w = Float.parseFloat(i.getWeight());

                // A blank quantity under quantity mode leaves q at 0, so that item adds nothing.
                // For example, weight "2.5" with quantity "3" adds 7.5, and weight "1.25" with a
                // blank quantity adds 0.
                int q = 0;
                if (!isOptionQuantity) {
                    q = 1;
                } else {
                    if (i.getQuantity() != null && !i.getQuantity().isEmpty()) {
                        q = Integer.parseInt(i.getQuantity());
                    }
                }

                if (isOptionStock) {
                    if (i.getStock().equals("1")) { // In stock and sum the weight
                        totalWeight = totalWeight + (w * q);
                    }
                } else {
                    totalWeight = totalWeight + (w * q);
                }
            }
        }

        // Going through Float.toString keeps the short decimal form instead of the float's full
        // binary expansion. For example, 3.25f becomes "3.25" and rounds half up to 3.3.
        BigDecimal weightRounded = new BigDecimal(Float.toString(totalWeight)).setScale(1, RoundingMode.HALF_UP);

        textViewTotalWeight.setText(String.valueOf(weightRounded));

        // The totals list is indexed by list number, like the options list. Only an existing entry
        // is updated, and only then is the user saved.
        List<PayloadTotal> totals = ListTools.stringToTotalList(myUser.getTotal());

        if (totals != null) {

            PayloadTotal payloadTotal = totals.get(intListType);

            if (payloadTotal != null) {
                payloadTotal.setTotalWeight(String.valueOf(weightRounded));
                myUser.setTotal(ListTools.totalListToString(totals));

                Get.userService().updateUser(myUser);
            }
        }
    }
}
