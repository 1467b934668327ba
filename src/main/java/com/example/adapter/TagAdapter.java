/*
 * Shows a list of tag strings, one inflated TextView per row, and forwards a row tap to the
 * listener as that row's position. The list is held by reference, and setOnItemClickListener has
 * to run before the first tap, because the click lambda reads the listener field only when a tap
 * happens.
 */
package com.example.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.RvOnClickListener;

import java.util.ArrayList;

import sollalia.com.R;

/**
 * A reel's tags in a row. A click reports the tag's position.
 */
public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<String> dataList;
    private RvOnClickListener clickListener;

    public TagAdapter(ArrayList<String> data) {
        this.dataList = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tvTag = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tag_item, parent, false);
        // ViewHolder is abstract, hence the empty anonymous subclass; the row view is itself the
        // TextView, so the holder keeps no fields.
        return new RecyclerView.ViewHolder(tvTag) {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(dataList.get(position));
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(holder.getBindingAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(RvOnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
