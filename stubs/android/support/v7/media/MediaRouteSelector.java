/*
 * Stand-in for MediaRouteSelector of the support library mediarouter-v7 (not served by the
 * registries this build uses): the route categories to look for. Only the members the code calls.
 */
package android.support.v7.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {

	private final List<String> controlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		this.controlCategories = controlCategories;
	}

	public static final class Builder {
		private final List<String> controlCategories = new ArrayList<String>();

		public Builder() {
		}

		public Builder addControlCategory(String category) {
			if (!controlCategories.contains(category)) {
				controlCategories.add(category);
			}
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(controlCategories));
		}
	}
}
