/*
 * Lists sharing providers in a single-column grid inside a dialog, with a title from the caller
 * shown above it. The constructor stores the title and callback and sets the layout. onCreate
 * styles the title and calls loadProvidersListGrid, which builds the provider list. That list is
 * passed to InviteCardAdapter together with this dialog and the callback.
 */
package com.meltenia.mycampervan.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.adapter.InviteCardAdapter;
import com.meltenia.mycampervan.tools.sharing.Sharinator;
import com.meltenia.mycampervan.tools.sharing.SharingProviderCallback;

import java.util.ArrayList;
import java.util.List;

public class SharingDialog extends Dialog {

    public static final int NUM_COLUMNS_LIST = 1;

    private TextView textViewInfo;
    private RecyclerView inviteProviderRecyclerView;
    private GridLayoutManager inviteProviderListGridLayout;

    private String titleDialog;

    private RecyclerView.Adapter inviteProviderListAdapter;
    private List<Sharinator.ProviderTypeEnum> inviteProvidersList;
    private Typeface defaultFont;
    private Context context;

    private SharingProviderCallback callBack;

    public SharingDialog(Context context, String titleDialog, SharingProviderCallback callBack) {
        super(context);
        this.titleDialog = titleDialog;
        // The content view is set here in the constructor, so findViewById in onCreate already
        // finds the layout's views.
        setContentView(R.layout.dialog_sharing_list);
        setCancelable(true);
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get standard font
        defaultFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));

        inviteProviderRecyclerView = findViewById(R.id.dialog_invite_friends_list);
        textViewInfo = findViewById(R.id.dialog_invite_info);
        textViewInfo.setTypeface(defaultFont);
        textViewInfo.setText(titleDialog);

        loadProvidersListGrid();
    }

    private void loadProvidersListGrid() {
        // Insertion order is display order: the WhatsApp entry first, then the others entry.
        inviteProvidersList = new ArrayList<>();
        inviteProvidersList.add(Sharinator.ProviderTypeEnum.WHATSAPP);
        inviteProvidersList.add(Sharinator.ProviderTypeEnum.OTHERS);

        // With NUM_COLUMNS_LIST at 1 the grid lays items out as a plain vertical list;
        // setHasFixedSize declares that the RecyclerView's own size does not depend on the
        // adapter's contents.
        inviteProviderListGridLayout = new GridLayoutManager(this.context, NUM_COLUMNS_LIST);
        inviteProviderRecyclerView.setHasFixedSize(true);
        inviteProviderRecyclerView.setLayoutManager(inviteProviderListGridLayout);
        inviteProviderListAdapter = new InviteCardAdapter(context, inviteProvidersList,
                this, callBack);
        inviteProviderRecyclerView.setAdapter(inviteProviderListAdapter);
    }

    @Override
    public void onBackPressed() {
        this.dismiss();
    }
}
