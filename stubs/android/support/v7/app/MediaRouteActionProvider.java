/*
 * Stand-in for MediaRouteActionProvider of the support library mediarouter-v7 (not served by the
 * registries this build uses): the action bar's cast button. There are no routes here, so the
 * menu item stays hidden and has no button. Only the member the code calls, plus what an
 * ActionProvider must provide.
 */
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

	public MediaRouteActionProvider(Context context) {
		super(context);
	}

	public void setRouteSelector(MediaRouteSelector selector) {
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean overridesItemVisibility() {
		return true;
	}

	/**
	 * Always false here; the library shows the item when a matching route exists.
	 */
	@Override
	public boolean isVisible() {
		return false;
	}
}
