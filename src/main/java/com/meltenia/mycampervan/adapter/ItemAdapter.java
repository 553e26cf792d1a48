/*
 * Backs a RecyclerView that shows one user's list as rows sorted by their order field, where each
 * item's type string picks one of five row kinds: level 0 and level 1 add rows, plain entries,
 * entries that hold children, and child entries. Tapping an add row turns it into an editable
 * entry and appends or inserts a fresh add row, then shifts the order field of later rows so it
 * keeps matching list positions; each change goes to the item service. Description edits are
 * pushed into a PublishSubject, while stock, weight and quantity changes go straight to the
 * service and make the hosting ListActivity refresh its totals. When the service returns an added
 * item, the adapter finds its local row by subId and copies the returned id onto it. A static
 * helper renders a list as shareable text, using the same per-list option that decides which
 * controls a row shows.
 */
package com.meltenia.mycampervan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder;
import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.common.ErrorController;
import com.meltenia.mycampervan.common.ListTools;
import com.meltenia.mycampervan.dialogs.QuantityPickUpDialog;
import com.meltenia.mycampervan.dialogs.WeightPickUpDialog;
import com.meltenia.mycampervan.injection.Get;
import com.meltenia.mycampervan.model.Item;
import com.meltenia.mycampervan.model.User;
import com.meltenia.mycampervan.service.BaseService;
import com.meltenia.mycampervan.service.ItemService;
import com.meltenia.mycampervan.setting.ApplicationSettings;
import com.meltenia.mycampervan.setting.SettingsInterpreter;
import com.meltenia.mycampervan.tools.Drawableitor;
import com.meltenia.mycampervan.tools.KeyboardTools;
import com.meltenia.mycampervan.tools.ShowMessage;
import com.meltenia.mycampervan.tools.Stringer;
import com.meltenia.mycampervan.tools.Tools;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself as the service callback, so onResult and onError receive the outcome of every
 * addItem call this adapter makes.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements BaseService.FirebaseCallbackResult {

    private Context context;

    /**
     * Adapter-owned copy of the rows, sorted by order at construction; every index-based call
     * below relies on position and order agreeing.
     */
    private List<Item> items;
    /**
     * Passed to Stringer for the description hint and to the Item factories when new add rows are
     * created.
     */
    private String listType;
    /**
     * Its alias string, split by ListTools, holds one option per list; the item's list field
     * indexes into it to choose the stock, weight and quantity controls.
     */
    private User myUser;

    /**
     * Set to this adapter in the constructor; the service calls below pass this directly instead.
     */
    private BaseService.FirebaseCallbackResult firebaseCallbackResult;

    private ActivityBase activityBase;
    private RecyclerView recyclerView;
    /**
     * Id of the row whose description is drawn red; the empty default matches no row, and a change
     * only shows after the next bind.
     */
    private String itemToSelect = "";
    /**
     * Source of the font size level applied to every description on bind.
     */
    private ApplicationSettings applicationSettings;

    /**
     * Loaded once from the asset path named in a string resource and reused by every holder, so
     * holders are not each reading the asset.
     */
    private Typeface defaultFont;

    /**
     * Supplies the description hint for the current list type.
     */
    private Stringer st;
    /**
     * Supplies the sublist menu entry layout, which differs depending on whether the row already
     * holds children.
     */
    private Drawableitor dr;

    /**
     * Direction codes for moveSubItem; any value other than MOVE_DOWN is treated as up.
     */
    private static final int MOVE_DOWN = 1;
    private static final int MOVE_UP = 2;

    /**
     * Receives an item each time its description changes; whatever createBufferingItems attaches
     * to it handles the item from there, so holders never send description updates to the service
     * themselves.
     */
    private PublishSubject<Item> bufferingItemUpdate;


    /**
     * Sorting happens before anything else so that the first bind already sees rows in order-field
     * order.
     */
    public ItemAdapter(Context context, List<Item> items, String listType, User myUser, ActivityBase activityBase, RecyclerView recyclerView, ApplicationSettings applicationSettings) {
        this.items = sortListItems(items);
        this.context = context;
        this.listType = listType;
        this.myUser = myUser;
        this.activityBase = activityBase;
        this.recyclerView = recyclerView;
        this.applicationSettings = applicationSettings;

        this.firebaseCallbackResult = this;

        // The asset path comes from R.string.default_font; a missing asset makes createFromAsset
        // throw here, before any row exists.
        this.defaultFont = Typeface.createFromAsset(this.context.getAssets(), this.context.getResources().getString(R.string.default_font));

        st = new Stringer(context);
        dr = new Drawableitor(context);

        // Built once per adapter, so every holder pushes into the same subject.
        bufferingItemUpdate = new Buffering().createBufferingItems();

    }

    /**
     * Sorts the caller's list in place by numeric order, then returns a new ArrayList so later
     * adds and removes do not touch the caller's container.
     */
    private static List<Item> sortListItems(List<Item> items) {
        // Compares parsed integers, not strings: orders "10", "2", "1" sort to 1, 2, 10, whereas a
        // string sort would give "1", "10", "2". A non-numeric order throws NumberFormatException.
        Collections.sort(items, (o1, o2) -> Integer.valueOf(o1.getOrder()).compareTo(Integer.valueOf(o2.getOrder())));
        return new ArrayList<>(items);
    }


    /**
     * Receives the integer from getItemViewType, which is the item's type string parsed, and turns
     * it back into a string to match the same labels used elsewhere.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType comes from the item's type string. "3" and "4" share the level 0 branch layout,
        // and unknown types fall back to the level 0 add row.
        switch (String.valueOf(viewType)) {
            case "1":
                return new ItemAddLevel0ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_add_level_0, parent, false));
            case "2":
                return new ItemAddLevel1ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_add_level_1, parent, false));
            case "3":
                return new ItemBranchLevel0ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_branch_level_0, parent, false));
            case "4":
                return new ItemBranchLevel0ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_branch_level_0, parent, false));
            case "5":
                return new ItemBranchLevel1ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_branch_level_1, parent, false));
            default:
                return new ItemAddLevel0ViewHolder(
                        LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_add_level_0, parent, false));
        }
    }


    /**
     * Fills a holder from the item at this position; the holder keeps a reference to the item so
     * its click and text listeners act on the live list entry.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = items.get(position);

        // Switches on the holder's view type rather than the item's type field, so a row whose
        // type changed without a notify still binds with its old layout.
        switch (String.valueOf(holder.getItemViewType())) {
            case "1":
            default:
                // Default shares the type 1 path, matching onCreateViewHolder, which builds an add
                // level 0 holder for unknown types, so the cast holds.
                ItemAddLevel0ViewHolder itemAddLevel0ViewHolder =  (ItemAddLevel0ViewHolder) holder;

                itemAddLevel0ViewHolder.item = item;
                itemAddLevel0ViewHolder.myUser = myUser;

                // Re-enables the row because its click listener disables it to stop a second tap;
                // recycled holders would otherwise stay dead.
                itemAddLevel0ViewHolder.add_level_0_container.setEnabled(true);
                itemAddLevel0ViewHolder.add_level_0_container.setClickable(true);

                break;
            case "2":
                ItemAddLevel1ViewHolder itemAddLevel1ViewHolder =  (ItemAddLevel1ViewHolder) holder;

                itemAddLevel1ViewHolder.item = item;
                itemAddLevel1ViewHolder.myUser = myUser;

                itemAddLevel1ViewHolder.add_level_1_container.setEnabled(true);
                itemAddLevel1ViewHolder.add_level_1_container.setClickable(true);

                break;
            case "3":
                ItemBranchLevel0ViewHolder itemBranchLevel0ViewHolder =  (ItemBranchLevel0ViewHolder) holder;

                itemBranchLevel0ViewHolder.item = item;
                itemBranchLevel0ViewHolder.myUser = myUser;

                // Bold is applied on each bind because onClickSublistButton and the delete
                // handlers set the typeface to normal on the holder directly.
                itemBranchLevel0ViewHolder.editTextDescription.setTypeface(defaultFont, Typeface.BOLD);
                // setText fires the holder's TextWatcher; it returns early because the text now
                // equals the item's description, so binding never pushes an update.
                itemBranchLevel0ViewHolder.editTextDescription.setText(item.getDescription());
                itemBranchLevel0ViewHolder.editTextDescription.setTextSize(
                        SettingsInterpreter.selectValueFontSizeByLevel(this.applicationSettings.getFontSizeLevel()));


                // Missing weight defaults to "1.0" on the in-memory item only; nothing is sent to
                // the service here, so the default is stored only when some later update sends the
                // item.
                if(item.getWeight() == null || item.getWeight().isEmpty()){
                    item.setWeight("1.0");
                }
                itemBranchLevel0ViewHolder.textViewWeightNumber.setText(item.getWeight());

                // Same rule for quantity: a null or empty value becomes "1" locally before
                // display.
                if(item.getQuantity() == null || item.getQuantity().isEmpty()){
                    item.setQuantity("1");
                }
                itemBranchLevel0ViewHolder.textViewQuantityNumber.setText(item.getQuantity());

                itemBranchLevel0ViewHolder.editTextDescription.setHint(st.getStringItemByList(this.listType));

                // Each bound entry requests focus in turn, so the last one bound in a layout pass
                // ends up holding it.
                itemBranchLevel0ViewHolder.editTextDescription.requestFocus();

                // Red marks the row whose id equals itemToSelect; every other row is reset to gray
                // so a recycled holder never keeps an old highlight.
                if(this.itemToSelect != null && !this.itemToSelect.isEmpty() && item.getId().equals(this.itemToSelect)){
                    itemBranchLevel0ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                } else {
                    itemBranchLevel0ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.gray));
                }


                // Alias options are looked up per row from the user's alias string; item.getList()
                // must parse as an index within that split list or this throws.
                List<String> listAlias = ListTools.splitOptionsList(this.myUser.getAlias());
                // The option string is compared against the string form of the C combination
                // constants, so it must hold that constant's decimal digits exactly.
                String currentAlias = listAlias.get(Integer.parseInt(item.getList()));

                /* CHECKED AND WEIGHT AND QUANTITY HANDLING */
                /* Stock enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_CHECK)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    // Stock control shows for the four combinations that include checking; the
                    // icon is red for stock "0" and green for "1", and any other stock value
                    // leaves the icon as it was.
                    itemBranchLevel0ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel0ViewHolder.imageViewCheckedItem.setVisibility(View.VISIBLE);
                    if (item.getStock().equals("0")) {
                        itemBranchLevel0ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_unchecked_box_item_red);
                    } else if (item.getStock().equals("1")) {
                        itemBranchLevel0ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_checked_box_item_green);
                    }
                } else {
                    // Both the icon and its container are hidden so the hidden control takes no
                    // space.
                    itemBranchLevel0ViewHolder.imageViewCheckedItem.setVisibility(View.GONE);
                    itemBranchLevel0ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.GONE);
                }
                /* Weight enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    // Weight shows for the four combinations that include weight; every branch
                    // sets all three views so a recycled holder never keeps the previous row's
                    // state.
                    itemBranchLevel0ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel0ViewHolder.textViewWeightNumber.setVisibility(View.VISIBLE);
                    itemBranchLevel0ViewHolder.textViewWeightKg.setVisibility(View.VISIBLE);
                } else {
                    itemBranchLevel0ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.GONE);
                    itemBranchLevel0ViewHolder.textViewWeightNumber.setVisibility(View.GONE);
                    itemBranchLevel0ViewHolder.textViewWeightKg.setVisibility(View.GONE);
                }
                /* Quantity enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    // Quantity shows for the four combinations that include quantity, hidden
                    // otherwise with the same reset-both-ways rule.
                    itemBranchLevel0ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel0ViewHolder.textViewQuantityNumber.setVisibility(View.VISIBLE);
                    itemBranchLevel0ViewHolder.textViewQuantityX.setVisibility(View.VISIBLE);
                } else {
                    itemBranchLevel0ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.GONE);
                    itemBranchLevel0ViewHolder.textViewQuantityNumber.setVisibility(View.GONE);
                    itemBranchLevel0ViewHolder.textViewQuantityX.setVisibility(View.GONE);
                }

                break;
            case "4":
                // Type 4 rows, which hold children, reuse the level 0 branch holder and apply the
                // same rules as type 3 in a slightly different order.
                ItemBranchLevel0ViewHolder itemSubListLevel0ViewHolder = (ItemBranchLevel0ViewHolder) holder;

                itemSubListLevel0ViewHolder.item = item;
                itemSubListLevel0ViewHolder.myUser = myUser;

                itemSubListLevel0ViewHolder.editTextDescription.setText(item.getDescription());

                itemSubListLevel0ViewHolder.editTextDescription.setTextSize(
                        SettingsInterpreter.selectValueFontSizeByLevel(this.applicationSettings.getFontSizeLevel()));

                if(item.getWeight() == null || item.getWeight().isEmpty()){
                    item.setWeight("1.0");
                }
                itemSubListLevel0ViewHolder.textViewWeightNumber.setText(item.getWeight());

                if(item.getQuantity() == null || item.getQuantity().isEmpty()){
                    item.setQuantity("1");
                }
                itemSubListLevel0ViewHolder.textViewQuantityNumber.setText(item.getQuantity());

                itemSubListLevel0ViewHolder.editTextDescription.setHint(st.getStringItemByList(this.listType));

                itemSubListLevel0ViewHolder.editTextDescription.requestFocus();

                // Bold is set after setText here; the result matches type 3 because setTypeface
                // does not change the text.
                itemSubListLevel0ViewHolder.editTextDescription.setTypeface(this.defaultFont, Typeface.BOLD);

                if(this.itemToSelect != null && !this.itemToSelect.isEmpty() && item.getId().equals(this.itemToSelect)){
                    itemSubListLevel0ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                } else {
                    itemSubListLevel0ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.gray));
                }

                // Reuses the locals declared in the type 3 case; Java switch cases share one
                // scope, so they are reassigned rather than redeclared.
                listAlias = ListTools.splitOptionsList(this.myUser.getAlias());
                currentAlias = listAlias.get(Integer.parseInt(item.getList()));

                /* CHECKED AND WEIGHT AND QUANTITY HANDLING */
                /* Stock enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_CHECK)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemSubListLevel0ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.VISIBLE);
                    itemSubListLevel0ViewHolder.imageViewCheckedItem.setVisibility(View.VISIBLE);
                    if (item.getStock().equals("0")) {
                        itemSubListLevel0ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_unchecked_box_item_red);
                    } else if (item.getStock().equals("1")) {
                        itemSubListLevel0ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_checked_box_item_green);
                    }
                } else {
                    itemSubListLevel0ViewHolder.imageViewCheckedItem.setVisibility(View.GONE);
                    itemSubListLevel0ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.GONE);
                }
                /* Weight enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemSubListLevel0ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.VISIBLE);
                    itemSubListLevel0ViewHolder.textViewWeightNumber.setVisibility(View.VISIBLE);
                    itemSubListLevel0ViewHolder.textViewWeightKg.setVisibility(View.VISIBLE);
                } else {
                    itemSubListLevel0ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.GONE);
                    itemSubListLevel0ViewHolder.textViewWeightNumber.setVisibility(View.GONE);
                    itemSubListLevel0ViewHolder.textViewWeightKg.setVisibility(View.GONE);
                }
                /* Quantity enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemSubListLevel0ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.VISIBLE);
                    itemSubListLevel0ViewHolder.textViewQuantityNumber.setVisibility(View.VISIBLE);
                    itemSubListLevel0ViewHolder.textViewQuantityX.setVisibility(View.VISIBLE);
                } else {
                    itemSubListLevel0ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.GONE);
                    itemSubListLevel0ViewHolder.textViewQuantityNumber.setVisibility(View.GONE);
                    itemSubListLevel0ViewHolder.textViewQuantityX.setVisibility(View.GONE);
                }

                break;
            case "5":
                // Child entries bind exactly like level 0 entries, with the level 1 layout.
                ItemBranchLevel1ViewHolder itemBranchLevel1ViewHolder =  (ItemBranchLevel1ViewHolder) holder;

                itemBranchLevel1ViewHolder.item = item;
                itemBranchLevel1ViewHolder.myUser = myUser;

                itemBranchLevel1ViewHolder.editTextDescription.setTypeface(this.defaultFont, Typeface.BOLD);
                itemBranchLevel1ViewHolder.editTextDescription.setText(item.getDescription());
                itemBranchLevel1ViewHolder.editTextDescription.setTextSize(
                        SettingsInterpreter.selectValueFontSizeByLevel(this.applicationSettings.getFontSizeLevel()));


                if(item.getWeight() == null || item.getWeight().isEmpty()){
                    item.setWeight("1.0");
                }
                itemBranchLevel1ViewHolder.textViewWeightNumber.setText(item.getWeight());

                if(item.getQuantity() == null || item.getQuantity().isEmpty()){
                    item.setQuantity("1");
                }
                itemBranchLevel1ViewHolder.textViewQuantityNumber.setText(item.getQuantity());

                itemBranchLevel1ViewHolder.editTextDescription.setHint(st.getStringItemByList(this.listType));

                itemBranchLevel1ViewHolder.editTextDescription.requestFocus();

                if(this.itemToSelect != null && !this.itemToSelect.isEmpty() && item.getId().equals(this.itemToSelect)){
                    itemBranchLevel1ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.red));
                } else {
                    itemBranchLevel1ViewHolder.editTextDescription.setTextColor(ContextCompat.getColor(this.context, R.color.gray));
                }


                // Same alias lookup as the level 0 cases: the child's own list field selects the
                // option.
                listAlias = ListTools.splitOptionsList(this.myUser.getAlias());
                currentAlias = listAlias.get(Integer.parseInt(item.getList()));

                /* CHECKED AND WEIGHT AND QUANTITY HANDLING */
                /* Stock enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_CHECK)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemBranchLevel1ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel1ViewHolder.imageViewCheckedItem.setVisibility(View.VISIBLE);
                    if (item.getStock().equals("0")) {
                        itemBranchLevel1ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_unchecked_box_item_red);
                    } else if (item.getStock().equals("1")) {
                        itemBranchLevel1ViewHolder.imageViewCheckedItem.setImageResource(R.drawable.ic_checked_box_item_green);
                    }
                } else {
                    itemBranchLevel1ViewHolder.imageViewCheckedItem.setVisibility(View.GONE);
                    itemBranchLevel1ViewHolder.frameLayoutCheckedItemContainer.setVisibility(View.GONE);
                }
                /* Weight enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemBranchLevel1ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel1ViewHolder.textViewWeightNumber.setVisibility(View.VISIBLE);
                    itemBranchLevel1ViewHolder.textViewWeightKg.setVisibility(View.VISIBLE);
                } else {
                    itemBranchLevel1ViewHolder.linearLayoutWeightItemContainer.setVisibility(View.GONE);
                    itemBranchLevel1ViewHolder.textViewWeightNumber.setVisibility(View.GONE);
                    itemBranchLevel1ViewHolder.textViewWeightKg.setVisibility(View.GONE);
                }
                /* Quantity enabled */
                if(currentAlias.equals(String.valueOf(C.COMB_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_WEIGHT_QUANTITY)) || currentAlias.equals(String.valueOf(C.COMB_CHECK_WEIGHT_QUANTITY))){
                    itemBranchLevel1ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.VISIBLE);
                    itemBranchLevel1ViewHolder.textViewQuantityNumber.setVisibility(View.VISIBLE);
                    itemBranchLevel1ViewHolder.textViewQuantityX.setVisibility(View.VISIBLE);
                } else {
                    itemBranchLevel1ViewHolder.linearLayoutQuantityItemContainer.setVisibility(View.GONE);
                    itemBranchLevel1ViewHolder.textViewQuantityNumber.setVisibility(View.GONE);
                    itemBranchLevel1ViewHolder.textViewQuantityX.setVisibility(View.GONE);
                }

                break;
        }
    }


    /**
     * Feeds onCreateViewHolder; a type string that is not an integer makes parseInt throw during
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(items.get(position).getType());
    }


    /**
     * Counts every row, add rows included.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Appends the item and takes the order from its new position, so order matches the list index
     * at the moment of insertion.
     */
    private void addItem(Item item){
        items.add(item);
        // indexOf returns the first equal element; it equals the last position only while the list
        // holds no other element equal to this item.
        int index = items.indexOf(item);
        item.setOrder(String.valueOf(index));
        // The view is told about the row before the service call, so the row appears without
        // waiting on the service; the id arrives later through onResult.
        notifyItemInserted(index);
        Get.itemService().addItem(item, this);
    }

    /**
     * Inserts at a given position; the caller must shift the orders of the following rows, since
     * this only sets the new item's order.
     */
    private void addItem(Item item, int index){
        items.add(index, item);
        item.setOrder(String.valueOf(index));
        notifyItemInserted(index);
        Get.itemService().addItem(item, this);
    }

    /**
     * Adds one to the order of each row from index to the end and sends each one to the service.
     * Example: after an insert at position 3, rows now at 4 and 5 with orders 3 and 4 become 4 and
     * 5.
     */
    private void increaseOneNextItems(int index){
        for(int i = index; i < items.size(); i++){
            Item automaticUpdate = items.get(i);
            // The order is parsed and rewritten, so it must already be numeric; the list itself is
            // not reordered.
            automaticUpdate.setOrder(String.valueOf(Integer.parseInt(automaticUpdate.getOrder()) + 1));
            updateItem(automaticUpdate);
        }
    }

    /**
     * Mirror of increaseOneNextItems, called after a removal: the row now at index, which used to
     * follow the deleted one, drops by one, and so does each later row.
     */
    private void decreaseOneNextItems(int index){
        for(int i = index; i < items.size(); i++){
            Item automaticUpdate = items.get(i);
            automaticUpdate.setOrder(String.valueOf(Integer.parseInt(automaticUpdate.getOrder()) - 1));
            updateOrderItem(automaticUpdate);
        }
    }

    /**
     * Sends the item's current fields to the item service; used for every field change except
     * descriptions, which go through bufferingItemUpdate.
     */
    private void updateItem(Item item){
        Get.itemService().updateItem(item);
    }

    /**
     * Makes the same service call as updateItem and is used only by decreaseOneNextItems.
     */
    private void updateOrderItem(Item item){
        Get.itemService().updateItem(item);
    }

    /**
     * Removes a row locally, tells the view, deletes it through the service, then closes the gap
     * in the order fields.
     */
    private void deleteItem(Item item) {
        // The position is read before removal because notifyItemRemoved and decreaseOneNextItems
        // both need the old index.
        int index = items.indexOf(item);
        items.remove(item);
        notifyItemRemoved(index);
        Get.itemService().deleteItem(item);
        // Runs last so that the loop starts at the row that slid into the removed position.
        decreaseOneNextItems(index);
    }

    /**
     * Appends a fresh level 0 add row at the end; it is called right after the previous add row
     * was turned into an entry, so the list always ends with one.
     */
    private void addLevel0ItemAdd(){
        Item newItemAddLevel0 = Item.createAddListItemLevel0(this.myUser, this.listType);
        addItem(newItemAddLevel0);
    }

    /**
     * Converts the tapped add row in place into an empty type 3 entry and rebinds it, so it is
     * recreated with the branch layout.
     */
    private void updateItemToBranchLevel0(Item item){
        int index = items.indexOf(item);
        item.setDescription("");
        item.setType("3");
        notifyItemChanged(index);
        Get.itemService().updateItem(item);
    }

    /**
     * Inserts a level 1 add row directly below the given row and shifts every row after it.
     * Example: with the item at position 2, the add row goes to 3 and rows from 4 onward get order
     * plus one.
     */
    private void addLevel1ItemAdd(Item item){
        Item newItemAdd = Item.createAddListItemLevel1(this.myUser, this.listType, item);
        // A row whose parent is the "r_00_t" marker is itself the parent, so the new add row
        // points at its id; a child row passes on its own parent, so the add row joins the same
        // group.
        if(item.getParent().equals("r_00_t")) {
            newItemAdd.setParent(item.getId());
        } else {
            newItemAdd.setParent(item.getParent());
        }
        int indexOfItem = items.indexOf(item);
        // indexOfItem was read before the insert, so plus one is the slot immediately below the
        // item.
        addItem(newItemAdd, indexOfItem + 1);
        // Plus two skips the item and the new add row, which already has its correct order.
        increaseOneNextItems(indexOfItem + 2);
    }

    /**
     * Converts a level 1 add row in place into an empty type 5 child entry and rebinds it with the
     * child layout.
     */
    private void updateItemToBranchLevel1(Item item){
        int index = items.indexOf(item);
        item.setDescription("");
        item.setType("5");
        notifyItemChanged(index);
        Get.itemService().updateItem(item);
    }


    /**
     * Answers whether a row has real children: any row whose parent equals this id and whose type
     * is not "2", which marks the add-child row that every parent carries.
     */
    private boolean checkIfExistsSubitems(Item item) {

        for (Item i : items){

            if(item.getId().equals(i.getParent())){

                // The add-child row alone does not count, so a parent with only that row can still
                // be flattened or deleted.
                if(!i.getType().equals("2")){
                    return true;
                }

            }

        }

        return false;
    }

    /**
     * Removes the add-child row only if it sits directly below the item; the item must not be the
     * last row, or items.get throws.
     */
    private void deleteAddSubitem(Item item){

        // Relies on addLevel1ItemAdd having placed the add row immediately below the parent; a
        // type 2 row elsewhere is not found.
        Item itemNextItem = items.get(items.indexOf(item) + 1);

        if(itemNextItem.getType().equals("2")){

            deleteItem(itemNextItem);

        }

    }

    /**
     * Looks up the local row by subId because the service result carries the id the local row has
     * not received yet; returns the first match or null.
     */
    private Item findItemFromListBySubId(Item itemToFind){

        for (Item currentItem : items){

            if(itemToFind.getSubId().equals(currentItem.getSubId())){

                return currentItem;

            }
        }

        return null;
    }


    /**
     * *** FIREBASE CALLBACK RESULT METHODS
     */
    @Override
    public void onResult(int requestType, Object data) {
        // Results with null data are ignored, and so are any request types other than add.
        if(data != null) {

            /* Add Item Request */
            if (requestType == ItemService.ItemRequestType.REQUEST_ADD_ITEM.getRequestType()) {

                // For an add request the data is the stored item, carrying the id the service
                // assigned.
                Item itemAdded = (Item) data;

                Item itemFromList = findItemFromListBySubId(itemAdded);

                // No matching local row means the list no longer holds the row that was sent, so
                // the user is shown an error and the screen is closed.
                if(itemFromList == null){
                    /* Finish Activity and showError */
                    onError(ErrorController.ErrorType.CONNECTION_ERROR);
                    this.activityBase.onBackPressed();
                    return;
                } else {
                    // Only the id is copied, so local edits made while the add was pending are
                    // kept.
                    itemFromList.setId(itemAdded.getId());
                }
            }

        }
    }


    /**
     * Shows the generic error whatever type is passed in, so callers cannot get a type-specific
     * message through this method.
     */
    @Override
    public void onError(ErrorController.ErrorType errorType) {

        ErrorController.showError(this.activityBase, ErrorController.ErrorType.GENERIC_ERROR);
    }


    /**
     *
     *  **** WEIGHT PICKUP DIALOG
     *
     */
    private void showWeightDialog(Item item) {

        // The dialog is built around the item; the chosen value is read only when the dialog is
        // dismissed.
        WeightPickUpDialog weightPickUpDialog = new WeightPickUpDialog(this.activityBase, item);
        weightPickUpDialog.setOnDismissListener(dialogInterface -> {
            String weightPickUp = weightPickUpDialog.getWeightPickup();
            // A null pickup leaves the item and the row unchanged.
            if(weightPickUp == null){
                return;
            }
            item.setWeight(weightPickUp);
            updateItem(item);
            // Rebinds the row so the new weight shows, then has the host activity recompute its
            // totals; the cast requires the host to be a ListActivity.
            notifyItemChanged(items.indexOf(item));
            ((ListActivity) this.activityBase).updateWeight();
        });
        weightPickUpDialog.show();

    }


    /**
     *
     *  **** QUANTITY PICKUP DIALOG
     *
     */
    private void showQuantityDialog(Item item) {

        // Same flow as the weight dialog; on dismiss a non-null pickup becomes the quantity, is
        // sent to the service, rebound, and the totals are refreshed through updateWeight.
        QuantityPickUpDialog quantityPickUpDialog = new QuantityPickUpDialog(this.activityBase, item);
        quantityPickUpDialog.setOnDismissListener(dialogInterface -> {
            String quantityPickUp = quantityPickUpDialog.getQuantityPickUp();
            if(quantityPickUp == null){
                return;
            }
            item.setQuantity(quantityPickUp);
            updateItem(item);
            notifyItemChanged(items.indexOf(item));
            ((ListActivity) this.activityBase).updateWeight();
        });
        quantityPickUpDialog.show();

    }


    /**
     * Sets the row to highlight; nothing is redrawn until the affected rows are bound again.
     */
    public void setItemToSelect(String itemToSelect) {
        this.itemToSelect = itemToSelect;
    }

    /**
     * Returns the live list rather than a copy, so callers see every later insert, delete and
     * field change.
     */
    public List<Item> getItems() {
        return this.items;
    }


    /**
     *
     * **** EXTRACT DESCRIPTIONS FROM ITEMS LIST
     *
     */
    public static String extractItemsToString(List<Item> items, User myUser) {

        // A null or empty list yields a fixed text instead of an empty string.
        if (items == null || items.isEmpty()) {
            return "Empty List";
        }

        StringBuilder builder = new StringBuilder();

        /*
                SEARCH ALIAS
         */

        int selectedList = Integer.parseInt(items.get(0).getList());

        // The option for the whole text comes from the first item's list field, so all items are
        // read with that one list's option.
        List<String> listAlias = ListTools.splitOptionsList(myUser.getAlias());
        int currentAlias = Integer.parseInt(listAlias.get(selectedList));

        // Three flags decoded from the option with the same combinations that drive row visibility
        // on bind.
        boolean extractStockState = false;
        boolean extractWeightState = false;
        boolean extractQuantityState = false;

        /*
                ALIAS DECODE
         */
        if(currentAlias == C.COMB_CHECK || currentAlias == C.COMB_CHECK_QUANTITY || currentAlias == C.COMB_CHECK_WEIGHT || currentAlias == C.COMB_CHECK_WEIGHT_QUANTITY){
            extractStockState = true;
        }
        if(currentAlias == C.COMB_WEIGHT || currentAlias == C.COMB_CHECK_WEIGHT || currentAlias == C.COMB_WEIGHT_QUANTITY || currentAlias == C.COMB_CHECK_WEIGHT_QUANTITY){
            extractWeightState = true;
        }
        if(currentAlias == C.COMB_QUANTITY || currentAlias == C.COMB_CHECK_QUANTITY || currentAlias == C.COMB_WEIGHT_QUANTITY || currentAlias == C.COMB_CHECK_WEIGHT_QUANTITY){
            extractQuantityState = true;
        }

        /*
                ALIAS COMPOSITION
         */
        for (Item i : items) {

            // Rows without a description, including newly added empty entries, are left out of the
            // text.
            if(i.getDescription() == null || i.getDescription().isEmpty()){
                continue;
            }

            // Only types 3, 4 and 5 have cases; add rows of types 1 and 2 fall through the switch
            // and produce nothing.
            switch (i.getType()) {

                case "4":
                case "3":

                    // With stock on, stock "1" gets a check mark and "0" a cross; any other value
                    // gets no marker. With stock off every entry gets a bullet.
                    if(extractStockState){
                        if(i.getStock().equals("1")){
                            builder.append("✅ ");
                        } else if(i.getStock().equals("0")){
                            builder.append("❌ ");
                        }
                    } else {
                        builder.append("• ");
                    }

                    String itemToAppendAlias = i.getDescription();

                    if(extractWeightState){
                        // Weight and quantity are appended after two spaces each. Example:
                        // description "Water", weight 2.0, quantity 3, stock "1" gives "✅ Water
                        // 2.0kg  x3".
                        itemToAppendAlias +=  "  " + i.getWeight() + "kg";
                    }

                    if(extractQuantityState){
                        itemToAppendAlias +=  "  x" + i.getQuantity();
                    }

                    builder.append(itemToAppendAlias).append("\n");

                    break;
                // Child entries are indented by seven spaces and use a dash instead of a bullet
                // when stock is off, so they read as nested under the entry above.
                case "5":

                    builder.append("       ");

                    if(extractStockState){
                        if(i.getStock().equals("1")){
                            builder.append("✅ ");
                        } else if(i.getStock().equals("0")){
                            builder.append("❌ ");
                        }
                    } else {
                        builder.append("- ");
                    }

                    String itemToAppendAliasSublist = i.getDescription();

                    if(extractWeightState){
                        itemToAppendAliasSublist +=  "  " + i.getWeight() + "kg";
                    }

                    if(extractQuantityState){
                        itemToAppendAliasSublist +=  "  x" + i.getQuantity();
                    }

                    builder.append(itemToAppendAliasSublist).append("\n");

                    break;

            }

        }

        return builder.toString();
    }


    /**
     *
     * *** SUBITEM MOVEMENT
     *
     */
    private void moveSubItem(Item item, int direction){

        // Only child entries can move; any other type shows the out-of-parent message and stops.
        if(!item.getType().equals("5")){
            ShowMessage.show(context, this.activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getString(R.string.item_move_out_parent));
            return;
        }

        // The order field is used as the list position, which holds only while order and index
        // agree.
        int indexToSearchInArrayList = Integer.parseInt(item.getOrder());
        int indexToSearchInArrayListWithDirection;

        if(direction == MOVE_DOWN){

            indexToSearchInArrayListWithDirection = indexToSearchInArrayList + 1;

        } else {

            indexToSearchInArrayListWithDirection = indexToSearchInArrayList - 1;

        }

        // Refuses when the row at that position is not this item, or when the position is 0, which
        // would put an up move at index -1.
        if(!items.get(indexToSearchInArrayList).equals(item) || indexToSearchInArrayList <= 0){
            ShowMessage.show(context, this.activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getString(R.string.item_move_out_parent));
            return;
        }

        // The neighbour in the chosen direction; the move is only allowed into another child
        // entry.
        Item nextItem = items.get(indexToSearchInArrayListWithDirection);

        // A neighbour that is not type 5, such as the parent or an add row, stops the move, so
        // children cannot move past the edge of their run.
        if(nextItem == null || !nextItem.getType().equals("5")){
            ShowMessage.show(context, this.activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getString(R.string.item_move_out_parent));
            return;
        }


        // A full copy of the item is taken before its fields are overwritten, since the neighbour
        // needs the original values afterwards.
        Item itemToMoveClone = Item.ItemBuilder
                .anItem()
                .withId(item.getId())
                .withType(item.getType())
                .withSubId(item.getSubId())
                .withOrder(item.getOrder())
                .withOwnerId(item.getOwnerId())
                .withParent(item.getParent())
                .withList(item.getList())
                .withDescription(item.getDescription())
                .withStock(item.getStock())
                .withWeight(item.getWeight())
                .withQuantity(item.getQuantity())
                .build();


        // Only content is swapped: description, stock, weight and quantity trade places, while id,
        // subId, order, parent and type stay with each position, so no order field needs to
        // change.
        item.setDescription(nextItem.getDescription());
        item.setStock(nextItem.getStock());
        item.setWeight(nextItem.getWeight());
        item.setQuantity(nextItem.getQuantity());

        nextItem.setDescription(itemToMoveClone.getDescription());
        nextItem.setStock(itemToMoveClone.getStock());
        nextItem.setWeight(itemToMoveClone.getWeight());
        nextItem.setQuantity(itemToMoveClone.getQuantity());


        // Both rows are sent to the service because both now hold different content.
        updateItem(item);
        updateItem(nextItem);

        // The view is told of a move and then of changes at both positions, so both rows are
        // rebound with their swapped content.
        notifyItemMoved(indexToSearchInArrayList, indexToSearchInArrayListWithDirection);
        notifyItemChanged(indexToSearchInArrayList);
        notifyItemChanged(indexToSearchInArrayListWithDirection);
    }


    /**
     * Holder for the level 0 add row; its item and user are set on each bind.
     */
    public class ItemAddLevel0ViewHolder extends RecyclerView.ViewHolder {

        public Item item;
        public User myUser;

        public LinearLayout add_level_0_container;


        public ItemAddLevel0ViewHolder(@NonNull View itemView) {
            super(itemView);

            add_level_0_container = itemView.findViewById(R.id.item_card_add_level_0);

            // A tap turns this add row into an empty entry, opens the keyboard, and appends a new
            // add row at the end.
            add_level_0_container.setOnClickListener((View l) -> {

                // Disabled at once so that a second tap before the rebind cannot append another
                // add row; onBindViewHolder turns it back on.
                add_level_0_container.setEnabled(false);
                add_level_0_container.setClickable(false);

                item.setDescription("");

                // Conversion comes before the append so that the new add row lands after the row
                // just converted.
                updateItemToBranchLevel0(item);

                KeyboardTools.showKeyboard(context);

                addLevel0ItemAdd();

            });
        }
    }

    /**
     * Holder for the level 1 add row under a parent; a tap makes it a child entry and inserts a
     * new add row below it.
     */
    public class ItemAddLevel1ViewHolder extends RecyclerView.ViewHolder {

        public Item item;
        public User myUser;

        public LinearLayout add_level_1_container;


        public ItemAddLevel1ViewHolder(@NonNull View itemView) {
            super(itemView);

            add_level_1_container = itemView.findViewById(R.id.item_card_add_level_1);

            // Disabled on tap like the level 0 add row, and turned back on at the next bind.
            add_level_1_container.setOnClickListener((View l) -> {

                add_level_1_container.setEnabled(false);
                add_level_1_container.setClickable(false);

                item.setDescription("");

                KeyboardTools.showKeyboard(context);

                // The item becomes type 5 first, then addLevel1ItemAdd reads its parent, which
                // already points at the group's parent, so the new add row joins the same group.
                updateItemToBranchLevel1(item);

                addLevel1ItemAdd(item);

            });
        }
    }

    /**
     * Holder for level 0 entries of types 3 and 4; it handles stock toggling, description editing,
     * the weight and quantity dialogs and a context menu.
     */
    public class ItemBranchLevel0ViewHolder extends RecyclerView.ViewHolder {

        public Item item;
        public User myUser;

        public LinearLayout branch_level_0_container;
        public LinearLayout descriptionEditContainer;
        public EditText editTextDescription;
        public ImageView imageViewCheckedItem;
        public FrameLayout frameLayoutCheckedItemContainer;
        public LinearLayout linearLayoutWeightItemContainer;
        public TextView textViewWeightNumber;
        public TextView textViewWeightKg;
        public LinearLayout linearLayoutQuantityItemContainer;
        public TextView textViewQuantityNumber;
        public TextView textViewQuantityX;

        /**
         * Tapping this container opens the popup menu with the sublist toggle and delete entries.
         */
        public LinearLayout linearLayoutContextMenuContainer;


        public ItemBranchLevel0ViewHolder(@NonNull View itemView) {
            super(itemView);

            branch_level_0_container = itemView.findViewById(R.id.item_card_branch_level_0);
            descriptionEditContainer = itemView.findViewById(R.id.item_card_edit_description_container);
            editTextDescription = itemView.findViewById(R.id.item_card_edit_description);
            editTextDescription.setTypeface(defaultFont);

            imageViewCheckedItem = itemView.findViewById(R.id.item_card_checked);
            frameLayoutCheckedItemContainer = itemView.findViewById(R.id.item_card_checked_container);

            linearLayoutWeightItemContainer = itemView.findViewById(R.id.item_card_weight_container);
            textViewWeightNumber = itemView.findViewById(R.id.item_card_weight_number);
            textViewWeightKg = itemView.findViewById(R.id.item_card_weight_kg);

            linearLayoutQuantityItemContainer = itemView.findViewById(R.id.item_card_quantity_container);
            textViewQuantityNumber = itemView.findViewById(R.id.item_card_quantity_number);
            textViewQuantityX = itemView.findViewById(R.id.item_card_quantity_x);

            linearLayoutContextMenuContainer = itemView.findViewById(R.id.item_card_context_menu_container);

            // Toggles stock between "0" and "1" and swaps the icon directly rather than rebinding;
            // any other stock value is left unchanged but still sent to the service.
            frameLayoutCheckedItemContainer.setOnClickListener((View l) -> {

                if (item.getStock().equals("0")) {
                    item.setStock("1");
                    imageViewCheckedItem.setImageResource(R.drawable.ic_checked_box_item_green);

                } else if(item.getStock().equals("1")) {
                    imageViewCheckedItem.setImageResource(R.drawable.ic_unchecked_box_item_red);
                    item.setStock("0");

                }

                ((ListActivity) activityBase).updateWeight();
                // Sent on every tap, after the host activity has recomputed its totals.
                Get.itemService().updateItem(item);
            });

            editTextDescription.setOnEditorActionListener((v, actionId, event) -> {

                // Done sets the description on the item and sends it, empty or not. Returning true
                // consumes every editor action, not only Done.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    item.setDescription(editTextDescription.getText().toString());
                    bufferingItemUpdate.onNext(item);

                    KeyboardTools.hideKeyboard(context);

                    branch_level_0_container.setFocusable(true);

                }

                return true;
            });

            // Pushes typed text into the shared subject as the user types.
            editTextDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Skips text that already equals the description, which is what setText
                    // produces during bind, so rebinding never pushes an update.
                    if(item.getDescription().equals(s.toString())){

                        return;

                    }

                    // Empty text is not pushed, so clearing the field keeps the last non-empty
                    // description until Done is pressed.
                    if(s.length() == 0){

                        return;

                    }

                    item.setDescription(s.toString());

                    // Each keystroke that changes the text pushes the same item object again; the
                    // subject receives it each time.
                    bufferingItemUpdate.onNext(item);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Weight and quantity taps open their pickup dialogs for whatever item is bound at the
            // time.
            linearLayoutContextMenuContainer.setOnClickListener(view -> openContextMenu(view));

            linearLayoutWeightItemContainer.setOnClickListener(view -> showWeightDialog(item));

            linearLayoutQuantityItemContainer.setOnClickListener(view -> showQuantityDialog(item));
        }

        /**
         * Toggles a level 0 row between a plain entry, type 3, and one that holds children, type
         * 4.
         */
        private void onClickSublistButton() {

            if (item.getType().equals("4")) {

                // Flattening is refused while any real child still points at this row.
                if(checkIfExistsSubitems(item)){

                    ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getResources().getString(R.string.error_message_delete_parent_with_subitems));
                    return;

                }

                // The row stops being a parent and its add-child row is removed before the type
                // becomes 3.
                item.setParent("*#*");
                editTextDescription.setTypeface(defaultFont, Typeface.NORMAL);

                deleteAddSubitem(item);

                item.setType("3");
                updateItem(item);


            } else {
                // The "r_00_t" marker must be set before addLevel1ItemAdd, which checks it to give
                // the new add row this row's id as its parent.
                item.setParent("r_00_t");
                editTextDescription.setTypeface(defaultFont, Typeface.BOLD);

                addLevel1ItemAdd(item);

                // The type changes after the add row is inserted, and no notify is sent for this
                // row, so its view type is the old one until it is rebound.
                item.setType("4");
                updateItem(item);

            }

        }

        /**
         * Deletes plain entries directly; an entry with children is deleted only when nothing but
         * its add-child row remains.
         */
        private void onClickDeleteButton() {

            // Clears the field and typeface before deleting so the holder shows nothing stale if
            // it is reused.
            if(item.getType().equals("3")){

                editTextDescription.setText("");
                editTextDescription.setTypeface(defaultFont, Typeface.NORMAL);
                deleteItem(item);
                ((ListActivity) activityBase).updateWeight();

            } else if (item.getType().equals("4")) {

                if(checkIfExistsSubitems(item)){

                    ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getResources().getString(R.string.error_message_delete_parent_with_subitems));
                    return;

                }

                editTextDescription.setText("");
                editTextDescription.setTypeface(defaultFont, Typeface.NORMAL);
                // The add-child row goes first, because deleteAddSubitem finds it at the item's
                // index plus one, which only works while the item is still in the list.
                deleteAddSubitem(item);
                deleteItem(item);
                ((ListActivity) activityBase).updateWeight();

            } else {
                 // Types other than 3 and 4 are not deletable here and get the same info message.
                 ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getResources().getString(R.string.error_message_delete_parent_with_subitems));
            }

        }

        /**
         * Builds a dark popup 30 dp wide with two custom entries, each running its handler and
         * returning null to satisfy the library's callback type.
         */
        private void openContextMenu(View view) {
            MaterialPopupMenuBuilder menuBuilder = new MaterialPopupMenuBuilder();
            menuBuilder.setFixedContentWidthInPx(Tools.dpToPx(30, activityBase));
            menuBuilder.setStyle(R.style.Widget_MPM_Menu_Dark_CustomBackground);

            menuBuilder.section(builder -> {

                builder.customItem(contextItemBuilder -> {
                    // The sublist entry's layout depends on whether this row already holds
                    // children, so it reads as add or remove.
                    contextItemBuilder.setLayoutResId(dr.getSublistLayout(item.getType().equals("4")));
                    contextItemBuilder.setCallback(() -> {

                        onClickSublistButton();

                            return null;

                        });
                    return null;
                });

                builder.customItem(contextItemBuilder -> {
                    contextItemBuilder.setLayoutResId(R.layout.menu_context_item_delete);
                    contextItemBuilder.setCallback(() -> {

                        onClickDeleteButton();

                            return null;

                        });
                    return null;
                });

                return null;
            });
            menuBuilder.build().show(activityBase, view);
        }
    }

    /**
     * Holder for child entries of type 5; it mirrors the level 0 holder, except that its menu
     * offers move up, move down and delete.
     */
    public class ItemBranchLevel1ViewHolder extends RecyclerView.ViewHolder {

        public Item item;
        public User myUser;

        public LinearLayout branch_level_1_container;
        public LinearLayout descriptionEditContainer;
        public EditText editTextDescription;
        public ImageView imageViewCheckedItem;
        public FrameLayout frameLayoutCheckedItemContainer;
        public LinearLayout linearLayoutWeightItemContainer;
        public TextView textViewWeightNumber;
        public TextView textViewWeightKg;
        public LinearLayout linearLayoutQuantityItemContainer;
        public TextView textViewQuantityNumber;
        public TextView textViewQuantityX;

        public LinearLayout linearLayoutContextMenuContainer;


        public ItemBranchLevel1ViewHolder(@NonNull View itemView) {
            super(itemView);

            branch_level_1_container = itemView.findViewById(R.id.item_card_branch_level_1);
            descriptionEditContainer = itemView.findViewById(R.id.item_card_edit_description_container);
            editTextDescription = itemView.findViewById(R.id.item_card_edit_description);
            editTextDescription.setTypeface(defaultFont);
            imageViewCheckedItem = itemView.findViewById(R.id.item_card_checked);
            frameLayoutCheckedItemContainer = itemView.findViewById(R.id.item_card_checked_container);

            linearLayoutWeightItemContainer = itemView.findViewById(R.id.item_card_weight_container);
            textViewWeightNumber = itemView.findViewById(R.id.item_card_weight_number);
            textViewWeightKg = itemView.findViewById(R.id.item_card_weight_kg);

            linearLayoutQuantityItemContainer = itemView.findViewById(R.id.item_card_quantity_container);
            textViewQuantityNumber = itemView.findViewById(R.id.item_card_quantity_number);
            textViewQuantityX = itemView.findViewById(R.id.item_card_quantity_x);

            linearLayoutContextMenuContainer = itemView.findViewById(R.id.item_card_context_menu_container);

            // Same stock toggle as the level 0 holder: flip "0" and "1", swap the icon, refresh
            // totals, send to the service.
            frameLayoutCheckedItemContainer.setOnClickListener((View l) -> {

                if (item.getStock().equals("0")) {
                    item.setStock("1");
                    imageViewCheckedItem.setImageResource(R.drawable.ic_checked_box_item_green);

                } else if(item.getStock().equals("1")) {
                    imageViewCheckedItem.setImageResource(R.drawable.ic_unchecked_box_item_red);
                    item.setStock("0");

                }

                ((ListActivity) activityBase).updateWeight();
                Get.itemService().updateItem(item);
            });

            // Done stores the text, pushes the item and hides the keyboard; every editor action is
            // consumed because the lambda always returns true.
            editTextDescription.setOnEditorActionListener((v, actionId, event) -> {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    item.setDescription(editTextDescription.getText().toString());
                    bufferingItemUpdate.onNext(item);

                    KeyboardTools.hideKeyboard(context);

                    branch_level_1_container.setFocusable(true);

                }

                return true;
            });

            editTextDescription.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Same guards as the level 0 watcher: text equal to the description, as after
                    // a bind, or empty text is not pushed.
                    if(item.getDescription().equals(s.toString())){

                        return;

                    }

                    if(s.length() == 0){

                        return;

                    }

                    item.setDescription(s.toString());

                    bufferingItemUpdate.onNext(item);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            linearLayoutContextMenuContainer.setOnClickListener(view -> openContextMenu(view));

            linearLayoutWeightItemContainer.setOnClickListener(view -> showWeightDialog(item));

            linearLayoutQuantityItemContainer.setOnClickListener(view -> showQuantityDialog(item));

        }

        /**
         * Only child entries can be deleted from this holder; there are no children to check, and
         * decreaseOneNextItems closes the gap in order.
         */
        private void onClickDeleteButton() {

            if(item.getType().equals("5")){

                editTextDescription.setText("");
                editTextDescription.setTypeface(defaultFont, Typeface.NORMAL);
                deleteItem(item);
                ((ListActivity) activityBase).updateWeight();

            } else {

                // Reached only when the bound item is not type 5, which happens if the type
                // changed without a rebind.
                ShowMessage.show(activityBase, activityBase.getMainContentView(), ShowMessage.TYPE_MESSAGE_INFO, context.getResources().getString(R.string.error_message_delete_parent_with_subitems));

            }

        }

        /**
         * Builds the child menu; moves swap content with the neighbour through moveSubItem, which
         * does its own range and type checks.
         */
        private void openContextMenu(View view) {
            MaterialPopupMenuBuilder menuBuilder = new MaterialPopupMenuBuilder();
            menuBuilder.setFixedContentWidthInPx(Tools.dpToPx(30, activityBase));
            menuBuilder.setStyle(R.style.Widget_MPM_Menu_Dark_CustomBackground);

            menuBuilder.section(builder -> {

                builder.customItem(contextItemBuilder -> {
                    // Move up passes MOVE_UP, which moveSubItem treats as minus one on the
                    // position.
                    contextItemBuilder.setLayoutResId(R.layout.menu_context_item_move_up);
                    contextItemBuilder.setCallback(() -> {

                        moveSubItem(item, MOVE_UP);

                        return null;

                    });
                    return null;
                });

                builder.customItem(contextItemBuilder -> {
                    contextItemBuilder.setLayoutResId(R.layout.menu_context_item_move_down);
                    contextItemBuilder.setCallback(() -> {

                        // Move down targets the next position; moveSubItem refuses it unless that
                        // row is also a child entry.
                        moveSubItem(item, MOVE_DOWN);

                        return null;

                    });
                    return null;
                });

                builder.customItem(contextItemBuilder -> {
                    contextItemBuilder.setLayoutResId(R.layout.menu_context_item_delete);
                    contextItemBuilder.setCallback(() -> {

                        onClickDeleteButton();

                        return null;

                    });
                    return null;
                });

                return null;
            });
            menuBuilder.build().show(activityBase, view);
        }

    }
}
