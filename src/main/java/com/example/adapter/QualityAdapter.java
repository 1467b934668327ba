/*
 * Lists quality or subtitle choices as outlined buttons, and gives the chosen row the
 * primary-colour stroke. select stores the chosen position and redraws every row, and getSelect
 * returns it, which is -1 while nothing is chosen. A button tap passes the holder's current
 * position to the listener set with setOnItemClickListener.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.example.item.QualitySubtitle;
import com.example.util.RvOnClickListener;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import sollalia.com.R;

public class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<QualitySubtitle> dataList;
    private final Context mContext;
    private RvOnClickListener clickListener;
    /**
     * -1 means no choice yet; valid values are adapter positions from 0.
     */
    private int row_index = -1;

    public QualityAdapter(Context context, ArrayList<QualitySubtitle> data) {
        this.dataList = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_quality_item, parent, false);
        return new ItemRowHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemRowHolder holder = (ItemRowHolder) viewHolder;
        QualitySubtitle singleItem = dataList.get(position);

        holder.btnQty.setText(singleItem.getQsTitle());
        // The position is read at tap time, so it stays correct after rows move.
        holder.btnQty.setOnClickListener(v -> clickListener.onItemClick(holder.getBindingAdapterPosition()));

        // While nothing is chosen, the stroke is left as it was; once a row is chosen, every bound
        // row gets either the highlight or the default stroke.
        if (row_index > -1) {
            if (row_index == position) {
                holder.btnQty.setStrokeColorResource(R.color.colorPrimary);
            } else {
                holder.btnQty.setStrokeColorResource(R.color.player_qty);
            }
        }
    }

    public void select(int index) {
        this.row_index = index;
        // A full refresh rebinds both the old and the new chosen row, so only one keeps the
        // highlight.
        notifyDataSetChanged();
    }

    public int getSelect() {
        return row_index;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return dataList != null ? dataList.size() : 0;
    }

    class ItemRowHolder extends RecyclerView.ViewHolder {
        MaterialButton btnQty;

        ItemRowHolder(View itemView) {
            super(itemView);
            btnQty = itemView.findViewById(R.id.btnQty);
        }
    }

    public void setOnItemClickListener(RvOnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
