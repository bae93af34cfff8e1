/*
 * Stand-in for FragmentGridPagerAdapter of the early Android Wear support library
 * (com.google.android.support:wearable), which no registry serves: an adapter of framework
 * fragments laid out in rows and columns. Nothing here shows its pages. Only the members the code
 * overrides.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentGridPagerAdapter {

	/**
	 * The fragment manager is ignored here; the library's adapter adds its fragments through it.
	 */
	public FragmentGridPagerAdapter(FragmentManager fragmentManager) {
	}

	public abstract Fragment getFragment(int row, int column);

	public abstract int getRowCount();

	public abstract int getColumnCount(int row);

	public abstract ImageReference getBackground(int row, int column);

	protected abstract Object instantiateItem(ViewGroup container, int row, int column);
}
