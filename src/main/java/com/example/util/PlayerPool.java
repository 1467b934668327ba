package com.example.util;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * A fixed set of ExoPlayers lent to pages. A request that finds none free waits, one per position,
 * until a player is released.
 */
public class PlayerPool {
    private final List<ExoPlayer> players = new ArrayList<>();
    private final ArrayDeque<ExoPlayer> freePlayers = new ArrayDeque<>();
    private final Map<Integer, Consumer<ExoPlayer>> waiting = new LinkedHashMap<>();

    public PlayerPool(Context context, int numberOfPlayers) {
        for (int i = 0; i < numberOfPlayers; i++) {
            ExoPlayer player = new ExoPlayer.Builder(context).build();
            players.add(player);
            freePlayers.add(player);
        }
    }

    public void acquirePlayer(int position, Consumer<ExoPlayer> callback) {
        ExoPlayer player = freePlayers.poll();
        if (player != null) {
            callback.accept(player);
        } else {
            waiting.put(position, callback);
        }
    }

    /**
     * Stops the player and lends it to the oldest waiting request, if any. A null player only drops
     * the request that position still has waiting.
     */
    public void releasePlayer(int position, @Nullable ExoPlayer player) {
        if (player == null) {
            waiting.remove(position);
            return;
        }
        if (freePlayers.contains(player)) return;
        player.stop();
        if (waiting.isEmpty()) {
            freePlayers.add(player);
        } else {
            Integer next = waiting.keySet().iterator().next();
            waiting.remove(next).accept(player);
        }
    }

    public void play(ExoPlayer player) {
        for (ExoPlayer other : players) {
            if (other != player) other.pause();
        }
        player.play();
    }
}
