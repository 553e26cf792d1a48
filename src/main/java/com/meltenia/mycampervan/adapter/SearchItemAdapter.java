/*
 * Lists items matching a search as bold-text cards inside a SearchListDialog. The constructor
 * filters the given items once and loads the default font, which every holder reuses; binding
 * shows each item's description. Tapping a card hands the item to the owning activity, cast to
 * ListActivity, through selectSearchedItem, then hides the keyboard and closes the dialog.
 */
package com.meltenia.mycampervan.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.activities.ListActivity;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.common.C;
import com.meltenia.mycampervan.dialogs.SearchListDialog;
import com.meltenia.mycampervan.model.Item;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends RecyclerView.Adapter<SearchItemAdapter.SearchItemViewHolder> {

    private List<Item> items;
    private SearchListDialog searchHomeDialog;
    private Typeface defaultFont;
    private ActivityBase activityBase;

    public SearchItemAdapter(Context context, SearchListDialog dialog, ActivityBase activity, List<Item> its) {
        searchHomeDialog = dialog;
        items = removeUseLessItem(its);
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));
        activityBase = activity;
    }

    /**
     * Keeps items with a non-empty description whose type is neither ITEM_TYPE_ADD_LEVEL_0 ("1")
     * nor ITEM_TYPE_ADD_LEVEL_1 ("2"); for example type "3" with a description is kept, type "1"
     * is dropped, and type "4" with an empty description is dropped. The input list is left
     * unchanged.
     */
    private List<Item> removeUseLessItem(List<Item> remoteItems) {
        List<Item> myItems = new ArrayList<>();
        for (Item it : remoteItems) {
            if (!it.getDescription().isEmpty() && !it.getType().equals(C.ITEM_TYPE_ADD_LEVEL_0) && !it.getType().equals(C.ITEM_TYPE_ADD_LEVEL_1))
                myItems.add(it);
        }
        return myItems;
    }

    @Override
    public SearchItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.item_card, parent, false);

        return new SearchItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchItemViewHolder holder, int position) {
        Item item = items.get(position);
        // Every stored item passed the constructor's filter, so this check holds for each
        // position.
        if (!item.getDescription().isEmpty()) {
            holder.item = item;
            holder.textViewName.setText(item.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so positions line up with removeUseLessItem's output.
        return (null != items ? items.size() : 0);
    }

    public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Item item;
        public TextView textViewName;

        public SearchItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            textViewName = view.findViewById(R.id.card_search_item_description);
            // Uses the outer adapter's font, loaded once in the constructor.
            textViewName.setTypeface(defaultFont, Typeface.BOLD);
        }

        @Override
        public void onClick(View v) {
            ListActivity activity = ((ListActivity) activityBase);
            if (activity != null) {
                // Selection happens before the keyboard is hidden and the dialog dismissed.
                activity.selectSearchedItem(item);
                if (searchHomeDialog != null) {
                    searchHomeDialog.hideKeyboard();
                    searchHomeDialog.dismiss();
                }
            }
        }
    }

}
