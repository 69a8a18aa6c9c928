/*
 * Layout container that finds its list, grid and scroll child views by resource name after
 * inflation and gives one item click listener to both the list and the grid.
 */
package com.cybeto.gamewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class GameWallView extends LinearLayout {

    /**
     * All three fields are assigned only in onFinishInflate, so they stay null when the view is
     * built in code rather than inflated from XML.
     */
    private OffersView gamesListView;
    private ConnectedView gamesGridView;
    private ScrollView gamesScrollView;

    public GameWallView(Context context) {
        super(context);
    }

    public GameWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameWallView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Identifiers are resolved by name at runtime through getIdentifier, so the inflated
        // layout must contain views with these names and the expected types, or the casts fail.
        gamesListView = (OffersView) findViewById(getContext().getResources().getIdentifier(
                "gamewallGamesListInclude", "id", getContext().getPackageName()));
        gamesGridView = (ConnectedView) findViewById(getContext().getResources().getIdentifier(
                "gamewallGamesGridInclude", "id", getContext().getPackageName()));
        gamesScrollView = (ScrollView) findViewById(getContext().getResources().getIdentifier(
                "gamewallScrollView", "id", getContext().getPackageName()));
    }

    /**
     * Must be called after inflation; the same listener receives clicks from both the list and the
     * grid.
     */
    public void init(AdapterView.OnItemClickListener itemClickListener) {
        gamesListView.init(itemClickListener);
        gamesGridView.init(itemClickListener);
    }

    public OffersView getGamesListView() {
        return gamesListView;
    }

    public ConnectedView getGamesGridView() {
        return gamesGridView;
    }

    public ScrollView getGamesScrollView() {
        return gamesScrollView;
    }
}
