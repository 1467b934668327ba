/*
 * Gives each MediaItem its own pager page. Binding turns the item into a media source and hands
 * it, with the metadata's title, description and "reelTag" list, to a holder that borrows players
 * from one shared pool. Each holder also listens for its own view being attached and detached.
 * onPageSelected finds the laid-out holder through the RecyclerView kept in
 * onAttachedToRecyclerView and asks it to play.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.example.util.PlayerPool;
import com.example.util.ViewPagerMediaHolder;

import java.util.List;

import sollalia.com.R;

/**
 * One page per media item. The list is the caller's own: it appends to it and then calls addItems.
 */
public class ViewPagerMediaAdapter extends RecyclerView.Adapter<ViewPagerMediaHolder> {

    private final List<MediaItem> mediaItems;
    private final PlayerPool playerPool;
    private final DefaultMediaSourceFactory mediaSourceFactory;
    private RecyclerView recyclerView;

    public ViewPagerMediaAdapter(List<MediaItem> mediaItems, int numberOfPlayers, Context context) {
        this.mediaItems = mediaItems;
        // One pool per adapter, so at most numberOfPlayers pages hold a player at once, and
        // further requests wait until a player is released.
        this.playerPool = new PlayerPool(context, numberOfPlayers);
        this.mediaSourceFactory = new DefaultMediaSourceFactory(context);
    }

    @NonNull
    @Override
    public ViewPagerMediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reel_item, parent, false);
        ViewPagerMediaHolder holder = new ViewPagerMediaHolder(view, playerPool);
        view.addOnAttachStateChangeListener(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewPagerMediaHolder holder, int position) {
        MediaItem item = mediaItems.get(position);
        MediaMetadata metadata = item.mediaMetadata;
        // String.valueOf turns a missing title or description into the text "null" rather than
        // failing.
        holder.bindData(mediaSourceFactory.createMediaSource(item), String.valueOf(metadata.title),
                String.valueOf(metadata.description), metadata.extras.getStringArrayList("reelTag"));
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void onPageSelected(int position) {
        // This is null when that page is not laid out yet, and then nothing plays.
        ViewPagerMediaHolder holder = (ViewPagerMediaHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) holder.playIfPossible();
    }

    /**
     * newItems are already at the end of the list, so only the insertion is announced.
     */
    public void addItems(List<MediaItem> newItems) {
        // For example, 10 items after appending 3 announces 3 insertions starting at position 7.
        notifyItemRangeInserted(mediaItems.size() - newItems.size(), newItems.size());
    }
}
