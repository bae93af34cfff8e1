/*
 * Stand-in for MediaRouteSelector of the support library mediarouter-v7 (not served by the
 * registries this build uses): the route categories to look for. There are no routes here, so it
 * keeps none. Only the members the code calls.
 */
package android.support.v7.media;

public final class MediaRouteSelector {

	public static final class Builder {
		/**
		 * Drops the category; the library's Builder keeps it.
		 */
		public Builder addControlCategory(String category) {
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector();
		}
	}
}
