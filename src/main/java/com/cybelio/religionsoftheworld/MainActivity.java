/*
 * Runs a three-page ViewPager kept in step with action-bar tabs, with pages and titles supplied by
 * SectionsPagerAdapter. A search intent stores its query in a static field, refreshes the pages
 * and shows the first page under a "Search Results" title. Fragments call back through
 * ReligionMainListener: onArticleSelected moves to the second or third page, and back presses walk
 * from the third page to the second to the first. The text-size menu items are forwarded to the
 * third fragment only while the third tab is selected. In onCreate the action bar must exist
 * before the pager listener and tabs use it.
 */
package com.cybelio.religionsoftheworld;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener,
        ReligionMainListener {

    /**
     * Static, so it is shared by every instance; setSearchingTrue sets it and getSearchingState
     * clears it on read.
     */
    private static boolean Searching = false;
    private ActionBar actionBar;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    public static final int FIRST_TAB = 0;
    public static final int SECOND_TAB = 1;
    public static final int THIRD_TAB = 2;
    public static final String SEARCH_RESULTS = "Search Results";
    public static final String EMPTY_STRING = "";
    /**
     * Static query read by fragments through getSearchQuery; the empty string means no search is
     * active, which resetFirstTabName relies on.
     */
    private static String QUERY = EMPTY_STRING;
    int noExitOnce = 2;
    /**
     * Starts empty in setUpMainLayout and is changed only through setArticleLink.
     */
    private String articleLink;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpMainLayout();
        // Must run before initViewPager and addTabsToActionBar, because both dereference
        // actionBar; a missing action bar throws here instead of failing later.
        setUpActionBar();
        createViewPager();
        initViewPager();
        addTabsToActionBar();
    }

    private void setUpMainLayout() {
        setContentView(R.layout.activity_main);
        articleLink = EMPTY_STRING;
    }

    private void createViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getFragmentManager(), getApplicationContext());
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Swiping selects the matching tab, which calls onTabSelected, which sets the pager to
        // that same position again.
        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        actionBar.setSelectedNavigationItem(position);
                    }
                });
    }

    private void addTabsToActionBar() {
        // One tab is added per adapter page, so tab indices equal page positions, as FIRST_TAB to
        // THIRD_TAB assume.
        for (int i = FIRST_TAB; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar
                    .newTab()
                    .setText(mSectionsPagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }
    }

    private void setUpActionBar() {
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
        } else {
            throw new RuntimeException("Can't get action bar");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Stores the new intent so getIntent returns it; only searches reaching an existing
        // instance pass through here.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The query is stored before the refresh so that rebuilt pages read the new value
            // through getSearchQuery.
            QUERY = intent.getStringExtra(SearchManager.QUERY);
            notifyDataSetChanged();
            mViewPager.setCurrentItem(FIRST_TAB);
            // Set after setCurrentItem, because the resulting onTabSelected only restores titles
            // when the second tab is selected and would not undo this label.
            actionBar.getTabAt(FIRST_TAB).setText(SEARCH_RESULTS);
        }
    }

    @Override
    public String getSearchQuery() {
        return QUERY;
    }

    @Override
    public void clearSearchQuery() {
        // Once the query is empty, the next selection of the second tab restores the first tab's
        // normal title.
        QUERY = EMPTY_STRING;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_item_search)
                .getActionView();
        // Binds the SearchView to this activity's searchable configuration, so submitted queries
        // arrive as ACTION_SEARCH intents for handleIntent.
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        // The FontAwesome module is registered before the IconDrawables below are built from its
        // glyphs.
        Iconify.with(new FontAwesomeModule());
        setIconToDecreaseTextSizeIcon(menu);
        setIconToIncreaseTextSizeIcon(menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void setIconToDecreaseTextSizeIcon(Menu menu) {
        IconDrawable decreaseTextSizeIcon = new IconDrawable(this,
                FontAwesomeIcons.fa_font).actionBarSize();
        // Both items use the same font glyph; the decrease icon is shrunk to 17dp, while the
        // increase icon keeps the action-bar size.
        decreaseTextSizeIcon.sizeDp(17);
        menu.findItem(R.id.action_decrease_text_size).setIcon(
                decreaseTextSizeIcon);
    }

    private MenuItem setIconToIncreaseTextSizeIcon(Menu menu) {
        return menu.findItem(R.id.action_increase_text_size).setIcon(
                new IconDrawable(this, FontAwesomeIcons.fa_font).actionBarSize());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
        resetFirstTabName(tab);
    }

    //Restore the first tab's title when the second tab is selected and no search is active
    private void resetFirstTabName(ActionBar.Tab tab) {
        // Example: with QUERY "x", selecting the second tab keeps "Search Results" on the first
        // tab; with QUERY "", it gets the adapter's title back.
        if (EMPTY_STRING.equals(QUERY) && isSecondTab(tab.getPosition())) {
            actionBar.getTabAt(FIRST_TAB).setText(
                    mSectionsPagerAdapter.getPageTitle(FIRST_TAB));
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
                                FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onArticleSelected(int position) {
        // Position 1 moves to the second page but refreshes only when the adapter's current and
        // selected religion differ, so pages are not rebuilt needlessly.
        if (isSecondTab(position)) {
            noExitOnce = 1;
            if (isNewReligionSelected())
                notifyDataSetChanged();
            initSecondTab();
        }
        if (isThirdTab(position)) {
            // The third page is always refreshed before it is shown, and its tab title is reread
            // from the adapter.
            notifyDataSetChanged();
            mViewPager.setCurrentItem(THIRD_TAB);
            actionBar.getTabAt(THIRD_TAB).setText(
                    mSectionsPagerAdapter.getPageTitle(THIRD_TAB));
        }
    }

    private boolean isThirdTab(int position) {
        return position == THIRD_TAB;
    }

    private boolean isSecondTab(int position) {
        return position == SECOND_TAB;
    }

    private boolean isNewReligionSelected() {
        return SectionsPagerAdapter.currentreligion != SectionsPagerAdapter.selectedReligion;
    }

    @Override
    public void onBackPressed() {
        int currentItem = mViewPager.getCurrentItem();
        switch (currentItem) {
            case FIRST_TAB:
                // getSearchingState clears the flag, so the first back press after a search only
                // returns to the normal first page, and the next press exits.
                if (getSearchingState()) {
                    notifyDataSetChanged();
                    moveToFirstTab();
                } else {
                    super.onBackPressed();
                }
                break;
            case SECOND_TAB:
                moveToFirstTab();
                break;
            case THIRD_TAB:
                // The third page goes back to the second, refreshing only if a different religion
                // was chosen.
                if (isNewReligionSelected()) {
                    notifyDataSetChanged();
                }
                initSecondTab();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    private void moveToFirstTab() {
        moveToTab(FIRST_TAB);
    }

    private void notifyDataSetChanged() {
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    private void initSecondTab() {
        moveToTab(SECOND_TAB);
    }

    private void moveToTab(int tabNumber) {
        mViewPager.setCurrentItem(tabNumber);
        actionBar.getTabAt(tabNumber).setText(
                mSectionsPagerAdapter.getPageTitle(tabNumber));
    }

    public void setArticleLink(String link) {
        articleLink = link;
    }

    public String getSelectedArticle() {
        return articleLink;
    }

    public void setSearchingTrue() {
        Searching = true;
    }

    public boolean getSearchingState() {
        // Read-and-reset, so each setSearchingTrue counts for one back press at most.
        boolean wasSearching = Searching;
        Searching = false;
        return wasSearching;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (actionBar.getSelectedTab().equals(actionBar.getTabAt(THIRD_TAB)))
            switch (item.getItemId()) {
                // Both text-size items go to the third fragment's own handler and are consumed
                // here; other items, or any item on other tabs, go to the default handling.
                case R.id.action_decrease_text_size:
                    mSectionsPagerAdapter.getThirdFragment().onOptionsItemSelected(item);
                    return true;
                case R.id.action_increase_text_size:
                    mSectionsPagerAdapter.getThirdFragment().onOptionsItemSelected(item);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        else
            return super.onOptionsItemSelected(item);
    }
}
