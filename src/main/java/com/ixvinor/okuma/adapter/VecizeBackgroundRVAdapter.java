/*
 * Lists background thumbnails as cards with a single selection. Glide loads each thumbnail into
 * its card. A tap stores the card's position in selectedIndex and rebinds every row, so only the
 * chosen card shows the selected overlay. getSelectedVecizeBackground then returns the chosen
 * item, which only works once a card has been picked.
 */
package com.ixvinor.okuma.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvinor.okuma.R;
import com.ixvinor.okuma.model.VecizeBackground;

import java.util.List;

public class VecizeBackgroundRVAdapter  extends RecyclerView.Adapter<VecizeBackgroundRVAdapter.VecizeBackgroundViewHolder> {

    List<VecizeBackground> bgList;
    Context context;
    public static class VecizeBackgroundViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView bgPhoto;
        public VecizeBackgroundViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            bgPhoto = (ImageView)itemView.findViewById(R.id.bgPhoto);
        }
    }

    @Override
    public int getItemCount(){
        return bgList.size();
    }

    public VecizeBackgroundRVAdapter(List<VecizeBackground> bgList, Context context){
        this.bgList = bgList;
        this.context = context;
    }

    /**
     * The value -1 means nothing is selected yet. The field is public, so outside code can also
     * set or clear the selection.
     */
    public int selectedIndex = -1;

    public int getSelectedIndex(){
        return this.selectedIndex;
    }

    /**
     * This requires a selection. While selectedIndex is still -1, List.get throws
     * IndexOutOfBoundsException.
     */
    public VecizeBackground getSelectedVecizeBackground(){
        return this.bgList.get(selectedIndex);
    }

    @Override
    public VecizeBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vecizebg, parent, false);
        VecizeBackgroundViewHolder pvh = new VecizeBackgroundViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(VecizeBackgroundViewHolder holder, final int position) {
        final VecizeBackground vecizeBackground = bgList.get(position);

        // The placeholder drawable is shown until the thumbnail finishes loading.
        Glide.with(context)
                .load(vecizeBackground.getThumbnailUrl())
                .fitCenter()
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .into(holder.bgPhoto);


        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound. notifyDataSetChanged
                // rebinds all rows, so the previously selected card drops its overlay and this
                // card gains it.
                selectedIndex = position;
                notifyDataSetChanged(); // This will call onBindViewHolder for all items
            }
        });


        // The overlay is set both ways on every bind. A recycled holder can carry the overlay of a
        // card that was selected before.
        if(selectedIndex == position){
            holder.cv.findViewById(R.id.selectedOverlay).setVisibility(View.VISIBLE);
        } else {
            holder.cv.findViewById(R.id.selectedOverlay).setVisibility(View.GONE);
        }


    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
