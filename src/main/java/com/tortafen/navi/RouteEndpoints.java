/*
 * Holds the route's start, destination, and the previous destination, which serves as a via point.
 * setStart moves the start onto its road through the engine, and replaceDest shifts the current
 * destination into prevDest. getState is derived from which of dest and prevDest are set. clear
 * empties all three points and also clears avoidance settings.
 */
package com.tortafen.navi;

import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.EngineApi;

import kr.co.evvovo.engine.struct.IPOINT;

public class RouteEndpoints {

	private final String tag = "BaseTargetManager";
	private TargetPoint start; // 起點
	private TargetPoint prevDest; // 前一個目的地
	private TargetPoint dest; // 終點

	public RouteEndpoints() {
	}

	public void setStart(TargetPoint start) {

		this.start = snapToRoad(start);
	}

	/**
	 * Runs only when roadId is above 0. The engine's point on that road overwrites X and Y in the
	 * same object. A null reply leaves the coordinates as they were.
	 */
	TargetPoint snapToRoad(TargetPoint target) {
		if (null != target && target.getRoadId() > 0) {
			IPOINT point = EngineApi.NET_FindLinkPosWithRoadId(target.getX(), target.getY(), target.getRoadId());
			if (null != point) {
				target.setX(point.x);
				target.setY(point.y);
			}
		}
		return target;
	}

	public TargetPoint getStart() {
		return this.start;
	}

	public void setDest(TargetPoint dest) {
		this.dest = dest;
	}

	public TargetPoint getDest() {
		return this.dest;
	}

	public boolean hasDest() {
		return null != this.dest;
	}

	public void setPrevDest(TargetPoint prevDest) {
		this.prevDest = prevDest;
	}

	public TargetPoint getPrevDest() {
		return this.prevDest;
	}

	/** The destination, as the route list names it. */
	public TargetPoint getDestination() {
		return getDest();
	}

	/** The via point: the destination that a new one replaced. */
	public TargetPoint getMidPoint() {
		return getPrevDest();
	}

	public void clear() {
		start = null;
		prevDest = null;
		dest = null;

		AvoidanceManager.clearAvoidance();
	}

	/**
	 * Null on either side gives false; otherwise X and Y must both match exactly.
	 */
	public static boolean isSameLocation(TargetPoint src, TargetPoint dest) {
		if (null == src || null == dest)
			return false;
		return src.getX() == dest.getX() && src.getY() == dest.getY();
	}

	/**
	 * A prevDest without a dest still counts as EMPTY.
	 */
	public TargetState getState() {
		if (null != dest && null == prevDest)
			return TargetState.DEST_ONLY;
		else if (null != dest && null != prevDest)
			return TargetState.FULL;
		return TargetState.EMPTY;
	}

	public enum TargetState {
		EMPTY, DEST_ONLY, FULL,
	}

	/**
	 * With dest A, replaceDest(B) leaves prevDest A and dest B, so the state becomes FULL.
	 */
	public void replaceDest(TargetPoint target) {
		prevDest = dest;
		dest = target;
	}

	public void clearPrevDest() {
		prevDest = null;
	}
}
