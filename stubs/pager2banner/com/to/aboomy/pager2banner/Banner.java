/* Stand-in for the pager2banner library's Banner (replaces com.to.aboomy:pager2banner, which is not served here): a RelativeLayout holding a ViewPager2 that pages the given adapter, with an IndicatorView over it. */
package com.to.aboomy.pager2banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class Banner extends RelativeLayout {

	private final ViewPager2 viewPager;
	private IndicatorView indicator;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager2(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				if (indicator != null) {
					indicator.setCurrent(position);
				}
			}
		});
	}

	/**
	 * Shows the indicator over the pages, placed by the params it was given.
	 */
	public Banner setIndicator(IndicatorView indicatorView) {
		indicator = indicatorView;
		addView(indicatorView);
		updateIndicator();
		return this;
	}

	/**
	 * One page per adapter item; the indicator follows the adapter's count.
	 */
	public void setAdapter(RecyclerView.Adapter<?> adapter) {
		viewPager.setAdapter(adapter);
		adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				updateIndicator();
			}
		});
		updateIndicator();
	}

	public RecyclerView.Adapter<?> getAdapter() {
		return viewPager.getAdapter();
	}

	private void updateIndicator() {
		RecyclerView.Adapter<?> adapter = viewPager.getAdapter();
		if (indicator != null) {
			indicator.setCount(adapter == null ? 0 : adapter.getItemCount(), viewPager.getCurrentItem());
		}
	}
}
