/*
 * Stand-in for FragmentGridPagerAdapter of the early Android Wear support library
 * (com.google.android.support:wearable), which no registry serves: an adapter of framework
 * fragments laid out in rows and columns. instantiateItem adds a page's fragment to the container
 * through the FragmentManager. Only the members the code calls or overrides.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter {

	private final FragmentManager fragmentManager;

	public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public abstract Fragment getFragment(int row, int column);

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	/**
	 * The page's background; null for none.
	 */
	public ImageReference getBackground(int row, int column) {
		return null;
	}

	protected Object instantiateItem(ViewGroup container, int row, int column) {
		Fragment fragment = getFragment(row, column);
		fragmentManager.beginTransaction().add(container.getId(), fragment).commit();
		return fragment;
	}
}
