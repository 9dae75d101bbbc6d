/*
 * Holds the track choice being edited for one renderer in a track selection dialog, then applies
 * it to a DefaultTrackSelector. Clicks on the off, default, adaptive and per-track views change
 * three pieces of state: the disabled flag, the SelectionOverride and the factory chosen for it.
 * updateCheckedStates then redraws every check mark from that state. The dialog's confirm click
 * copies the state into the selector's parameters. The views, trackGroups, groupAllowed and
 * rendererIndex must be set before any click, since both click paths and updateCheckedStates read
 * them without null checks.
 */
package com.tortafen.ads.util;

import android.content.DialogInterface;
import android.util.Pair;
import android.view.View;
import android.widget.CheckedTextView;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;

import java.util.Arrays;

/**
 * Handles clicks in a track selection dialog and applies the chosen selection.
 */
public final class TrackSelectionHelper
        implements DialogInterface.OnClickListener, View.OnClickListener {

    /** Selects the first track of each group as it is (ExoPlayer 2.14 has no factory of its own for it). */
    private static final ExoTrackSelection.Factory fixedFactory = (definitions, bandwidthMeter, mediaPeriodId, timeline) -> {
        // Definitions left null stay null in the result, so renderers without a definition get no
        // selection.
        ExoTrackSelection[] selections = new ExoTrackSelection[definitions.length];
        for (int i = 0; i < definitions.length; i++) {
            if (definitions[i] != null) {
                selections[i] = new FixedTrackSelection(definitions[i].group, definitions[i].tracks[0]);
            }
        }
        return selections;
    };
    /**
     * Used for overrides of two or more tracks while the adaptive view is checked.
     */
    private static final ExoTrackSelection.Factory randomFactory = new RandomTrackSelection.Factory();

    private final DefaultTrackSelector trackSelector;
    private final ExoTrackSelection.Factory selectionFactory;
    /** The factory chosen with the override (the override itself no longer carries it). */
    private ExoTrackSelection.Factory overrideFactory;

    /**
     * Index of the renderer whose settings the dialog edits, and the only one the confirm click
     * changes.
     */
    private int rendererIndex;
    private TrackGroupArray trackGroups;
    /**
     * Per group: whether several tracks of that group may be combined. A false entry makes every
     * track click start a new single-track override.
     */
    private boolean[] groupAllowed;
    private boolean rendererDisabled;
    /**
     * Null means the selector picks tracks by default, unless rendererDisabled is set.
     */
    private DefaultTrackSelector.SelectionOverride selectionOverride;

    private CheckedTextView offView;
    private CheckedTextView defaultView;
    private CheckedTextView adaptiveView;
    /**
     * Indexed [group][track], matching the Pair(group, track) tag on each view.
     */
    private CheckedTextView[][] trackViews;

    /**
     * @param trackSelector A track selector for which we're displaying a dialog.
     * @param selectionFactory A factory for creating selections when the user clicks an item.
     */
    public TrackSelectionHelper(DefaultTrackSelector trackSelector,
                                ExoTrackSelection.Factory selectionFactory) {
        this.trackSelector = trackSelector;
        // selectionFactory is the factory setOverride uses for multi-track overrides when random
        // adaptation is off.
        this.selectionFactory = selectionFactory;
    }

    /**
     * Off is checked only when the renderer is disabled. Default is checked only when it is
     * enabled with no override. A track view is checked only if it is in the override's group and
     * listed in it.
     */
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
            // Adaptation only applies to more than one track. When this is false the view is
            // disabled, and its check mark is left as it was.
            boolean adaptiveEnabled = !rendererDisabled && selectionOverride != null
                    && selectionOverride.length > 1;
            adaptiveView.setEnabled(adaptiveEnabled);
            adaptiveView.setFocusable(adaptiveEnabled);
            if (adaptiveEnabled) {
                adaptiveView.setChecked(!rendererDisabled
                        && overrideFactory instanceof RandomTrackSelection.Factory);
            }
        }
    }

    // DialogInterface.OnClickListener implementation

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts from the selector's current parameters, so settings for other renderers are kept.
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
        parameters.setRendererDisabled(rendererIndex, rendererDisabled);
        if (selectionOverride != null) {
            parameters.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
        } else {
            // Without an override, every override for this renderer is removed, not just the one
            // for trackGroups.
            parameters.clearSelectionOverrides(rendererIndex);
        }
        trackSelector.setParameters(parameters);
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
            // The adaptive view can only be clicked while an override of two or more tracks
            // exists, so selectionOverride is non-null here. Its check mark has not been updated
            // yet, so the negation is the newly requested state.
            setOverride(selectionOverride.groupIndex, selectionOverride.tracks,
                    !adaptiveView.isChecked());
        } else {
            rendererDisabled = false;
            @SuppressWarnings("unchecked")
            Pair<Integer, Integer> tag = (Pair<Integer, Integer>) view.getTag();
            int groupIndex = tag.first;
            int trackIndex = tag.second;
            // For example, with an override of group 0 holding track 1, a click on group 2 track 3
            // replaces it with a new override of group 2 holding only track 3.
            if (!groupAllowed[groupIndex] || selectionOverride == null
                    || selectionOverride.groupIndex != groupIndex) {
                // Start new override.
                selectionOverride = new DefaultTrackSelector.SelectionOverride(groupIndex, trackIndex);
                overrideFactory = fixedFactory;
            } else {
                // Modify existing override.
                boolean isEnabled = ((CheckedTextView) view).isChecked();
                int overrideLength = selectionOverride.length;
                if (isEnabled) {
                    // Remove the track from the override.
                    if (overrideLength == 1) {
                        // The last track is being removed, so the override becomes empty.
                        selectionOverride = null;
                        // Removing the only track disables the renderer instead of falling back to
                        // default selection.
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
        // For example, one track uses fixedFactory, and three tracks use randomFactory if the
        // adaptive view was checked, otherwise selectionFactory.
        ExoTrackSelection.Factory factory;
        if (tracks.length == 1) {
            factory = fixedFactory;
        } else if (enableRandomAdaptation) {
            factory = randomFactory;
        } else {
            factory = selectionFactory;
        }
        selectionOverride = new DefaultTrackSelector.SelectionOverride(group, tracks);
        overrideFactory = factory;
    }

    // Static utility methods

    private static int[] appendTrack(DefaultTrackSelector.SelectionOverride override, int newTrackIndex) {
        // Works on a copy, so the existing override's array is not changed; for example, {0, 2}
        // plus 5 gives {0, 2, 5}.
        int[] tracks = override.tracks;
        tracks = Arrays.copyOf(tracks, tracks.length + 1);
        tracks[tracks.length - 1] = newTrackIndex;
        return tracks;
    }

    private static int[] removeTrack(DefaultTrackSelector.SelectionOverride override, int removedTrackIndex) {
        // Expects removedTrackIndex to appear exactly once. If it is absent, the loop tries to
        // write one more element than the array holds. For example, {0, 2, 5} with 2 removed gives
        // {0, 5}.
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
