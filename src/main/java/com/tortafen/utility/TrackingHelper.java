package com.tortafen.utility;

/**
 * NaviKingTrackingUploader under the name the start-up check uses.
 */
public class TrackingHelper extends NaviKingTrackingUploader {
}
