/*
 * Drives MainActivity in Robolectric the way a user would: it starts the activity from a launcher
 * intent, clicks rows in the religion and article lists, presses back, picks menu items and
 * delivers search intents. It then checks the pager's current page, the tab titles, the list
 * adapters and the URL last loaded in the article WebView. The static choice held in
 * SectionsPagerAdapter is reset before each test, and idle runs queued main-looper work after each
 * step so assertions see its result.
 */
package com.cybelio.religionsoftheworld;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.joanzapata.iconify.IconDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a user does in the app, each run through MainActivity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ASSETS = "file:///android_asset/religion/religions/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ActionBar actionBar;

    @Before
    public void start() {
        // These fields are static and outlive an activity, so a religion or article chosen in one
        // test would otherwise title the tabs of the next.
        SectionsPagerAdapter.selectedReligion = null;
        SectionsPagerAdapter.currentreligion = null;
        SectionsPagerAdapter.selectedArticle = null;
        SectionsPagerAdapter.currentArticle = null;
        SectionsPagerAdapter.selectedgroup = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.cybelio.religionsoftheworld", MainActivity.class.getName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        actionBar = activity.getActionBar();
        // Lets the pager and its fragments finish building before any test looks for their views.
        idle();
    }

    /**
     * Runs after every test, failing ones included.
     */
    @After
    public void clearStaticSearchState() {
        activity.getSearchingState();
        activity.clearSearchQuery();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tabText(int tab) {
        return actionBar.getTabAt(tab).getText().toString();
    }

    private String string(int id) {
        return activity.getString(id);
    }

    private ListView religionList() {
        return (ListView) activity.findViewById(R.id.mainList);
    }

    private ExpandableListView articleList() {
        return (ExpandableListView) activity.findViewById(R.id.article_list);
    }

    private WebView articleView() {
        return (WebView) activity.findViewById(R.id.theview);
    }

    /**
     * The row is built straight from the adapter, not taken from a laid-out list; performItemClick
     * hands it to the list's click listener with its position and id, and idle lets the resulting
     * page change land.
     */
    private void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    private void chooseReligion(String name) {
        String[] names = activity.getResources().getStringArray(R.array.religions_name);
        // The name must match an entry of religions_name exactly; otherwise indexOf gives -1 and
        // the click fails.
        clickRow(religionList(), Arrays.asList(names).indexOf(name));
    }

    private void readArticle(int group, int child) {
        ExpandableListView list = articleList();
        // A collapsed group's children have no flat position, so the group is expanded first.
        list.expandGroup(group);
        idle();
        // Flat positions count visible rows: with group 0 collapsed and group 1 expanded, group 0
        // is 0, group 1 is 1, child (1, 0) is 2 and child (1, 1) is 3.
        int flat = list.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(group, child));
        View row = list.getAdapter().getView(flat, null, list);
        list.performItemClick(row, flat, child);
        idle();
    }

    @Test
    public void startsWithThreeTabsOverTheReligionsList() {
        assertEquals(3, actionBar.getTabCount());
        assertEquals(string(R.string.title_section1), tabText(0));
        assertEquals(string(R.string.title_section2), tabText(1));
        assertEquals(string(R.string.title_section3), tabText(2));
        String[] names = activity.getResources().getStringArray(R.array.religions_name);
        String[] descriptions = activity.getResources().getStringArray(R.array.religions_desc);
        ListView list = religionList();
        // Twenty religions; row 19, the last, must show both its name and its description.
        assertEquals(20, list.getAdapter().getCount());
        View row = list.getAdapter().getView(19, null, list);
        assertEquals(names[19], ((TextView) row.findViewById(R.id.religion)).getText().toString());
        assertEquals(descriptions[19],
                ((TextView) row.findViewById(R.id.religiondescription)).getText().toString());
    }

    @Test
    public void choosingAReligionOpensItsArticleGroups() {
        chooseReligion("Judaism");
        assertEquals(MainActivity.SECOND_TAB, activity.mViewPager.getCurrentItem());
        assertEquals("Judaism", tabText(1));
        ExpandableListView list = articleList();
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Holy days", list.getExpandableListAdapter().getGroup(1));
        // Groups start collapsed.
        assertFalse(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void aTurkishDeviceOpensIslamsArticleGroups() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            chooseReligion("Islam");
            assertEquals(2, articleList().getExpandableListAdapter().getGroupCount());
            readArticle(1, 0);
            assertTrue(shadowOf(articleView()).getLastLoadedUrl().startsWith(ASSETS + "islam/"));
        } finally {
            // Restored in finally, so a failed assertion does not leave the locale changed for
            // later tests.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void namesThatAreShortenedOpenTheirOwnArticles() {
        // Each pair is a listed name and the asset folder its articles must load from, which is
        // not simply the name in lower case, as the accent in Candomblé shows.
        String[][] cases = {{"Jehovah's Witnesses", "witnesses"}, {"Mormonism", "mormon"},
                {"Zoroastrianism", "zoroastrian"}, {"Candomblé", "candomble"}};
        for (String[] religion : cases) {
            // The religion list is on the first tab, so each case goes back there before choosing.
            actionBar.selectTab(actionBar.getTabAt(0));
            idle();
            chooseReligion(religion[0]);
            readArticle(0, 0);
            assertTrue(religion[0], shadowOf(articleView()).getLastLoadedUrl()
                    .startsWith(ASSETS + religion[1] + "/"));
        }
    }

    @Test
    public void anArticleOpensOnTheThirdTab() {
        chooseReligion("Christianity");
        readArticle(1, 1);
        assertEquals(MainActivity.THIRD_TAB, activity.mViewPager.getCurrentItem());
        // The third tab takes the article's title, and the page loads from the religion's asset
        // folder.
        assertEquals("The Reformation", tabText(2));
        assertEquals(ASSETS + "christianity/reformation.html",
                shadowOf(articleView()).getLastLoadedUrl());
    }

    /** Robolectric's WebView hands no key to its OnKeyListener, so the key goes to it directly. */
    private void pressBack(WebView page) {
        // getListenerInfo and mOnKeyListener are View internals reached by reflection; if the page
        // has no key listener this gives null and onKey throws.
        View.OnKeyListener listener = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(page, "getListenerInfo"), "mOnKeyListener");
        listener.onKey(page, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void linksInAnArticle() {
        chooseReligion("Christianity");
        readArticle(0, 0);
        WebView page = articleView();
        // Robolectric's WebView keeps no history of its own: the pages are pushed as they load.
        shadowOf(page).pushEntryToHistory(ASSETS + "christianity/jesus.html");
        // A true result means the app takes the link itself; the outside page is then loaded into
        // this same WebView.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "http://en.wikipedia.org/wiki/Jesus"));
        assertEquals("http://en.wikipedia.org/wiki/Jesus", shadowOf(page).getLastLoadedUrl());
        // Pushed so the history holds two pages and back has one to return to.
        shadowOf(page).pushEntryToHistory("http://en.wikipedia.org/wiki/Jesus");

        // The first back returns within the page history; the second, with nothing earlier, leaves
        // the article for the second tab.
        pressBack(page);
        assertEquals(ASSETS + "christianity/jesus.html", page.getUrl());
        pressBack(page);
        idle();
        assertEquals(MainActivity.SECOND_TAB, activity.mViewPager.getCurrentItem());

        activity.mViewPager.setCurrentItem(MainActivity.THIRD_TAB);
        idle();
        page = articleView();
        // A link to a religion's asset folder rather than to a page opens that religion's article
        // list on the second tab, titled with the lower-case folder name rather than the listed
        // name.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                ASSETS + "judaism/"));
        idle();
        assertEquals(MainActivity.SECOND_TAB, activity.mViewPager.getCurrentItem());
        assertEquals("judaism", tabText(1));
        assertEquals("Beliefs", articleList().getExpandableListAdapter().getGroup(0));
        assertEquals("The Torah", articleList().getExpandableListAdapter().getChild(0, 0));
    }

    @Test
    public void textSizeStepsWithinBoundsAndIsKept() {
        chooseReligion("Islam");
        readArticle(0, 0);
        // The icon is an Iconify IconDrawable, not a drawable resource.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_increase_text_size)
                .getIcon() instanceof IconDrawable);
        // Twelve presses are more than the range needs, so the zoom ends pinned at its upper bound
        // of 190; the sixteen presses below then pin it at the lower bound of 50.
        for (int i = 0; i < 12; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_increase_text_size);
        }
        assertEquals(190, articleView().getSettings().getTextZoom());
        for (int i = 0; i < 16; i++) {
            shadowOf(activity).clickMenuItem(R.id.action_decrease_text_size);
        }
        assertEquals(50, articleView().getSettings().getTextZoom());
        // One step up from 50 gives 60, so a step is 10, and that value must hold after going back
        // and opening Ramadan.
        shadowOf(activity).clickMenuItem(R.id.action_increase_text_size);
        // Back from the article goes to the second tab, where the next article is opened.
        activity.onBackPressed();
        idle();
        readArticle(1, 0);
        assertEquals(ASSETS + "islam/ramadan.html", shadowOf(articleView()).getLastLoadedUrl());
        assertEquals(60, articleView().getSettings().getTextZoom());
    }

    private SimpleCursorAdapter results() {
        return (SimpleCursorAdapter) religionList().getAdapter();
    }

    /** Delivers a search as Android does, and waits up to 5 s for its loader to answer. */
    private void search(String query) throws InterruptedException {
        // newIntent delivers the search to the running activity. The results come from a loader,
        // so the loop polls up to 100 times at 50 ms, 5 s in all, until the adapter has a cursor;
        // if none comes, the loop just ends and the assertions fail.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        for (int i = 0; i < 100 && results().getCursor() == null; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void searchListsTheMatchingArticlesAndOpensOne() throws Exception {
        search("prophet");
        // While results show, the first tab is titled SEARCH_RESULTS, and each row puts its
        // article title in the R.id.religion view.
        assertEquals(MainActivity.SEARCH_RESULTS, tabText(0));
        ListView results = religionList();
        assertEquals(2, results.getAdapter().getCount());
        View row = results.getAdapter().getView(1, null, results);
        assertEquals("The Prophet Muhammad",
                ((TextView) row.findViewById(R.id.religion)).getText().toString());

        // Opening a result loads its link on the third tab and also sets the second tab to that
        // religion's folder name and article groups.
        clickRow(results, 1);
        assertEquals(MainActivity.THIRD_TAB, activity.mViewPager.getCurrentItem());
        assertEquals(ASSETS + "islam/muhammad.html", shadowOf(articleView()).getLastLoadedUrl());
        assertEquals("islam", tabText(1));
        assertEquals("Ramadan", articleList().getExpandableListAdapter().getChild(1, 0));

        // Two backs end on the first tab, with the plain list of twenty and its usual title.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        assertEquals(MainActivity.FIRST_TAB, activity.mViewPager.getCurrentItem());
        assertEquals(string(R.string.title_section1), tabText(0));
        assertEquals(20, religionList().getAdapter().getCount());
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyView() throws Exception {
        search("nothing");
        assertEquals(0, religionList().getAdapter().getCount());
        // With no match, nologsinfo is visible and shows the emptyView string.
        View empty = activity.findViewById(R.id.nologsinfo);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(string(R.string.emptyView), ((TextView) empty).getText().toString());
    }

    @Test
    public void backWalksFromTheArticleOutOfTheApp() {
        chooseReligion("Buddhism");
        readArticle(0, 0);
        // Each back moves one tab left; on the first tab with the plain list, back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(MainActivity.SECOND_TAB, activity.mViewPager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(MainActivity.FIRST_TAB, activity.mViewPager.getCurrentItem());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchResultsGoBackToThePlainListBeforeLeaving() throws Exception {
        search("orishas");
        // On search results, back first restores the plain list and title without finishing; only
        // the next back leaves.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(string(R.string.title_section1), tabText(0));
        assertEquals(20, religionList().getAdapter().getCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tabsAndSwipesKeepInStep() throws Exception {
        // Selecting a tab moves the pager, and moving the pager selects the matching tab.
        actionBar.selectTab(actionBar.getTabAt(2));
        idle();
        assertEquals(2, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(1);
        idle();
        assertEquals(1, actionBar.getSelectedNavigationIndex());

        search("torah");
        // Leaving the first tab after a search gives it back its plain title, checked with no
        // idle, so it must happen during the tab change itself.
        actionBar.selectTab(actionBar.getTabAt(1));
        assertEquals(string(R.string.title_section1), tabText(0));
    }
}
