/*
 * Stand-in for MediaRouter of the support library mediarouter-v7 (not served by the registries
 * this build uses). There are no routes here: getRoutes() is empty and a callback added for
 * discovery is never called. Only the members the code calls.
 */
package android.support.v7.media;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouter {

	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	public static MediaRouter getInstance(Context context) {
		return new MediaRouter();
	}

	/**
	 * No route is ever found, so the callback is not called.
	 */
	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
	}

	public void removeCallback(Callback callback) {
	}

	/**
	 * Always empty here; the library's list holds at least the default system route.
	 */
	public List<RouteInfo> getRoutes() {
		return new ArrayList<RouteInfo>();
	}

	/**
	 * No route is ever found, so none is made.
	 */
	public static final class RouteInfo {
		public String getId() {
			return null;
		}

		public Bundle getExtras() {
			return null;
		}
	}

	public static final class ProviderInfo {
	}

	public abstract static class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}

		public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
		}
	}
}
