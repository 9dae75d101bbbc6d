package com.tortafen.ads.util;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.Arrays;

/**
 * Handles clicks in a track selection dialog and applies the chosen selection.
 */
public final class TrackSelectionHelper
        implements DialogInterface.OnClickListener, View.OnClickListener {

    private static final TrackSelection.Factory fixedFactory = new FixedTrackSelection.Factory();
    private static final TrackSelection.Factory randomFactory = new RandomTrackSelection.Factory();

    private final MappingTrackSelector trackSelector;
    private final TrackSelection.Factory selectionFactory;

    private int rendererIndex;
    private TrackGroupArray trackGroups;
    private boolean[] groupAllowed;
    private boolean rendererDisabled;
    private MappingTrackSelector.SelectionOverride selectionOverride;

    private CheckedTextView offView;
    private CheckedTextView defaultView;
    private CheckedTextView adaptiveView;
    private CheckedTextView[][] trackViews;

    /**
     * @param trackSelector A track selector for which we're displaying a dialog.
     * @param selectionFactory A factory for creating selections when the user clicks an item.
     */
    public TrackSelectionHelper(MappingTrackSelector trackSelector,
                                TrackSelection.Factory selectionFactory) {
        this.trackSelector = trackSelector;
        this.selectionFactory = selectionFactory;
    }

    private void updateCheckedStates() {
        offView.setChecked(rendererDisabled);
        defaultView.setChecked(!rendererDisabled && selectionOverride == null);
        for (int i = 0; i < trackViews.length; i++) {
            for (int j = 0; j < trackViews[i].length; j++) {
                trackViews[i][j].setChecked(selectionOverride != null
                        && selectionOverride.groupIndex == i
                        && selectionOverride.containsTrack(j));
            }
        }
        if(adaptiveView != null) {
            boolean adaptiveEnabled = !rendererDisabled && selectionOverride != null
                    && selectionOverride.length > 1;
            adaptiveView.setEnabled(adaptiveEnabled);
            adaptiveView.setFocusable(adaptiveEnabled);
            if (adaptiveEnabled) {
                adaptiveView.setChecked(!rendererDisabled
                        && selectionOverride.factory instanceof RandomTrackSelection.Factory);
            }
        }
    }

    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {
        trackSelector.setRendererDisabled(rendererIndex, rendererDisabled);
        if (selectionOverride != null) {
            trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
        } else {
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
    }

    // View.OnClickListener implementation

    @Override
    public void onClick(View view) {
        if (view == offView) {
            rendererDisabled = true;
            selectionOverride = null;
        } else if (view == defaultView) {
            rendererDisabled = false;
            selectionOverride = null;
        } else if (view == adaptiveView) {
            setOverride(selectionOverride.groupIndex, selectionOverride.tracks,
                    !adaptiveView.isChecked());
        } else {
            rendererDisabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            int groupIndex = tag.first;
            int trackIndex = tag.second;
            if (!groupAllowed[groupIndex] || selectionOverride == null
                    || selectionOverride.groupIndex != groupIndex) {
                // Start new override.
                selectionOverride = new MappingTrackSelector.SelectionOverride(fixedFactory, groupIndex,
                        trackIndex);
            } else {
                // Modify existing override.
                boolean isEnabled = ((CheckedTextView) view).isChecked();
                int overrideLength = selectionOverride.length;
                if (isEnabled) {
                    // Remove the track from the override.
                    if (overrideLength == 1) {
                        // The last track is being removed, so the override becomes empty.
                        selectionOverride = null;
                        rendererDisabled = true;
                    } else {
                        setOverride(groupIndex, removeTrack(selectionOverride, trackIndex),
                                adaptiveView.isChecked());
                    }
                } else {
                    // Add new track to the override.
                    setOverride(groupIndex, appendTrack(selectionOverride, trackIndex),
                            adaptiveView.isChecked());
                }
            }
        }
        // Update the views with the new state.
        updateCheckedStates();
    }

    // Internal methods

    private void setOverride(int group, int[] tracks, boolean enableRandomAdaptation) {
        TrackSelection.Factory factory;
        if (tracks.length == 1) {
            factory = fixedFactory;
        } else if (enableRandomAdaptation) {
            factory = randomFactory;
        } else {
            factory = selectionFactory;
        }
        selectionOverride = new MappingTrackSelector.SelectionOverride(factory, group, tracks);
    }

    // Static utility methods

    private static int[] appendTrack(MappingTrackSelector.SelectionOverride override, int newTrackIndex) {
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = newTrackIndex;
        return tracks;
    }

    private static int[] removeTrack(MappingTrackSelector.SelectionOverride override, int removedTrackIndex) {
        int[] tracks = new int[override.length - 1];
        for (int i = 0, trackCount = 0; i < tracks.length + 1; i++) {
            int track = override.tracks[i];
            if (track != removedTrackIndex) {
                tracks[trackCount++] = track;
            }
        }
        return tracks;
    }

}
