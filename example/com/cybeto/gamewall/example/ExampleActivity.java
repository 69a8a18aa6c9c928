/*
 * A host game screen that builds a GameWall and hands it this activity three times: as the
 * activity, as the availability listener and as the reward receiver. The wall then drives the
 * screen through two callbacks. onAvailableChange shows or hides the button and reports a button
 * impression. giveReward adds to coins and redraws the count. Every lifecycle step, each new
 * intent and the back key are passed on to the wall. The views are built before the wall, so any
 * callback from it finds gameWallButton and coinsView already set.
 */
package com.cybeto.gamewall.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybeto.gamewall.GameWall;
import com.cybeto.gamewall.GameWallLogic;
import com.cybeto.gamewall.OnAvailableChangeListener;
import com.cybeto.sdk.common.Reward;

/**
 * The host game's part: creates the game wall, forwards its lifecycle to it, shows a "Game wall"
 * button while the wall is available, and counts the coins that the wall hands out.
 */
public class ExampleActivity extends Activity implements OnAvailableChangeListener, GameWallLogic.RewardInterface {

    static final String API_KEY = "example-api-key";
    static final String VENDOR_ID = "example-vendor";

    GameWall gameWall;
    Button gameWallButton;
    TextView coinsView;
    /**
     * Running total of virtual currency from giveReward, starting at 0.
     */
    int coins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        coinsView = new TextView(this);
        gameWallButton = new Button(this);
        gameWallButton.setText("Game wall");
        // Hidden until the wall first reports it is available.
        gameWallButton.setVisibility(View.GONE);
        gameWallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameWall.show();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(coinsView);
        layout.addView(gameWallButton);
        setContentView(layout);
        showCoins();

        // The argument order matches the tests: activity, availability listener, reward receiver,
        // API key, vendor, then a flag.
        gameWall = new GameWall(this, this, this, API_KEY, VENDOR_ID, true);
    }

    @Override
    public void onAvailableChange(boolean available) {
        // Sampled before the change so that a repeated true report, with the button already
        // visible, sends no second impression; true, true, false, true gives two impressions.
        boolean wasShown = gameWallButton.getVisibility() == View.VISIBLE;
        gameWallButton.setVisibility(available ? View.VISIBLE : View.GONE);
        if (available && !wasShown) {
            gameWall.onGameWallButtonImpression();
        }
    }

    @Override
    public void giveReward(Reward reward) {
        // Rewards add up; claims of 1500 and 5 leave coins at 1505.
        coins += reward.getVirtualCurrencyAmount();
        showCoins();
    }

    private void showCoins() {
        coinsView.setText("Coins: " + coins);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gameWall.resume();
    }

    @Override
    protected void onPause() {
        // The wall pauses and is destroyed before the activity's own handling, the reverse of
        // onResume, where it resumes after.
        gameWall.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        gameWall.destroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        gameWall.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The wall returns true when it was open and has just closed; only otherwise does the
        // normal back handling finish the activity.
        if (!gameWall.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
