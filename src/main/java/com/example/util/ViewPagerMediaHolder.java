/*
 * Page holder that plays one video with its title, description and tag list. On attach it asks
 * PlayerPool for a player and receives it later through setupPlayer; on detach it hands the player
 * back and clears the view. bindData must run before a player arrives, because setupPlayer loads
 * the stored mediaSource. A play request made before any player exists is remembered and carried
 * out in setupPlayer. The global AudioManager mute state is applied when a player is set up and
 * whenever it changes.
 */
package com.example.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media3.common.Player;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.TagAdapter;

import java.util.ArrayList;

import sollalia.com.R;
import sollalia.com.ViewPagerActivity;

public class ViewPagerMediaHolder extends RecyclerView.ViewHolder implements View.OnAttachStateChangeListener, AudioManager.OnMuteStateListener {
    private static final String TAG = "ViewPagerMediaHolder";

    private final Context context;
    private final PlayerPool playerPool;
    private final PlayerView playerView;
    private final ProgressBar loadingProgress;
    private final TextView textTitle;
    private final TextView textDescription;
    private final RecyclerView rvTag;
    private final ImageButton btnMute;

    // view state
    private boolean isInView = false;
    /**
     * Set by playIfPossible when no player is held yet; setupPlayer consumes it and resets it.
     */
    private boolean pendingPlayRequestUponSetupPlayer = false;

    // item data
    private String title = "";
    private String description = "";
    private ArrayList<String> listTag = new ArrayList<>();

    // player state
    private ExoPlayer exoPlayer;
    private MediaSource mediaSource;


    /**
     * Registers for mute changes at once, so the icon can follow the mute state even before the
     * first attach; the listener set holds this holder once however often it is added.
     */
    public ViewPagerMediaHolder(@NonNull View itemView, PlayerPool playerPool) {
        super(itemView);
        this.context = itemView.getContext();
        this.playerPool = playerPool;
        this.playerView = itemView.findViewById(R.id.player_view);
        this.loadingProgress = itemView.findViewById(R.id.loading_progress);
        this.textTitle = itemView.findViewById(R.id.text_title);
        this.textDescription = itemView.findViewById(R.id.text_description);
        this.rvTag = itemView.findViewById(R.id.rvTag);
        this.btnMute = itemView.findViewById(R.id.btn_mute);

        btnMute.setOnClickListener(v -> AudioManager.getInstance().toggleMute());
        AudioManager.getInstance().addListener(this);
        // A tap flips playWhenReady, pausing or resuming; with no player attached the tap does
        // nothing.
        playerView.setOnClickListener(v -> {
            if (v instanceof PlayerView) {
                PlayerView playerView = (PlayerView) v;
                if (playerView.getPlayer() != null) {
                    playerView.getPlayer().setPlayWhenReady(!playerView.getPlayer().getPlayWhenReady());
                }
            }
        });

    }

    private ExoPlayer getPlayer() {
        return exoPlayer;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d(TAG, "onViewAttachedToWindow: "+getBindingAdapterPosition());
        this.isInView = true;
        AudioManager.getInstance().addListener(this);
        // Only asks for a player when none is held; the pool answers through setupPlayer, possibly
        // after this view has detached again.
        if (getPlayer() == null) {
            playerPool.acquirePlayer(getBindingAdapterPosition(), this::setupPlayer);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d(TAG, "onViewDetachedFromWindow: "+getBindingAdapterPosition());
        this.isInView = false;
        AudioManager.getInstance().removeListener(this);
        releasePlayer(exoPlayer);
    }

    public void bindData(MediaSource mediaSource, String title, String description, ArrayList<String> reelTag) {
        this.mediaSource = mediaSource;
        this.title = title;
        this.description = description;
        // reelTag must not be null, because updateText calls isEmpty on it.
        this.listTag = reelTag;
        updateText();
    }

    private void updateText() {
        textTitle.setText(title);
        textDescription.setText(description);
        // An empty list hides the tag row; otherwise a new adapter is built on every call.
        if (listTag.isEmpty()) {
            rvTag.setVisibility(View.GONE);
        }else{
            TagAdapter rvTagAdapter = new TagAdapter(listTag);
            rvTag.setAdapter(rvTagAdapter);
            rvTag.setVisibility(View.VISIBLE);
        rvTagAdapter.setOnItemClickListener(position -> {
            Intent intent = new Intent(context, ViewPagerActivity.class);
            intent.putExtra("tag", listTag.get(position));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NEW_TASK lets the start work even when the view's context is not an Activity; the
            // chosen tag is passed as the "tag" extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });
        }

    }

    public void playIfPossible() {
        if (getPlayer() != null) {
            playerPool.play(getPlayer());
        } else {
            Log.d(TAG, "playIfPossible: The player hasn't been setup yet");
            pendingPlayRequestUponSetupPlayer = true;
        }
    }

    private void releasePlayer(@Nullable ExoPlayer playerFromCallback) {
        // Prefers the player handed in by the pool callback and falls back to the held one; the
        // field and the view are then cleared so nothing keeps showing the returned player.
        playerPool.releasePlayer(getBindingAdapterPosition(), playerFromCallback != null ? playerFromCallback : exoPlayer);
        exoPlayer = null;
        playerView.setPlayer(null);
    }

    private void setupPlayer(@NonNull ExoPlayer player) {
        // A player that arrives after the view has detached goes straight back to the pool.
        if (!isInView) {
            releasePlayer(player);
        } else {
            // When a different player is already held, it is returned first so this holder keeps
            // at most one.
            if (player != exoPlayer) {
                releasePlayer(exoPlayer);
            }
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setMediaSource(mediaSource);
            player.seekTo(player.getCurrentPosition());
            this.exoPlayer = player;
            player.prepare();
            playerView.setPlayer(player);

            // Apply current mute state
            boolean isMuted = AudioManager.getInstance().isMuted();
            // Volume is 0 when muted and 1 otherwise, matching onMuteStateChanged.
            player.setVolume(isMuted ? 0f : 1f);
            updateMuteIcon(isMuted);

            updateText();

            // Completes a play request that came in before the player was ready.
            if (pendingPlayRequestUponSetupPlayer) {
                playerPool.play(player);
                pendingPlayRequestUponSetupPlayer = false;
            }
        }
    }

    @Override
    public void onMuteStateChanged(boolean isMuted) {
        // No player is held while detached or before setup; the icon is still updated.
        if (exoPlayer != null) {
            exoPlayer.setVolume(isMuted ? 0f : 1f);
        }
        updateMuteIcon(isMuted);
    }

    private void updateMuteIcon(boolean isMuted) {
        btnMute.setImageResource(isMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
    }

}
