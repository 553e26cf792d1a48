/*
 * Shows a search dialog over a list of items. The items are indexed in a TreeMap keyed by their
 * descriptions after lowercasing and removing acute accents, and each keystroke rebuilds the
 * result list from that map. Keys that start with the query come first, then keys that only
 * contain it, with at most ten results. An empty query shows the full original list in its given
 * order. Each result set is shown through a new SearchItemAdapter that also receives this dialog,
 * and the public hideKeyboard closes the soft keyboard.
 */
package com.meltenia.mycampervan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.adapter.SearchItemAdapter;
import com.meltenia.mycampervan.common.ActivityBase;
import com.meltenia.mycampervan.model.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class SearchListDialog extends Dialog {

    /**
     * This variable contains the original list of items passed in the constructor.
     */
    private List<Item> originalItems;
    /*
    Activity in which this Dialog was created.
     */
    private ActivityBase activityBase;
    private EditText editTextSearch;
    private RecyclerView searchRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private SearchItemAdapter searchItemAdapter;
    /**
     * Descriptions that normalize to the same key overwrite each other, so only the last such item
     * stays searchable.
     */
    private SortedMap<String, Item> sortedMap;
    private Context context;
    private Typeface defaultFont;

    public SearchListDialog(Context context, ActivityBase activityBase, List<Item> items) {
        super(context);
        this.activityBase = activityBase;
        this.originalItems = items;
        setContentView(R.layout.dialog_home_search);
        setCancelable(true);
        this.context = context;
        // The font is loaded in the constructor, so it is ready before onCreate styles the search
        // field.
        defaultFont = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.default_font));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard opens with the dialog so the user can type at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The map has to be built before any text change, because getFilteredList reads sortedMap.
        loadItemsFirstTime();

        searchRecyclerView = findViewById(R.id.dialog_list_search_list);

        editTextSearch = findViewById(R.id.dialog_list_search_edittext);
        editTextSearch.setTypeface(defaultFont);

        updateview(originalItems);

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the query, for example by deleting its last character, restores the
                // unfiltered original list.
                if (s != null && s.length() > 0) {
                    updateview((getFilteredList(s.toString())));
                } else {
                    updateview(originalItems);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Load items in a sorted map.
     */
    private void loadItemsFirstTime() {

        sortedMap = new TreeMap<>();

        for (Item item : originalItems) {
            // A null description would make clearChars throw NullPointerException.
            sortedMap.put(clearChars(item.getDescription()), item);
        }

    }

    private String clearChars(String text) {
        // Text is lowercased first, so only lowercase acute vowels need mapping. Árbol becomes
        // arbol, while other marks such as ñ or ü stay as they are.
        return text.toLowerCase().replace("á", "a")
                .replace("é", "e")
                .replace("í", "i")
                .replace("ó", "o")
                .replace("ú", "u");
    }

    /**
     * This method return filtered values as result of a search.
     */
    private List<Item> getFilteredList(String searchString) {

        List<Item> filteredItems = new ArrayList<>();
        List<String> includedKeys = new ArrayList<>();

        // The query is normalized the same way as the keys so the two can be compared directly.
        searchString = clearChars(searchString);

        // A TreeMap iterates its keys in ascending string order, so prefix matches come out
        // alphabetically.
        for (String key : sortedMap.keySet()) {
            if (key.startsWith(searchString)) {
                filteredItems.add(sortedMap.get(key));
                includedKeys.add(key);
            }
            // The limit is checked after each key. With twelve prefix matches, the list is
            // returned at ten and the contains pass never runs.
            if (filteredItems.size() == 10) {
                return filteredItems;
            }
        }

        // The second pass adds keys that contain the query elsewhere and skips those already taken
        // as prefixes. For the query tar, tarp comes from the first pass and guitar from this one.
        for (String key : sortedMap.keySet()) {
            if (key.contains(searchString) && !includedKeys.contains(key)) {
                filteredItems.add(sortedMap.get(key));
            }
            if (filteredItems.size() == 10) {
                return filteredItems;
            }
        }
        return filteredItems;
    }

    /**
     * This method update the search result view with new search results.
     */
    private void updateview(List<Item> filteredItems) {

        // A new layout manager and a new adapter are created on every update instead of refreshing
        // the existing adapter's data.
        linearLayoutManager = new LinearLayoutManager(context);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchItemAdapter = new SearchItemAdapter(context, this, activityBase, filteredItems);
        searchRecyclerView.setAdapter(searchItemAdapter);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /*
    Hide the keyboard.
     */
    public void hideKeyboard() {
        // Hides the keyboard for the search field's window and sets the soft input mode to hidden
        // so it stays closed.
        InputMethodManager imm = (InputMethodManager) activityBase.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
