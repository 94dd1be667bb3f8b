/* Stand-in for AMap's search SDK: the walks found. */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class WalkRouteResult {
	private final List<WalkPath> paths;
	private final LatLonPoint startPos;
	private final LatLonPoint targetPos;

	/**
	 * Holds exactly one path, where AMap fills the list from its route service's answer.
	 */
	WalkRouteResult(WalkPath path, LatLonPoint startPos, LatLonPoint targetPos) {
		this.paths = Collections.singletonList(path);
		this.startPos = startPos;
		this.targetPos = targetPos;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return startPos;
	}

	public LatLonPoint getTargetPos() {
		return targetPos;
	}
}
