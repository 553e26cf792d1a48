/*
 * Shows one card per sharing provider in a RecyclerView, inflated from card_invite_friend. Binding
 * fills each card with the provider's logo and text from a single Drawableitor and stores the
 * provider and callback on the holder. Tapping a card dismisses the source dialog and passes that
 * provider to the callback's refreshView. The list is held by reference, so getItemCount reflects
 * its current size.
 */
package com.meltenia.mycampervan.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenia.mycampervan.R;
import com.meltenia.mycampervan.tools.Drawableitor;
import com.meltenia.mycampervan.tools.sharing.Sharinator;
import com.meltenia.mycampervan.tools.sharing.SharingProviderCallback;

import java.util.List;

public class InviteCardAdapter extends RecyclerView.Adapter<InviteCardAdapter.InviteRecyclerViewHolder> {
    private List<Sharinator.ProviderTypeEnum> invitesProviders;
    private Context context;
    private Dialog sourceDialog;
    private SharingProviderCallback callBack;
    private Drawableitor dr;

    public InviteCardAdapter(Context context, List<Sharinator.ProviderTypeEnum> array, Dialog sourceDialog, SharingProviderCallback callBack) {
        this.invitesProviders = array;
        this.context = context;
        this.sourceDialog = sourceDialog;
        this.callBack = callBack;
        // Built once per adapter and reused for every bind.
        dr = new Drawableitor(context);
    }

    @Override
    public InviteRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent
                .getContext()).inflate(R.layout.card_invite_friend, parent, false);

        return new InviteRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InviteRecyclerViewHolder holder, int position) {
        Sharinator.ProviderTypeEnum item = invitesProviders.get(position);
        // Storing the provider on the holder lets onClick report the card's current provider after
        // the holder is recycled for another position.
        holder.inviteProvider = item;

        // The typeface is loaded from the asset named by the default_font string on each bind.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.default_font));
        holder.imageViewLogoProvider.setImageResource(dr.getProviderLogoDrawable(item));
        holder.textViewProvider.setTypeface(typeface);
        holder.textViewProvider.setText(dr.getProviderLogoText(item));
        holder.callBack = callBack;
    }

    @Override
    public int getItemCount() {
        return invitesProviders.size();
    }


    /**
     * Inner (non-static) so onClick can reach the adapter's sourceDialog.
     */
    public class InviteRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public ImageView imageViewLogoProvider;
        public TextView textViewProvider;
        public Sharinator.ProviderTypeEnum inviteProvider;
        public SharingProviderCallback callBack;

        public InviteRecyclerViewHolder(View view) {
            super(view);

            imageViewLogoProvider = view.findViewById(R.id.card_invite_friend_image);
            textViewProvider = view.findViewById(R.id.card_invite_friend_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dismisses the dialog first, then hands the tapped provider to the callback set in
            // onBindViewHolder.
            sourceDialog.dismiss();
            callBack.refreshView(inviteProvider);
        }
    }

}
