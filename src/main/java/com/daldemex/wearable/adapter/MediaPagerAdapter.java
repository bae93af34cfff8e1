/*
 * Batches the fragment adds and removes the pager asks for in one transaction. The transaction is
 * opened on first use in instantiateItem or destroyItem and committed in finishUpdate, which the
 * ViewPager calls after each round of changes. Each page is identified by its Fragment, which
 * isViewFromObject matches against a view.
 */
package com.daldemex.wearable.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of framework fragments for the support ViewPager of Home, in the order they were added.
 * A page leaving the pager is removed from the FragmentManager, so the fragments of an adapter
 * that Home replaces do not stay behind.
 */
public class MediaPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Null when no change is pending.
     */
    private FragmentTransaction curTransaction = null;

    public MediaPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Tells the pager the count changed. Because getItemPosition keeps its default, pages
        // already shown stay in place.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = fragments.get(position);
        // The fragment is added into the pager's own container, which therefore needs an id.
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // commitAllowingStateLoss lets the change go through even after the activity has saved
            // its state, though the change is then not part of that saved state.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            // Runs the transaction now, so the fragments have views before isViewFromObject
            // compares them.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Before the pending transaction runs, the fragment has no view, so no view matches it.
        return ((Fragment) object).getView() == view;
    }
}
