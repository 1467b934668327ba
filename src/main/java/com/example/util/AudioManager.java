package com.example.util;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AudioManager {
    private static final String TAG = "AudioManager";
    /**
     * Created eagerly once. The mute state is shared by every holder in the process.
     */
    private static final AudioManager INSTANCE = new AudioManager();

    // Global mute state
    private boolean isMuted = false;

    // Listeners for mute state changes
    private final Set<OnMuteStateListener> listeners = new HashSet<>();

    // Private constructor for singleton
    private AudioManager() {}

    // Get singleton instance
    public static AudioManager getInstance() {
        return INSTANCE;
    }

    // Check mute state
    public boolean isMuted() {
        return isMuted;
    }

    // Toggle mute state
    public void toggleMute() {
        isMuted = !isMuted;
        Log.d(TAG, "Global mute: " + (isMuted ? "OFF" : "ON"));
        notifyListeners();
    }

    // Add listener
    public void addListener(OnMuteStateListener listener) {
        // Backed by a HashSet, so adding the same listener twice keeps a single entry.
        listeners.add(listener);
    }

    // Remove listener
    public void removeListener(OnMuteStateListener listener) {
        listeners.remove(listener);
    }

    // Notify listeners
    private void notifyListeners() {
        // The set is iterated directly on the caller's thread in no set order. A listener must not
        // add or remove listeners from inside its callback.
        for (OnMuteStateListener listener : listeners) {
            listener.onMuteStateChanged(isMuted);
        }
    }

    // Interface for mute state changes
    public interface OnMuteStateListener {
        void onMuteStateChanged(boolean isMuted);
    }
}
