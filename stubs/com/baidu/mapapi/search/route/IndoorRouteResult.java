// Stand-in for the Baidu map SDK class IndoorRouteResult: a route search result of a kind the stand-in
// RoutePlanSearch never searches (only walking routes are asked for), so it has no members.
package com.baidu.mapapi.search.route;

public class IndoorRouteResult {
}
