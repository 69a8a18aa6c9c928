package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of connected offers, sized to its full content height.
 */
public class ConnectedView extends GridView {
	private ArrayAdapter<AppOffer> adapter;

	/**
	 * ConnectedView constructor
	 * 
	 * @param context
	 */
	public ConnectedView(Context context) {
		super(context);
	}

	/**
	 * ConnectedView constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public ConnectedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ConnectedView constructor.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ConnectedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// expand to full content height so the grid can live inside a scroll view
		int measureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
		// MEASURED_SIZE_MASK (16,777,215 px) fits in the MeasureSpec size bits, so AT_MOST acts
		// as an unbounded limit and every row is measured.
		super.onMeasure(widthMeasureSpec, measureSpec);
	}

	/**
	 * This must run before updateView, which uses the adapter created here.
	 */
	public void init(OnItemClickListener itemClickListener) {
		setOnItemClickListener(itemClickListener);
		// Resource id 0 works because getView inflates its own layout and never uses the
		// ArrayAdapter default.
		adapter = new ArrayAdapter<AppOffer>(getContext(), 0) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ConnectedItemView view;
				if (convertView == null) {
					view = (ConnectedItemView) View.inflate(
							getContext(),
							getContext().getResources()
									.getIdentifier("gamewall_grid_item", "layout", getContext().getPackageName()), null);
					view.init();
				} else {
					// Recycled cells still show their previous offer until updateView rebinds
					// them.
					view = (ConnectedItemView) convertView;
				}
				final AppOffer appOffer = adapter.getItem(position);
				view.updateView(appOffer);
				return view;
			}
		};
		setAdapter(adapter);
	}

	public void updateView(List<AppOffer> dataList) {
		// Auto-notify is off so that clear() and each add() don't each refresh the grid. The
		// single notifyDataSetChanged at the end turns it back on.
		adapter.setNotifyOnChange(false);
		adapter.clear();

		// A non-integer column resource throws NumberFormatException here.
		int numOfColumns = Integer.parseInt(getResources().getString(
				getContext().getResources().getIdentifier("bee7_gamewall_grid_columns", "string", getContext().getPackageName())));

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setNumColumns(numOfColumns);
		} else {
			setNumColumns(numOfColumns);
		}

		// A null list shows no offers.
		if (dataList == null) {
			dataList = new ArrayList<AppOffer>();
		}
		for (AppOffer appOffer : dataList) {
			adapter.add(appOffer);
		}

		adapter.notifyDataSetChanged();
	}
}
