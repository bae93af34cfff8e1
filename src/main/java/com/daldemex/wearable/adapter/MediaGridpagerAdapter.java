/*
 * Builds the content of a wearable two-dimensional pager from a fixed set of four rows with 2, 1,
 * 1 and 2 pages. The constructor fills the rows once through initPages, and every other method
 * reads that list. getRowCount and getColumnCount give the grid's shape, getBackground maps each
 * cell to its page's background drawable, and getFragment builds a card from a page's title, text
 * and icon. instantiateItem hands out a new StartFragment for every cell.
 */
package com.daldemex.wearable.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.wearable.view.CardFragment;
import android.support.wearable.view.FragmentGridPagerAdapter;
import android.support.wearable.view.ImageReference;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daldemex.wearable.R;
import com.daldemex.wearable.entities.PagerPage;
import com.daldemex.wearable.entities.PagerRow;
import com.daldemex.wearable.fragment.StartFragment;

import java.util.ArrayList;

public class MediaGridpagerAdapter extends FragmentGridPagerAdapter {

	/**
	 * Filled only by initPages during construction and indexed first by row, then by column
	 * through PagerRow.
	 */
	private ArrayList<PagerRow> mPages;
	private final Context mContext;
    private final FragmentManager fm;
    private final LayoutInflater mInflater;
    
	public MediaGridpagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
        this.fm = fm;
        initPages();
	}

	// Obtain the UI fragment at the specified position
	@Override
	public Fragment getFragment(int row, int col) {
		// The cell is looked up as row then column, so a position outside the grid throws
		// IndexOutOfBoundsException from ArrayList.get.
		PagerPage page = mPages.get(row).getPages(col);

		// Create a fragment and return it
		return CardFragment.create(page.mTitle, page.mText,
                page.mIconId);
}
	@Override
	public ImageReference getBackground(int row, int col) {
		PagerPage page = mPages.get(row).getPages(col);
		// The background comes from the page's drawable id alone, so all six pages here share
		// card_background.
		return ImageReference.forDrawable(page.mBackgroundId);
	}

	@Override
	public int getRowCount() {
		return mPages.size();
	}

	@Override
	public int getColumnCount(int row) {
		// For example, row 0 returns 2 and row 1 returns 1.
		return mPages.get(row).size();
	}

	/**
	 * The order of the mPages.add calls fixes the row indexes, from 0 to 3, and the order of
	 * addPages fixes the column indexes within each row.
	 */
	private void initPages() {
		mPages = new ArrayList<>();
		
		PagerRow row = new PagerRow();
		row.addPages(new PagerPage("Title1", "Text1", R.drawable.ic_launcher, R.drawable.card_background));
		row.addPages(new PagerPage("Title2", "Text2", R.drawable.ic_full_sad, R.drawable.card_background));
		
		PagerRow row2 = new PagerRow();
		row2.addPages(new PagerPage("Title3", "Text3", R.drawable.ic_launcher, R.drawable.card_background));
		
		PagerRow row3 = new PagerRow();
		row3.addPages(new PagerPage("Title4", "Text4", R.drawable.ic_launcher, R.drawable.card_background));
		
		PagerRow row4 = new PagerRow();
		row4.addPages(new PagerPage("Title5", "Text5", R.drawable.ic_launcher, R.drawable.card_background));
		row4.addPages(new PagerPage("Title6", "Text6", R.drawable.ic_launcher, R.drawable.card_background));
		
		mPages.add(row);
		mPages.add(row2);
		mPages.add(row3);
		mPages.add(row4);
	}

	@Override
	protected Fragment instantiateItem(ViewGroup container, final int row, int column) {
		// Row and column are ignored, so each cell gets its own new StartFragment.
		return new StartFragment();
	}
}
