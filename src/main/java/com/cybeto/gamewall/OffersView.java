package com.cybeto.gamewall;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeto.sdk.common.util.Logger;
import com.cybeto.sdk.publisher.appoffer.AppOffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of offers with a "more games" link and caps the number of visible items until the
 * link is tapped. init must run after inflation and before updateView, since it creates the
 * adapter that updateView fills. The adapter's getCount returns at most numOfMaxShownItems unless
 * showAllItems is set, and getView binds new or recycled OffersItemView rows. updateView reads the
 * column count and item cap from string resources, puts pending-install offers first and toggles
 * the link. loadMoreGames lifts the cap.
 */
public class OffersView extends LinearLayout {
    
    private final static String TAG = OffersView.class.getName();
	private GridView gamesList;
	private TextView moreGames;
	private ArrayAdapter<AppOffer> adapter;
	/**
	 * False caps the adapter count. Only loadMoreGames sets it, and init resets it.
	 */
	private boolean showAllItems = false;
	/**
	 * Item cap used by getCount. The default of 3 is replaced by the resource value on each
	 * updateView.
	 */
	private int numOfMaxShownItems = 3;        

	public OffersView(Context context) {
		super(context);
	}

	public OffersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OffersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		
		gamesList = (GridView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListView", "id", getContext().getPackageName()));
		moreGames = (TextView) findViewById(getContext().getResources().getIdentifier("gamewallGamesListLoadMoreText", "id", getContext().getPackageName()));
						
		//Loading fonts dynamically
        try {
        	String fontFile = getContext().getResources().getString(getContext().getResources().getIdentifier("bee7_font_file", "string", getContext().getPackageName()));
        	if (com.cybeto.sdk.common.util.Utils.hasText(fontFile)) {    		
        		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontFile);            		
        		moreGames.setTypeface(tf);        		
				
        	}
    	} catch (Exception e) {
    		Logger.debug(TAG, e, "Failed to load font");
    	}
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The height spec is replaced by AT_MOST with a very large size, so the grid is measured
    	// to its full content height rather than scrolling itself.
    	int newHeight = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, newHeight);
    }
    
	/**
	 * Creates a new adapter on each call, so calling it again drops the offers already shown until
	 * the next updateView. It also shows the link again and restores the cap.
	 */
	public void init(AdapterView.OnItemClickListener onItemClickListener) {
		gamesList.setOnItemClickListener(onItemClickListener);
		
		moreGames.setVisibility(View.VISIBLE);
		showAllItems = false;
		
		moreGames.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				loadMoreGames();
			}
		});
		
		// Resource id 0 is passed because getView inflates the rows itself.
		adapter = new ArrayAdapter<AppOffer>(getContext(), 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				OffersItemView itemView;
				// Only new rows are inflated and initialised. Recycled rows are rebound, and
				// OffersItemView skips the reload when the offer is unchanged.
				if (convertView == null) {
					itemView = (OffersItemView) View.inflate(getContext(),
							getContext().getResources().getIdentifier("gamewall_list_item", "layout", getContext().getPackageName()), null);
					itemView.init();
				} else {
					itemView = (OffersItemView) convertView;
				}
				itemView.updateView(adapter.getItem(position));
				return itemView;
			}
			
			@Override
			public int getCount() {
				// For example, with a cap of 3, ten offers report 3 until the list is expanded,
				// and two offers report 2.
				if (showAllItems || super.getCount() < numOfMaxShownItems) {
					return super.getCount();
				} else {
					return numOfMaxShownItems;
				}
			}
		};
		
		gamesList.setAdapter(adapter);
	}
	
	public void updateView(List<AppOffer> dataList) {
		// Turning notify off keeps clear, insert and add from each refreshing the grid. The single
		// notifyDataSetChanged below refreshes once, and ArrayAdapter turns notify back on there.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		                
		// parseInt throws NumberFormatException when either resource is not integer text, and
		// nothing here catches it.
		int numOfColumnsInt = Integer.parseInt(getResources().getString(getContext().getResources().getIdentifier("bee7_gamewall_list_columns", "string", getContext().getPackageName())));
		int numOfItemsToShowInt = Integer.parseInt(getResources().getString(getContext().getResources().getIdentifier("bee7_gamewall_list_items", "string", getContext().getPackageName())));
        
		// Both branches apply the same values, so orientation matters only through which resource
		// values are loaded.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {           
        	 //Landscape
			 gamesList.setNumColumns(numOfColumnsInt);
         	 numOfMaxShownItems = numOfItemsToShowInt;
        } else {
        	 //Portrait
        	 gamesList.setNumColumns(numOfColumnsInt);
         	 numOfMaxShownItems = numOfItemsToShowInt;
        }
		        
        // A null list shows no offers.
        if (dataList == null) {
            dataList = new ArrayList<AppOffer>();
        }
        for (AppOffer appOffer : dataList) {
        	if (appOffer.getState() == AppOffer.State.NOT_CONNECTED_PENDING_INSTALL) {
                // Each pending offer goes to index 0, so they appear in reverse input order:
                // pending A then B shows B, A, followed by the other offers in order.
                adapter.insert(appOffer, 0); // Add these at the top
            } else {
                adapter.add(appOffer);
            }
        }
        
        adapter.notifyDataSetChanged();

 		// The link shows again when a later update has more offers than fit, unless the list was
 		// already expanded.
 		if (dataList.size() <= numOfMaxShownItems) {
 			// For example, with a cap of 3, three offers hide the link, and four offers show it
 			// unless the list is already expanded.
 			moreGames.setVisibility(View.GONE);
 		} else if (!showAllItems) {
 			moreGames.setVisibility(View.VISIBLE);
 		}
	}
	
	/**
	 * After showAllItems is set, the notify makes getCount return the full size. The layout
	 * request then re-measures the grid, which onMeasure lets grow to its full height.
	 */
	public void loadMoreGames() {
		moreGames.setVisibility(View.GONE);
		
		showAllItems = true;
		adapter.notifyDataSetChanged();
		gamesList.requestLayout();
	}

}
