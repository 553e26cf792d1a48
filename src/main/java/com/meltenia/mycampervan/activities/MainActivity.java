/*
 * Drives a screen that shows one of C.MAX_LISTS numbered lists over a camper van image, lets the
 * user move between lists with arrows or by tapping image zones, and opens the chosen list in
 * ListActivity. The user object from the intent is the shared state behind everything: its alias
 * string says which lists count toward weight, its total string gives per-list weights, and two of
 * its fields form the marker that a purchase writes. calculateTotalWeight joins those weights with
 * the unladen and maximum weights from the settings manager, and its result feeds both the main
 * weight label and a popup. A Play Billing client is set up only for users without the purchase
 * marker; it loads one in-app product and enables the no-ads button, and an acknowledged purchase
 * writes the marker into the user and saves it. Popup menus open the backup, restore, settings and
 * info dialogs, and the sharing callback sends the backup code.
 */
package com.meltenia.mycampervan.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenu;
import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.ActivityTools;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.dialogs.CampingThingsAppPromotionDialog;
import com.meltenia.mycampervan.dialogs.CreateBackupDialog;
import com.meltenia.mycampervan.dialogs.InfoDialog;
import com.meltenia.mycampervan.dialogs.RestoreDialog;
import com.meltenia.mycampervan.dialogs.SettingAppDialog;
import com.meltenia.mycampervan.dialogs.WeightControlInfoDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.PayloadTotal;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.model.WeightStatistic;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.setting.SettingsManager;
import com.meltenia.mycampervan.tools.CommonTools;
import com.meltenia.mycampervan.tools.Drawableitor;
import com.meltenia.mycampervan.tools.SharingPreferents;
import com.meltenia.mycampervan.tools.Stringer;
import com.meltenia.mycampervan.tools.Tools;
import com.meltenia.mycampervan.tools.imagemap.ImageMap;
import com.meltenia.mycampervan.tools.sharing.Sharinator;
import com.meltenia.mycampervan.tools.sharing.SharingProviderCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends ActivityBase implements PurchasesUpdatedListener, SharingProviderCallback {

    /**
     * User from the "myUser" intent extra; read by every weight, billing and view method, and
     * changed in place only by acknowledgePurchase.
     */
    private User myUser;
    /**
     * Number of the list on show, from 1 to C.MAX_LISTS; its string form picks the image, icon and
     * title in updateViews and becomes the "list" extra handed to ListActivity.
     */
    private int currentList = 1;
    private TextView textViewTitleList;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private ImageView imageViewIconList;
    private ImageView imageViewLogo;
    private ImageMap imageViewCaravan;
    private ImageView imageViewMainMenu;
    private ImageView imageViewWeightMenu;
    /**
     * Product details from the last billing query; the purchase flow runs only while it holds
     * exactly one entry.
     */
    private List<SkuDetails> skus;
    private Stringer st;
    private Drawableitor dr;
    private TextView textViewTitleTotalWeight;
    private LinearLayout linearLayoutStatisticsContainer;
    private TextView textViewNotAdsButtons;
    /**
     * Both menus are built once at the end of onCreate and reused; their dismiss listeners restore
     * the icons that openMainMenu and openWeightMenu swap in.
     */
    private MaterialPopupMenu mainMenu;
    private MaterialPopupMenu weightMenu;
    /**
     * Stays null for users who already carry the purchase marker, because setupBillingClient then
     * builds nothing.
     */
    private BillingClient billingClient;
    private TextView textViewTotalWeightNumber;
    /**
     * Source of ApplicationSettings; read afresh on each weight calculation, so edits made in the
     * settings dialog show up once it closes.
     */
    private SettingsManager settingsManager;
    private Typeface defaultFont;
    private RelativeLayout mainContent;

    /*-------------*/
    /*-- ONCREATE */
    /*-------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Created before any view work so the no-ads click handler can check its size while the
        // billing query is still pending.
        this.skus = new ArrayList<>();
        setContentView(R.layout.activity_main);

        // The font asset path comes from a string resource; this typeface is reused for titles
        // here and in the weight popup.
        defaultFont = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.default_font));
        mainContent = findViewById(R.id.activity_main_content);

        /* Getting the user object */
        myUser = getIntent().getParcelableExtra("myUser");
        // The list number arrives as a string; a missing extra keeps list 1, while a non-numeric
        // one makes parseInt throw.
        String list = getIntent().getStringExtra("list");
        if (list != null) {
            currentList = Integer.parseInt(list);
        }
        if (myUser == null) {
            ErrorController.showError(this, ErrorController.ErrorType.GENERIC_ERROR);
        }
        myUser = getIntent().getParcelableExtra("myUser");

        /* Define the settings manager */
        settingsManager = Get.settingsManager(this);

        /* Image provider */
        dr = new Drawableitor(this);

        /* Loading the text string */
        st = new Stringer(this);

        /* Defining the components of the page and assigning corresponding events and tools */
        imageViewLogo = findViewById(R.id.activity_main_logo);
        imageViewLogo.setImageResource(dr.getLogoByLanguage(getResources().getString(R.string.language)));

        imageViewLeft = findViewById(R.id.activity_main_left);
        imageViewLeft.setOnClickListener(view -> nextList(C.TO_LEFT));

        imageViewRight = findViewById(R.id.activity_main_right);
        imageViewRight.setOnClickListener(view -> nextList(C.TO_RIGHT));

        imageViewIconList = findViewById(R.id.activity_main_icon);
        imageViewIconList.setOnClickListener(view -> goToListActivity());

        textViewTitleList = findViewById(R.id.activity_main_title);
        textViewTitleList.setTypeface(defaultFont, Typeface.BOLD);

        imageViewCaravan = findViewById(R.id.activity_main_camper_van);

        textViewNotAdsButtons = findViewById(R.id.activity_main_not_ads_button);
        textViewNotAdsButtons.setTypeface(Typeface.createFromAsset(this.getAssets(), this.getResources().getString(R.string.ads_font)));
        textViewNotAdsButtons.setOnClickListener(view -> onClickNotAdsButton());
        // The no-ads button starts dimmed and disabled; loadAllSkus enables it only once exactly
        // one product comes back.
        stateNotAdsButtons(false);

        imageViewCaravan.addOnImageMapClickedHandler(onClickZoneCaravanImage());

        linearLayoutStatisticsContainer = findViewById(R.id.activity_main_statistics_container);
        // Tapping the statistics area or the small arrow icon below both go through onClickWeight,
        // which chooses between the popup and the info dialog.
        linearLayoutStatisticsContainer.setOnClickListener(view -> onClickWeight());

        textViewTotalWeightNumber = findViewById(R.id.activity_main_weight_number);

        // Needs myUser and settingsManager, both set above, and the weight label found just before
        // it.
        updateWeightView();

        textViewTitleTotalWeight = findViewById(R.id.activity_main_title_total_weight);
        textViewTitleTotalWeight.setTypeface(defaultFont);

        imageViewMainMenu = findViewById(R.id.activity_main_menu);
        imageViewMainMenu.setOnClickListener(view -> openMainMenu(view));

        imageViewWeightMenu = findViewById(R.id.activity_main_popup_weight);
        imageViewWeightMenu.setOnClickListener(view -> onClickWeight());

        // Draws the image, icon and title for currentList and hides the no-ads button for users
        // holding the purchase marker.
        updateViews();

        // The no-ads button already exists and is disabled at this point, so a product result
        // arriving at any time can enable it.
        setupBillingClient();

        ActivityTools.showReviews(this);

        mainMenu = generateMainMenu();
        weightMenu = generateWeightMenu();

        // Called once all views and menus exist; the info dialog it may show leads on dismissal to
        // the settings dialog, whose own dismissal refreshes the weight label.
        showOneTimeInfoDialog();
    }

    /**
     * Uses two stored counters. When the info counter reads 0 it is set to 1 and the weight
     * control info dialog is shown, so that happens once. The promotion counter grows by one on
     * each call until it reaches 11 and then stays there; the promotion dialog appears on the
     * calls that find it at 3, 6 or 9, so at most three times, e.g. a stored 3 shows the dialog
     * and saves 4.
     */
    public void showOneTimeInfoDialog() {

        if (SharingPreferents.getInstance(this).getCounterInfo() == 0) {
            SharingPreferents.getInstance(this).setCounterInfoDialog(1);
            showWeightControlInfoAppDialog();
        }

        int counter = SharingPreferents.getInstance(this).getCounterPromoCampingThings();
        if (counter == 3 || counter == 6 || counter == 9) {
            counter += 1;
            SharingPreferents.getInstance(this).setCounterPromoCampingThings(counter);
            showCampingThingsPromotionAppInfoDialog();
        } else if (counter < 11) {
            counter += 1;
            SharingPreferents.getInstance(this).setCounterPromoCampingThings(counter);
        }
    }

    /**
     * The weight popup needs weight control enabled and non-zero unladen and maximum weights;
     * otherwise the info dialog opens, and its dismissal opens the settings dialog where those
     * values can be entered.
     */
    private void onClickWeight() {
        ApplicationSettings appSetting = settingsManager.getSettings();
        boolean validConfig =
                appSetting.isControlWeightEnabled()
                        && appSetting.getCaravanUnladenWeight() != 0
                        && appSetting.getCaravanMaxAuthorizedWeight() != 0;
        if (validConfig) {
            openWeightMenu(linearLayoutStatisticsContainer);
        } else {
            showWeightControlInfoAppDialog();
        }
    }

    /**
     * Parses the user's total string into one PayloadTotal per list, sums the weights at positions
     * flagged by areEnableWeightForList, and adds the unladen weight from settings. All four
     * figures are returned as strings rounded half up to one decimal: unladen 2800 with enabled
     * payloads 50.25 and 30 gives payload 80.25 shown as "80.3" and total 2880.25 shown as
     * "2880.3".
     */
    private WeightStatistic calculateTotalWeight() {

        List<PayloadTotal> payLoadList = ListTools.stringToTotalList(myUser.getTotal());

        // A total string that cannot be parsed yields the error object instead of figures.
        if (payLoadList == null) {
            return WeightStatistic.createErrorObject();
        }

        List<Boolean> listsWeightEnabled = areEnableWeightForList();

        // Sumatory of all the weight registered
        float totalWeightSum = 0f;
        // The index ties each payload to the flag at the same list position; each counted weight
        // string must parse as a float.
        int contador = 0;
        for (PayloadTotal payload : payLoadList) {
            boolean enabled = listsWeightEnabled.get(contador);
            if (enabled) {
                String w = payload.getTotalWeight();
                totalWeightSum += Float.parseFloat(w);
            }
            contador++;
        }

        // The total weight of the caravan is the sumatory of the unladen plus the payload
        ApplicationSettings settings = settingsManager.getSettings();

        // Rounding happens only when the strings are built, after the sum, so small per-list
        // fractions are not rounded away one by one.
        BigDecimal caravanEmptyWeight = new BigDecimal(settings.getCaravanUnladenWeight());
        BigDecimal caravanMaxWeight = new BigDecimal(settings.getCaravanMaxAuthorizedWeight());
        BigDecimal caravanPayload = new BigDecimal(totalWeightSum);
        BigDecimal totalCaravan = caravanEmptyWeight.add(caravanPayload);

        return WeightStatistic.WeightStatisticBuilder.aWeightStatistic()
                .withTotalCaravanWeight(String.valueOf(totalCaravan.setScale(1, BigDecimal.ROUND_HALF_UP)))
                .withCaravanPayloadWeight(String.valueOf(caravanPayload.setScale(1, BigDecimal.ROUND_HALF_UP)))
                .withCaravanUnladenWeight(String.valueOf(caravanEmptyWeight.setScale(1, BigDecimal.ROUND_HALF_UP)))
                .withCaravanMaximumAuthorizedWeight(String.valueOf(caravanMaxWeight.setScale(1, BigDecimal.ROUND_HALF_UP)))
                .build();
    }

    /*
     * Evaluate what list are taken into account for calculate the total weight object of the present caravan
     * return a list of Boolean containing true if the position belongs to a list that must
     * take into account for calculate the total weight.
     */
    private List<Boolean> areEnableWeightForList() {
        // The alias string is split into one option code per list position; positions 0 through
        // C.MAX_LISTS are read, so it must hold at least C.MAX_LISTS + 1 integer entries, or get
        // or parseInt throws.
        List<String> options = ListTools.splitOptionsList(myUser.getAlias());
        List<Boolean> listReturn = new ArrayList<>();

        for (int count = 0; count <= C.MAX_LISTS; count++) {
            int value = Integer.parseInt(options.get(count));
            // Only these four combination codes mark a list as counted toward weight; any other
            // code leaves the list out of the total.
            if (value == C.COMB_WEIGHT || value == C.COMB_CHECK_WEIGHT || value == C.COMB_WEIGHT_QUANTITY || value == C.COMB_CHECK_WEIGHT_QUANTITY) {
                // The index equals the current size, so each flag is appended in position order.
                listReturn.add(count, true);
            } else {
                listReturn.add(count, false);
            }
        }
        return listReturn;
    }

    private void onClickNotAdsButton() {
        // The flow needs a connected client and the single product loaded by loadAllSkus;
        // otherwise the tap only logs. Users without a client have the button hidden by
        // updateViews.
        if (billingClient.isReady() && skus.size() == 1) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skus.get(0))
                    .build();
            billingClient.launchBillingFlow(this, flowParams);
        } else {
            Log.e("billing", "Error");
        }
    }

    private void setupBillingClient() {
        // The same marker test as in updateViews: an empty missions value together with score 1 is
        // what acknowledgePurchase writes, so users holding it get no billing client.
        if (!(myUser.getMissions().equals(C.EMPTY_STRING_VALUE) && myUser.getScore().equals(1L))) {
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this)
                    .build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Products are queried only after a successful connection; any other result
                    // leaves the button disabled.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        loadAllSkus();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private void loadAllSkus() {
        if (billingClient != null && billingClient.isReady()) {
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList("sku_not_ads"))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();
            // The callback replaces skus with whatever list came back, and the button is enabled
            // only for exactly one result.
            billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
                MainActivity.this.skus = skuDetailsList;
                if (skuDetailsList != null && skuDetailsList.size() == 1) {
                    stateNotAdsButtons(true);
                } else {
                    stateNotAdsButtons(false);
                }
            });
        }
    }

    /**
     * Goes through runOnUiThread so it can be called both from onCreate and from billing
     * callbacks; the disabled state is 20% opacity with clicks off.
     */
    private void stateNotAdsButtons(Boolean state) {
        if (state) {
            runOnUiThread(() -> {
                textViewNotAdsButtons.setAlpha(1f);
                textViewNotAdsButtons.setEnabled(true);
                textViewNotAdsButtons.setClickable(true);
            });
        } else {
            runOnUiThread(() -> {
                textViewNotAdsButtons.setAlpha(0.2f);
                textViewNotAdsButtons.setEnabled(false);
                textViewNotAdsButtons.setClickable(false);
            });
        }
    }

    /*
     * Method invoked whenever the user tap over the image of the camper van
     * we are accessing the name attached to every zone of the image
     */
    private ImageMap.OnImageMapClickedHandler onClickZoneCaravanImage() {
        // Maps the tapped zone's name to a list number; "bed" and any unmatched name fall to list
        // 2. The chosen list becomes current and is redrawn, but ListActivity is not opened from
        // here.
        return (id, map) -> {
            String areaName = imageViewCaravan.getNameAreaByAreaId(id);

            String listSelection;
            switch (areaName) {
                case "clothes":
                    listSelection = "1";
                    break;
                case "bed":
                default:
                    listSelection = "2";
                    break;
                case "rear":
                    listSelection = "3";
                    break;
                case "front":
                    listSelection = "4";
                    break;
                case "food_drink":
                    listSelection = "5";
                    break;
                case "bath":
                    listSelection = "6";
                    break;
                case "aid":
                    listSelection = "7";
                    break;
                case "toolbox":
                    listSelection = "8";
                    break;
                case "entertainment":
                    listSelection = "9";
                    break;
                case "accessories":
                    listSelection = "10";
                    break;
                case "electronic":
                    listSelection = "11";
                    break;
            }

            try {
                this.currentList = Integer.parseInt(listSelection);
                updateViews();
            } catch (NumberFormatException e) {
            }
        };
    }

    /*
     * Method invoked whenever the user tap over the arrows, correlative to the ID of the list drawn.
     * Param direction is 0 (Arrow left) or 1 (Arrow right); the lists wrap around between 1 and 11
     */
    private void nextList(int direction) {
        // Wraps at both ends: left from 1 goes to C.MAX_LISTS, right from C.MAX_LISTS back to 1,
        // and any direction other than C.TO_LEFT moves right.
        if (direction == C.TO_LEFT) {
            if (currentList == 1) {
                currentList = C.MAX_LISTS;
            } else {
                currentList = currentList - 1;
            }
        } else {
            if (currentList == C.MAX_LISTS) {
                currentList = 1;
            } else {
                currentList = currentList + 1;
            }
        }
        updateViews();

    }

    /**
     * Recomputes from the user and current settings on each call; the settings dialog's dismissal
     * calls it so new weights show at once.
     */
    public void updateWeightView() {
        WeightStatistic statistic = calculateTotalWeight();
        textViewTotalWeightNumber.setText(statistic.getTotalCaravanWeight());
    }

    public void updateViews() {
        // Hides the no-ads button for users with the purchase marker; acknowledgePurchase calls
        // this method right after writing that marker.
        if (myUser.getMissions().equals(C.EMPTY_STRING_VALUE) && myUser.getScore().equals(1L)) {
            textViewNotAdsButtons.setVisibility(View.GONE);
        } else {
            textViewNotAdsButtons.setVisibility(View.VISIBLE);
        }

        String list = String.valueOf(currentList);

        imageViewCaravan.setImageResource(dr.getMyCamperVanSelectionImage(list));
        // Asks the image map to redraw after its picture has changed.
        imageViewCaravan.invalidate();
        imageViewIconList.setImageResource(dr.getListIcon(list));
        textViewTitleList.setText(st.getStringTitleByList(list));

    }

    /*
     * Go to the activity ListActivity and bring the instance of the current user.
     * In addition, the ID of the current list is passed along
     */
    private void goToListActivity() {
        // The list number travels as a string under "list", the same key and form onCreate reads;
        // the user and current settings go along with it.
        Map<String, String> extras = new HashMap<>();
        extras.put("list", String.valueOf(currentList));
        CommonTools.goToActivityWithUserAndExtras(this, ListActivity.class, myUser, extras, Get.settingsManager(this).getSettings(), CommonTools.AnimationType.RIGHT_TO_LEFT);
    }

    @Override
    public View getMainContentView() {
        // Root content layout found in onCreate and handed to ActivityBase through this override;
        // it is null until setContentView and the lookup have run.
        return this.mainContent;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Each item in the PURCHASED state is acknowledged, while pending ones are skipped;
        // cancellations and other errors are only logged.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledgePurchase(purchase.getPurchaseToken());
                }
            }
        } else if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.e("billing", "" + billingResult.getResponseCode() + " Message: " + billingResult.getDebugMessage());
        } else if (billingResult != null) {
            Log.e("billing", "" + billingResult.getResponseCode() + " Message: " + billingResult.getDebugMessage());
        }
    }

    private void acknowledgePurchase(String purchaseToken) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // On success the user gets the marker pair plus the purchase token through setMore, is
        // saved through the user service, and updateViews hides the no-ads button; a failed
        // acknowledgement only logs, so no marker is written.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                myUser.setMissions(C.EMPTY_STRING_VALUE);
                myUser.setScore(1L);
                myUser.setMore(purchaseToken);
                Get.userService().updateUser(myUser);
                updateViews();
            } else {
                Log.e("billing", billingResult.getDebugMessage());
            }
        });
    }

    private void openMainMenu(View view) {
        // The open-menu icon is swapped in before showing; the menu's dismiss listener puts the
        // closed icon back.
        imageViewMainMenu.setImageResource(R.drawable.ic_main_open_menu);
        mainMenu.show(this, view);
    }

    private void openWeightMenu(View view) {
        imageViewWeightMenu.setImageResource(R.drawable.ic_more_info_up);
        weightMenu.show(this, view);
    }

    /**
     * Method to show the weight control info dialog; the settings dialog opens when it is dismissed.
     */
    private void showWeightControlInfoAppDialog() {
        WeightControlInfoDialog weightControlInfoDialog = new WeightControlInfoDialog(this);
        // Any dismissal opens the settings dialog flagged as coming from the weight info path;
        // that dialog's own dismissal refreshes the weight label.
        weightControlInfoDialog.setOnDismissListener(dialog -> showSettingsAppDialog(true));
        weightControlInfoDialog.show();
    }

    private MaterialPopupMenu generateMainMenu() {

        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        // Offset and width are given in dp and converted to pixels for the current device.
        builder.setDropDownVerticalOffset(Tools.dpToPx(-10, this));
        builder.setFixedContentWidthInPx(Tools.dpToPx(50, this));
        builder.setStyle(R.style.Widget_MPM_Menu_Dark_CustomBackground_list);
        // Four items in order: backup, import, settings and info, each callback only opening its
        // dialog. The lambdas return null because the builder's callback types require a return
        // value.
        builder.section(sectionParams -> {
            // Code backup
            sectionParams.customItem(customItemParams -> {
                customItemParams.setLayoutResId(R.layout.menu_main_backup_code);
                customItemParams.setCallback(() -> {
                    showCodeBackupDialog();
                    return null;
                });
                return null;
            });
            // Code import
            sectionParams.customItem(customItemParams -> {
                customItemParams.setLayoutResId(R.layout.menu_main_import);
                customItemParams.setCallback(() -> {
                    showCodeImportDialog();
                    return null;
                });
                return null;
            });
            // Settings
            sectionParams.customItem(customItemParams -> {
                customItemParams.setLayoutResId(R.layout.menu_main_settings);
                customItemParams.setCallback(() -> {
                    // From the menu the settings dialog gets false, unlike the path through the
                    // weight info dialog.
                    showSettingsAppDialog(false);
                    return null;
                });
                return null;
            });
            // Info
            sectionParams.customItem(customItemParams -> {
                customItemParams.setLayoutResId(R.layout.menu_main_info);
                customItemParams.setCallback(() -> {
                    showInfoDialog();
                    return null;
                });
                return null;
            });
            return null;
        });
        MaterialPopupMenu menu = builder.build();
        menu.setOnDismissListener(() -> {
            imageViewMainMenu.setImageResource(R.drawable.ic_main_menu);
            return null;
        });
        return menu;
    }

    private MaterialPopupMenu generateWeightMenu() {

        MaterialPopupMenuBuilder builder = new MaterialPopupMenuBuilder();
        builder.setDropDownVerticalOffset(Tools.dpToPx(82, this));
        builder.setFixedContentWidthInPx(Tools.dpToPx(300, this));
        builder.setStyle(R.style.Widget_MPM_Menu_Dark_CustomBackground_list_weight_popup);
        builder.section(sectionParams -> {
            // Weight
            sectionParams.customItem(customItemParams -> {
                customItemParams.setLayoutResId(R.layout.menu_weight_pop_up);
                // A bound-view callback rather than a click callback: the popup's figures are
                // refilled from a fresh calculateTotalWeight whenever the item's view is bound.
                customItemParams.setViewBoundCallback(view -> {
                    updateWeightValuesOnPopup(view);
                    return null;
                });
                return null;
            });
            return null;
        });
        MaterialPopupMenu menu = builder.build();
        menu.setOnDismissListener(() -> {
            imageViewWeightMenu.setImageResource(R.drawable.ic_more_info_down);
            return null;
        });
        return menu;
    }

    /*
     * Method to set up all the values of the popup of the weight statistics
     */
    private void updateWeightValuesOnPopup(View view) {
        // Recomputes the statistics instead of reusing the main label's text, then styles each
        // title and fills each number.
        WeightStatistic statisticObject = calculateTotalWeight();

        // Caravan
        TextView textViewTitleCaravan;
        textViewTitleCaravan = view.findViewById(R.id.popup_title_caravan);
        textViewTitleCaravan.setTypeface(defaultFont, Typeface.BOLD);

        LinearLayout linearLayout;
        linearLayout = view.findViewById(R.id.card_caravan_total_weight_container);
        // The card turns red when the total reaches or passes the maximum authorized weight, e.g.
        // total 3500.0 against maximum 3500.0 is red and 3499.9 is green; both strings are parsed
        // as doubles.
        if (Double.parseDouble(statisticObject.getTotalCaravanWeight()) >= Double.parseDouble(statisticObject.getCaravanMaximumAuthorizedWeight())) {
            linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_background_card_popup_weight_red));
        } else {
            linearLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_background_card_popup_weight_green));
        }

        // Caravan > Total
        TextView textViewCaravanTotalWeightTitle;
        textViewCaravanTotalWeightTitle = view.findViewById(R.id.card_caravan_total_weight_title);
        textViewCaravanTotalWeightTitle.setTypeface(defaultFont, Typeface.BOLD);

        TextView textViewCaravanTotalWeightNumber;
        textViewCaravanTotalWeightNumber = view.findViewById(R.id.card_caravan_total_weight_number);
        textViewCaravanTotalWeightNumber.setText(statisticObject.getTotalCaravanWeight());

        // Caravan > Overload capacity
        TextView textViewCaravanPayloadWeightTitle;
        textViewCaravanPayloadWeightTitle = view.findViewById(R.id.card_caravan_payload_weight_title);
        textViewCaravanPayloadWeightTitle.setTypeface(defaultFont, Typeface.BOLD);

        TextView textViewCaravanPayloadWeightNumber;
        textViewCaravanPayloadWeightNumber = view.findViewById(R.id.card_caravan_payload_weight_number);
        textViewCaravanPayloadWeightNumber.setText(statisticObject.getCaravanPayloadWeight());

        // Caravan > Unladen weight
        TextView textViewCaravanUnladenWeightTitle;
        textViewCaravanUnladenWeightTitle = view.findViewById(R.id.card_caravan_unladen_weight_title);
        textViewCaravanUnladenWeightTitle.setTypeface(defaultFont, Typeface.BOLD);

        TextView textViewCaravanUnladenWeightNumber;
        textViewCaravanUnladenWeightNumber = view.findViewById(R.id.card_caravan_unladen_weight_number);
        textViewCaravanUnladenWeightNumber.setText(statisticObject.getCaravanUnladenWeight());

        // Caravan > Max total weight
        TextView textViewCaravanMaxTotalWeightTitle;
        textViewCaravanMaxTotalWeightTitle = view.findViewById(R.id.card_caravan_max_authorized_weight_title);
        textViewCaravanMaxTotalWeightTitle.setTypeface(defaultFont, Typeface.BOLD);

        TextView textViewCaravanMaxTotalWeightNumber;
        textViewCaravanMaxTotalWeightNumber = view.findViewById(R.id.card_caravan_max_authorized_weight_number);
        textViewCaravanMaxTotalWeightNumber.setText(statisticObject.getCaravanMaximumAuthorizedWeight());
    }

    private void showInfoDialog() {
        new InfoDialog(this).show();
    }

    private void showCodeBackupDialog() {
        // The activity is passed both as context and as the third argument; it implements
        // SharingProviderCallback, whose refreshView sends the backup code.
        new CreateBackupDialog(this, myUser, this).show();
    }

    private void showCodeImportDialog() {
        new RestoreDialog(this, myUser, this).show();
    }

    private void showSettingsAppDialog(boolean fromWeightDialog) {
        SettingAppDialog settingAppDialog = new SettingAppDialog(this, fromWeightDialog);
        // Reloads the weight label whenever the dialog closes, so changed unladen or maximum
        // weights show at once.
        settingAppDialog.setOnDismissListener(dialog -> updateWeightView());
        settingAppDialog.show();
    }

    /**
     * Method to show the promotion info about the app 'camping things'.
     */
    private void showCampingThingsPromotionAppInfoDialog() {
        new CampingThingsAppPromotionDialog(this).show();
    }

    @Override
    public void refreshView(Object target) {
        // Null and any target other than a provider enum value are ignored.
        if (target == null || !(target instanceof Sharinator.ProviderTypeEnum)) {
            return;
        }

        // Both messages end with the user's backup code; WhatsApp gets its own message prefix,
        // every other channel uses the generic one, and the subject is shared.
        String message = this.getString(R.string.dialog_backup_sharing_code_message_others) + myUser.getBackup();
        String subject = this.getString(R.string.dialog_backup_sharing_code_subject);

        switch (((Sharinator.ProviderTypeEnum) target)) {
            case WHATSAPP:
                Sharinator.sendWhatsAppMessage(this, subject, this.getString(R.string.dialog_backup_sharing_code_message_whatapp) + myUser.getBackup());
                break;
            case OTHERS:
                Sharinator.sendOtherChannelsMessage(this, subject, message);
                break;
        }
    }

}
