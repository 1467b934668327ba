/*
 * Bottom sheet that lists video quality, audio language and playback speed options for an
 * ExoPlayer and reports the user's choice. The caller sets the player and the listener before
 * showing it; with no player or no track selector, the sheet dismisses itself. onCreateView turns
 * the current tracks into TrackInfo lists and builds one RadioButton per option, using the
 * option's list index as its view id. Each group's change listener maps that id back to the
 * option, builds new selector parameters or PlaybackParameters, hands them to the listener and
 * dismisses the sheet. The sheet never applies them to the player itself.
 */
package com.example.fragment;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.OptIn;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

import com.example.util.TrackInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import sollalia.com.R;

@OptIn(markerClass = UnstableApi.class)
public class TrackSelectionBottomSheet extends BottomSheetDialogFragment {

    /**
     * Receives the built parameters. The host decides how to apply them, and isAuto reports
     * whether video quality is left to the selector.
     */
    public interface SelectionListener {
        void onTrackParametersChanged(DefaultTrackSelector.Parameters parameters, boolean isAuto);
        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
    }

    private ExoPlayer player;
    private SelectionListener listener;
    /**
     * Insertion order is kept, so speed button id i maps to the i-th key when a choice is read
     * back.
     */
    private final LinkedHashMap<String, Float> speedOptions = new LinkedHashMap<>();
    /**
     * Defaults to true when no arguments are present.
     */
    private boolean isUsingAutoVideoQuality = true;

    /**
     * Only the auto flag goes into the arguments. The player and listener are plain fields, so a
     * recreated instance has a null player and dismisses itself.
     */
    public static TrackSelectionBottomSheet newInstance(boolean isUsingAutoVideoQuality) {
        TrackSelectionBottomSheet fragment = new TrackSelectionBottomSheet();
        Bundle args = new Bundle();
        args.putBoolean("videoQuality", isUsingAutoVideoQuality);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        speedOptions.put("0.25x", 0.25f);
        speedOptions.put("0.5x", 0.5f);
        speedOptions.put("Normal", 1.0f);
        speedOptions.put("1.5x", 1.5f);
        speedOptions.put("2x", 2f);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_track_selection, container, false);

        // Get isUsingAutoVideoQuality argument
        Bundle args = this.getArguments();
        if (args != null)
            isUsingAutoVideoQuality = args.getBoolean("videoQuality");

        // Returning null after dismiss means no view is built.
        if (player == null) {
            dismiss();
            return null;
        }

        Tracks tracks = player.getCurrentTracks();
        DefaultTrackSelector trackSelector = (DefaultTrackSelector) player.getTrackSelector();
        if (trackSelector == null) {
            dismiss();
            return null;
        }

        ArrayList<TrackInfo> videoOptions = new ArrayList<>();
        ArrayList<TrackInfo> audioOptions = new ArrayList<>();
        // Keeps only the first track seen for each language, across all audio groups.
        HashSet<String> seenLanguages = new HashSet<>();

        for (int groupIndex = 0; groupIndex < tracks.getGroups().size(); groupIndex++) {
            Tracks.Group trackGroup = tracks.getGroups().get(groupIndex);
            if (!trackGroup.isSupported())
                continue;

            int trackType = trackGroup.getType();
            if (trackType == C.TRACK_TYPE_VIDEO) {
                // Video options are listed only for groups with more than one track. If no group
                // qualifies, the video section is hidden.
                if (trackGroup.length > 1) {
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        Format format = trackGroup.getTrackFormat(trackIndex);
                        // The label comes from the track height, e.g. 720 gives "720p".
                        String displayName = String.format(Locale.US, "%dp", format.height);
                        // In auto mode no specific track is checked; the Auto entry is checked
                        // instead.
                        boolean isSelected = !isUsingAutoVideoQuality && trackGroup.isTrackSelected(trackIndex);
                        videoOptions.add(new TrackInfo(groupIndex, trackIndex, trackType, displayName, isSelected));
                    }
                }
            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getTrackFormat(trackIndex);
                    String language = format.language;
                    // Tracks with no language are skipped. If two groups both carry "en", only the
                    // first is offered.
                    if (language != null && !seenLanguages.contains(language)) {
                        String displayName;
                        // Label precedence is the format label, then "Unknown" for an empty
                        // language, then the locale's display name.
                        if (format.label != null)
                            displayName = format.label;
                        else if (language.isEmpty())
                            displayName = "Unknown";
                        else
                            displayName = new Locale(language).getDisplayLanguage();

                        boolean isSelected = trackGroup.isTrackSelected(trackIndex);
                        audioOptions.add(new TrackInfo(groupIndex, trackIndex, trackType, displayName, isSelected));
                        seenLanguages.add(language);
                    }
                }
            }
        }

        // The Auto entry sits at index 0, so it gets button id 0 and shifts the track entries to
        // keep ids equal to list indices.
        if (!videoOptions.isEmpty())
            videoOptions.add(0, new TrackInfo(isUsingAutoVideoQuality));

        RadioGroup videoRg = view.findViewById(R.id.video_radio_group);
        RadioGroup audioRg = view.findViewById(R.id.audio_radio_group);
        RadioGroup speedRg = view.findViewById(R.id.speed_radio_group);

        populateRadioGroup(videoRg, videoOptions, view.findViewById(R.id.video_header), view.findViewById(R.id.video_divider));
        populateRadioGroup(audioRg, audioOptions, view.findViewById(R.id.audio_header), view.findViewById(R.id.audio_divider));
        populateSpeedRadioGroup(speedRg, view.findViewById(R.id.speed_header));

        // checkedId is an index into videoOptions, because populateRadioGroup used each option's
        // position as its view id.
        videoRg.setOnCheckedChangeListener((group, checkedId) -> {
            TrackInfo selectedTrack = videoOptions.get(checkedId);
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
            if (selectedTrack.isAuto) {
                isUsingAutoVideoQuality = true;
                // Removing video overrides returns the choice of video track to the selector.
                parametersBuilder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
            } else {
                isUsingAutoVideoQuality = false;
                Tracks.Group trackGroup = tracks.getGroups().get(selectedTrack.groupIndex);
                // The override pins the chosen single track inside its group.
                TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(trackGroup.getMediaTrackGroup(), ImmutableList.of(selectedTrack.trackIndex));
                parametersBuilder.setOverrideForType(trackSelectionOverride);
            }

            showToast("Video quality set to: " + selectedTrack.displayName);
            listener.onTrackParametersChanged(parametersBuilder.build(), isUsingAutoVideoQuality);
            dismiss();
        });

        // An audio change passes the current auto-quality flag through unchanged.
        audioRg.setOnCheckedChangeListener((group, checkedId) -> {
            TrackInfo selectedTrack = audioOptions.get(checkedId);
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.buildUponParameters();
            Tracks.Group audioTrackGroup = tracks.getGroups().get(selectedTrack.groupIndex);
            TrackSelectionOverride trackSelectionOverride = new TrackSelectionOverride(audioTrackGroup.getMediaTrackGroup(), ImmutableList.of(selectedTrack.trackIndex));
            parametersBuilder.setOverrideForType(trackSelectionOverride);

            showToast("Audio set to: " + selectedTrack.displayName);
            listener.onTrackParametersChanged(parametersBuilder.build(), isUsingAutoVideoQuality);
            dismiss();
        });

        speedRg.setOnCheckedChangeListener((group, checkedId) -> {
            // The key set is copied into a list so that the button id can index it.
            String speedName = new ArrayList<>(speedOptions.keySet()).get(checkedId);
            Float selectedSpeed = speedOptions.get(speedName);
            if (selectedSpeed != null) {
                PlaybackParameters playbackParameters = new PlaybackParameters(selectedSpeed);
                listener.onPlaybackParametersChanged(playbackParameters);
            }

            showToast("Speed set to: " + speedName);
            dismiss();
        });

        return view;
    }

    private void populateRadioGroup(RadioGroup radioGroup, ArrayList<TrackInfo> tracks, View headerView, View dividerView) {
        // With no options, the header, group and divider are hidden so the section takes no space.
        if (tracks == null || tracks.isEmpty()) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            radioGroup.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < tracks.size(); i++) {
            TrackInfo option = tracks.get(i);
            RadioButton radioButton = new RadioButton(getContext());

            radioButton.setText(option.displayName);
            radioButton.setId(i);
            radioButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_sub));
            setCheckedStateRb(radioButton);

            radioGroup.addView(radioButton);

            // This runs before onCreateView attaches the change listeners, so the preselected
            // button does not trigger a selection.
            if (option.isSelected)
                radioButton.setChecked(true);
        }
    }

    private void populateSpeedRadioGroup(RadioGroup radioGroup, View headerView) {
        int index = 0;
        float currentSpeed = player.getPlaybackParameters().speed;
        for (Map.Entry<String, Float> entry : speedOptions.entrySet()) {
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(entry.getKey());
            radioButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.text_sub));
            radioButton.setId(index);
            setCheckedStateRb(radioButton);

            // A 0.01 tolerance absorbs float error, e.g. 1.0 checks "Normal". A speed not in the
            // map leaves no button checked.
            if (Math.abs(entry.getValue() - currentSpeed) < 0.01f)
                radioButton.setChecked(true);

            radioGroup.addView(radioButton);
            index++;
        }
    }

    /**
     * Tints the radio circle with the highlight color when checked and the sub-text color
     * otherwise. Each state entry is matched in array order.
     */
    private void setCheckedStateRb(RadioButton radioButton) {
        int selectedColor = ContextCompat.getColor(requireActivity(), R.color.highlight);
        int normalColor = ContextCompat.getColor(requireActivity(), R.color.text_sub);
        int[] colors = new int[]{selectedColor, normalColor};
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(radioButton, colorStateList);
    }

    private void showToast(String message) {
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expand the sheet fully in landscape
        Dialog dialog = getDialog();
        // Returns quietly if the dialog or its sheet view is not available yet.
        if (dialog == null) return;
        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from((FrameLayout) bottomSheet);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Applies the app's bottom-sheet dialog style.
     */
    @Override public int getTheme() { return R.style.BottomSheetDialog; }
}
