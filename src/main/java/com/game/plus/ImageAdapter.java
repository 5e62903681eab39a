/*
 * Feeds a gallery widget one ImageView per policy item, decoding each item's cached image file;
 * with two or more items the count is near-endless and positions wrap by modulo, so the pages
 * cycle.
 */
package com.game.plus;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/** The table-ad gallery's pages: one image per policy item, repeated endlessly when there are several. */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<PolicyItem> mItems;

	public ImageAdapter(Context context, ArrayList<PolicyItem> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		// No items give 0 and one item gives 1; two or more give Integer.MAX_VALUE, so with 3
		// items position 7 shows item 7 % 3 = 1.
		return mItems.size() < 2 ? mItems.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position % mItems.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to ImageView, because this adapter only ever creates
		// ImageViews.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(mContext);
		image.setImageDrawable(new BitmapDrawable(mContext.getResources(), ((PolicyItem) getItem(position)).getImgFile()));
		return image;
	}
}
