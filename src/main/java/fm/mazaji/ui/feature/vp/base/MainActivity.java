/*
 * Sets up the main screen. It applies the saved language before inflating, then lets the bottom
 * bar swap the tab fragments into fragmentContainer, selecting home on a first start. It keeps the
 * stream, YouTube and app links and the social URLs that other code sets on it. It animates the
 * player bar in and out and fills it with the current item's artist and title. The menu's YouTube
 * action opens the web view with the stored link.
 */
package fm.mazaji.ui.feature.vp.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import fm.mazaji.R;
import fm.mazaji.model.entity.MediaItemData;
import fm.mazaji.model.entity.home.social.SocialUrls;
import fm.mazaji.ui.customViews.ExtKt;
import fm.mazaji.ui.feature.vp.home.HomeFragment;
import fm.mazaji.ui.feature.vp.search.SearchFragment;
import fm.mazaji.ui.feature.vp.settings.SettingsFragment;
import fm.mazaji.ui.feature.vp.shares.SharesFragment;
import fm.mazaji.utils.CommonString;
import fm.mazaji.utils.ext.ActivityKt;
import fm.mazaji.utils.language.LocaleManager;

import kotlin.Unit;

/**
 * Hosts the four tabs in fragmentContainer; screens opened on top go to fragmentContainer or
 * topLayerFragmentContainer. The links come from the home response.
 */
public class MainActivity extends AppCompatActivity {
    private String streamLink;
    /**
     * Null until setYoutubeLink is called; the YouTube action passes whatever value it holds at
     * that moment.
     */
    private String youtubeLink;
    private String appLink;
    private SocialUrls socialUrls;
    private View playerBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so the layout inflates with the saved language's resources
        // and layout direction.
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_main);
        playerBar = findViewById(R.id.playerBar);
        BottomNavigationView nav = findViewById(R.id.bottomNav);
        // Any item other than search, shares or settings falls back to HomeFragment. Each
        // selection builds a new fragment. Returning true marks the item as selected.
        nav.setOnNavigationItemSelectedListener(item -> {
            int id = item.getItemId();
            ActivityKt.replaceFragment(this, id == R.id.navSearch ? new SearchFragment()
                    : id == R.id.navShares ? new SharesFragment()
                    : id == R.id.navSettings ? new SettingsFragment() : new HomeFragment(), R.id.fragmentContainer);
            return true;
        });
        // On a fresh start, selecting home shows HomeFragment through the listener. After
        // recreation this is skipped, because the fragment manager restores the tab that was
        // shown.
        if (savedInstanceState == null) {
            nav.setSelectedItemId(R.id.navHome);
        }
    }

    /**
     * Without setIntent, getIntent would keep returning the intent the activity was first created
     * with, since a running activity receives later intents here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // PlayerFragment.onResume reads the playing position from the new intent.
        setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends youtubeLink as it was last set; the web view activity loads whatever string
        // arrives under that key.
        if (item.getItemId() == R.id.actionYoutube) {
            startActivity(new Intent(this, YoutubeWebViewActivity.class).putExtra(CommonString.youtubeLink, youtubeLink));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Visibility is set before the show animation so the animation can be seen. On hide, GONE is
     * set only in the end callback, so the animation plays out first.
     */
    public void showPlayerBottomSheet(boolean show) {
        if (show) {
            playerBar.setVisibility(View.VISIBLE);
            ExtKt.show(playerBar, 300L, () -> Unit.INSTANCE);
        } else {
            ExtKt.hide(playerBar, 300L, () -> {
                playerBar.setVisibility(View.GONE);
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * A missing artist clears the artist text instead of failing.
     */
    public void updatePlayerBottomSheet(MediaItemData item) {
        ((TextView) findViewById(R.id.playerBarArtist)).setText(item.getArtist() == null ? null : item.getArtist().getName());
        ((TextView) findViewById(R.id.playerBarTitle)).setText(item.getTitle());
    }

    public String getStreamLink() {
        return streamLink;
    }

    public void setStreamLink(String streamLink) {
        this.streamLink = streamLink;
    }

    public void setYoutubeLink(String youtubeLink) {
        this.youtubeLink = youtubeLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public SocialUrls getSocialUrls() {
        return socialUrls;
    }

    public void setSocialUrls(SocialUrls socialUrls) {
        this.socialUrls = socialUrls;
    }
}
