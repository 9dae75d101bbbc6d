package com.tortafen.utility;

/**
 * NaviKingTrackingUploader under the name the route planner uses.
 */
public class TrackingUploader extends NaviKingTrackingUploader {
}
