/*
 * One grid row: pages are kept in the order they are added, so a page's column index is the order
 * in which it was added.
 */
package com.daldemex.wearable.entities;

import java.util.ArrayList;

public class PagerRow {
	 ArrayList<PagerPage> mPagesRow = new ArrayList<>();
	    
	 public void addPages(PagerPage page) {
		 mPagesRow.add(page);
	 }
	 
	 public PagerPage getPages(int idx) {
		 return mPagesRow.get(idx);
	 }

	 public int size() {
		 return mPagesRow.size();
	 }
}
