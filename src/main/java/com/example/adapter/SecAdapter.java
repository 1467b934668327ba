/*
 * Shows sections as cards in one of two styles, picked by the type given to the constructor: 1
 * uses row_sec_item, and any other value uses row_sec_category. select marks one position, and
 * binding gives that row its own text and card colours. Card taps pass the row's current position
 * to the listener set with setOnItemClickListener.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.item.ItemSec;
import com.example.util.RvOnClickListener;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import sollalia.com.R;

public class SecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<ItemSec> dataList;
    private final Context mContext;
    private RvOnClickListener clickListener;
    /**
     * Fixed for the adapter's lifetime; it picks both the row layout and the colour scheme.
     */
    private final int type;
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    private int row_index = -1;

    public SecAdapter(Context context, ArrayList<ItemSec> data, int type) {
        this.dataList = data;
        this.mContext = context;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (type == 1) {
            layout = R.layout.row_sec_item;
        } else {
            layout = R.layout.row_sec_category;
        }
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new ItemRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemRowHolder holder = (ItemRowHolder) viewHolder;
        ItemSec singleItem = dataList.get(position);

        holder.tvName.setText(singleItem.getSecName());

        holder.cardView.setOnClickListener(view -> clickListener.onItemClick(holder.getBindingAdapterPosition()));

        // Selected colours: type 1 shows highlight text on a white card, and the other style shows
        // white text on a highlight card.
        if (row_index == position) {
            if (type == 1) {
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.highlight));
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            } else {
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.highlight));
            }
        } else {
            // Unselected rows always get white text and their style's default card colour, because
            // recycled holders may still carry a selected row's colours.
            holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            if (type == 1) {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
            } else {
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.category));
            }
        }
    }

    public void select(int index) {
        this.row_index = index;
        // Rebinding every row clears the previous selection's colours as well as drawing the new
        // one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return dataList != null? dataList.size() : 0;
    }

    class ItemRowHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        MaterialCardView cardView;

        ItemRowHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvSecName);
            cardView = itemView.findViewById(R.id.cardView);
        }
    }

    public void setOnItemClickListener(RvOnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
