/*
 * Feeds a RecyclerView with celebrity rows, each with a Picasso-loaded image, a name and movie and
 * series lines built from string resources, and can add one loading row after the data. The caller
 * turns that extra row on or off with setShouldLoadMore; getItemCount then reports one more
 * position, and getItemViewType maps that last position to the loading layout. A tap on a row goes
 * to PopUpAds.showInterstitialAds with the row's current position and the listener set through
 * setOnItemClickListener.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.item.ItemActor;
import com.example.util.PopUpAds;
import com.example.util.RvOnClickListener;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import sollalia.com.R;

public class CelebrityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the caller's list, not copied, so items the caller adds appear once the adapter is
     * notified.
     */
    private final ArrayList<ItemActor> dataList;
    private final Context mContext;
    private RvOnClickListener clickListener;
    /**
     * View type returned for the trailing loading row; 1 below is for data rows.
     */
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    /**
     * False at start, so there is no loading row until setShouldLoadMore(true) is called.
     */
    private boolean mShouldLoadMore = false;

    public CelebrityAdapter(Context context, ArrayList<ItemActor> data) {
        this.dataList = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // viewType comes from getItemViewType, so only the position after the last item gets the
        // loading layout.
        if (viewType == VIEW_TYPE_ITEM) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_celebrity_item, parent, false);
            return new ItemRowHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loading_item, parent, false);
            return new ProgressViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Only data rows are bound; the loading row's layout needs no data.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_ITEM:
                ItemRowHolder holder = (ItemRowHolder) viewHolder;
                ItemActor singleItem = dataList.get(position);

                // Rows with an empty image path show the placeholder, which also cancels a load
                // still pending for this holder.
                if (!singleItem.getActorImage().isEmpty()) {
                    Picasso.get().load(singleItem.getActorImage())
                            .placeholder(R.drawable.place_holder_movie)
                            .into(holder.image);
                } else {
                    Picasso.get().load(R.drawable.place_holder_movie).into(holder.image);
                }

                // The position is read when the tap happens, not at bind time, so it stays right
                // if rows shifted after this holder was bound.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopUpAds.showInterstitialAds(mContext, holder.getBindingAdapterPosition(), clickListener);
                    }
                });

                holder.text.setText(singleItem.getActorName());
                holder.tvMovie.setText(mContext.getString(R.string.celebrity_movie, singleItem.getActorMovies()));
                holder.tvSeries.setText(mContext.getString(R.string.celebrity_series, singleItem.getActorSeries()));

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, even with the loading row switched on.
        if (dataList != null) {
            if (!mShouldLoadMore) {
                return dataList.size();
            } else {
                // Example: 20 items with load-more on gives 21 rows, positions 0 to 19 for data
                // and 20 for the loading row.
                return dataList.size() + 1;
            }
        }
        return 0;
    }

    /**
     * Acts on the static field below, which is the bar of the most recently created loading
     * holder.
     */
    public void hideProgressBar() {
        ProgressViewHolder.progressBar.setVisibility(View.GONE);
    }

    // The extra row after the data is the loading indicator
    private boolean isLoadingRow(int position) {
        // Example: with 20 items, position 20 is the loading row only while mShouldLoadMore is
        // true; when it is false, getItemCount stops at 20, so that position never comes up.
        return position == dataList.size() && mShouldLoadMore;
    }

    public void setShouldLoadMore(boolean shouldLoadMore) {
        mShouldLoadMore = shouldLoadMore;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadingRow(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Static, so all loading holders share it, and each new holder replaces the reference.
         */
        static ProgressBar progressBar;

        ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    static class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView text, tvMovie, tvSeries;
        ImageView image;
        MaterialCardView rootView;

        ItemRowHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            rootView = itemView.findViewById(R.id.rootView);
            text = itemView.findViewById(R.id.text);
            tvMovie = itemView.findViewById(R.id.tvMovie);
            tvSeries = itemView.findViewById(R.id.tvSeries);
        }
    }

    public void setOnItemClickListener(RvOnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
