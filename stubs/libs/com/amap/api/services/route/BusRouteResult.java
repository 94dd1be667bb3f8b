/* Stand-in for AMap's search SDK: a route kind the app does not ask for. */
package com.amap.api.services.route;

public class BusRouteResult {
}
