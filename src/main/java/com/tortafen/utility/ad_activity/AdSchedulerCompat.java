/*
 * Subclass of AdScheduler that adds no members and inherits all of its behaviour.
 */
package com.tortafen.utility.ad_activity;

public class AdSchedulerCompat extends AdScheduler {
}
