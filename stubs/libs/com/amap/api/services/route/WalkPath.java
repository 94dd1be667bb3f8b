/* Stand-in for AMap's search SDK: a walk. */
package com.amap.api.services.route;

public class WalkPath {
	private final float distance;
	private final long duration;

	public WalkPath(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}

	/** Seconds. */
	public long getDuration() {
		return duration;
	}
}
