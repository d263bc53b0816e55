package com.calnovan.emo.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per name in mResourcesStr. Subclasses build the page views; a page that leaves the
 * pager's window is removed here.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	protected final Context mContext;
	protected final String[] mResourcesStr;

	public BasePagerAdapter(Context context, List<String> resources) {
		this(context, resources.toArray(new String[0]));
	}

	public BasePagerAdapter(Context context, String[] resources) {
		mContext = context;
		mResourcesStr = resources;
	}

	@Override
	public int getCount() {
		return mResourcesStr.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object view) {
		collection.removeView((View) view);
	}
}
