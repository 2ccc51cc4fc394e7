/*
 * Builds one of three pager pages, chosen by the section number argument: a list of religions (or
 * search results when the host holds a query), an expandable list of one religion's articles, or a
 * WebView showing one article. The pages pass selections to each other through static fields on
 * SectionsPagerAdapter (selectedReligion, selectedgroup, selectedchild, selectedArticle,
 * currentArticle), and they ask the host activity, through ReligionMainListener, to switch tabs.
 * Search results come from a CursorLoader on ArticlesProvider that feeds a SimpleCursorAdapter.
 * The article's text zoom is kept in the activity's private preferences and is changed by two menu
 * items.
 */
package com.cybelio.religionsoftheworld;

import adapters.ArticlesAdapter;
import adapters.ReligionsAdapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import dbcontroller.ArticlesDatabase;
import dbcontroller.ArticlesProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Fragment showing the religions list, the article navigation or a single
 * article, depending on its section number.
 */
public class InfoFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Step, in percent, by which the text size menu items change the WebView text zoom.
	 */
	public static final int ZOOM_INCREMENT = 10;
	public static final String ZOOM = "zoom";

	private String query;
	private String TAG = "InfoFragment";

	/**
	 * Sanitized religion names whose article resource arrays use a different prefix, each paired
	 * with the prefix that getSanitizedReligionName uses instead.
	 */
	public static final String JEHOVAHSWITNESSES = "jehovahswitnesses";
	public static final String WITNESSES = "witnesses";
	public static final String ZOROASTRIANISM = "zoroastrianism";
	public static final String ZOROASTRIAN = "zoroastrian";
	public static final String MORMONISM = "mormonism";
	public static final String MORMON = "mormon";
	/**
	 * Resource type passed to getIdentifier when string arrays are looked up by name.
	 */
	public static final String ARRAY = "array";
	public static final String EMPTY_STRING = "";
	/**
	 * The one loader id shared by searchArticles and onLoadFinished.
	 */
	private static final int LOADER_ID = 1;
	private ReligionMainListener mCallback;
	/**
	 * View that onCreateView returns. It stays null if no branch inflates a layout, for example on
	 * the third tab before any article has been opened.
	 */
	private View rootView = null;
	private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
	private SimpleCursorAdapter mSimpleAdapter;
	private ListView mListView;
	private int i = ZOOM_INCREMENT;
	/**
	 * Article WebView used by the text size menu items. It is set only after
	 * buildSpecificArticleTab has built the article page.
	 */
	private WebView webView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement ReligionMainListener. Any other host fails here
			// with a message that names it.
			mCallback = (ReligionMainListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReligionMainListener");
		}
		// Adds the section to the log tag, and the build methods append more suffixes; for
		// example, section 2 gives InfoFragmentno_2, which then becomes InfoFragmentno_2_articles.
		TAG = TAG + "no_" + getSectionNumber();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On the first tab, a non-empty query from the host replaces the religion list with search
		// results and returns at once.
		if (isFirstTab()) {
			query = mCallback.getSearchQuery();
			if (aQueryExists()) {
				TAG = TAG + "_search";
				return searchArticles(query, inflater, container);
			}
			buildReligionTab(inflater, container);
		}

		// Both results of buildArticlesTab end in returning rootView, which holds the inflated
		// list even when no religion is selected yet.
		if (isSecondTab()) {
			if (buildArticlesTab(inflater, container)) {
				return rootView;
			}
		} else if (isThirdTab()) {
			// The article page is built only after an article has been opened. Until then,
			// rootView keeps its earlier value.
			if (SectionsPagerAdapter.currentArticle != null
					&& !SectionsPagerAdapter.currentArticle.isEmpty()) {
				buildSpecificArticleTab(inflater, container);
			}

		}

		return rootView;
	}

	private boolean aQueryExists() {
		return !EMPTY_STRING.equals(query);
	}

	private void buildSpecificArticleTab(LayoutInflater inflater,
			ViewGroup container) {
		TAG = TAG + "_article";
		rootView = inflater.inflate(R.layout.article_view, container, false);
		WebView webView = (WebView) rootView.findViewById(R.id.theview);

		if (webView != null) {

			WebViewClient webViewClient = new WebViewClient() {

				boolean scaleChangedRunnablePending = false;

				@Override
				public void onScaleChanged(final WebView webView,
						float oldScale, float newScale) {
					// The flag is set while a reflow is posted and cleared once it has run, so
					// one scaling gesture posts one reflow.
					if (!scaleChangedRunnablePending
							&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						scaleChangedRunnablePending = true;
						// After 100 ms, calls recalculateWidth() in the loaded page on the view's
						// thread, then clears the flag so the next gesture can post again.
						webView.postDelayed(new Runnable() {
							public void run() {
								webView.evaluateJavascript(
										"recalculateWidth();", null);// trigger
																		// reflow
								scaleChangedRunnablePending = false;
							}
						}, 100);// can't reflow immediately during onScaleChanged
					}

				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the WebView from loading the URL itself; returning
					// false lets it load the URL as usual.
					boolean result = true;
					if (aReligionWasSelected(url)) {
						// 41 is the length of the religions asset prefix, so this takes the part
						// between the prefix and the trailing slash. For example,
						// .../religions/hinduism/ gives hinduism and opens that religion's article
						// list, while a deeper path such as hinduism/x/ is left to the WebView.
						if (!url.substring(41, url.length() - 1).contains("/")) {
							SectionsPagerAdapter.selectedReligion = url
									.substring(41, url.length() - 1);
							mCallback
									.onArticleSelected(MainActivity.SECOND_TAB);
						} else {
							result = false;
						}
					} else if (url.startsWith("http")) {
						view.loadUrl(url);
					} else {
						result = false;
					}

					return result;
				}

				private boolean aReligionWasSelected(String url) {
					return url.endsWith("/")
							&& url.startsWith("file:///android_asset/religion/religions/");
				}

			};

			webView.setWebViewClient(webViewClient);
			webView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only key-down events are handled. Back steps through the WebView history
					// and, when none is left, returns to the article list tab; back is consumed
					// either way, and other keys pass through.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						WebView webView = (WebView) v;

						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							if (webView.canGoBack()) {
								webView.goBack();
							} else {
								mCallback
										.onArticleSelected(MainActivity.SECOND_TAB);
							}
							return true;
						}
					}
					return false;
				}
			});

			// From KitKat on, pages are laid out on a wide viewport, zoomed out to fit, and
			// reflowed by onScaleChanged. Older versions use a single-column layout with built-in
			// zoom controls instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Log.d(TAG, "loade with overwiev");
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
			} else {
				Log.d(TAG, "does not loade with overwiev");
				webView.getSettings().setUseWideViewPort(false);
				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webView.getSettings().setBuiltInZoomControls(true);

			}

			// JavaScript must be enabled if you want it to work, obviously
			webView.getSettings().setJavaScriptEnabled(true);

			// Applies the saved text zoom before loading, so the first render already uses it.
			setZoom(webView);

			webView.loadUrl(getPath());
			// Clears any search link left in the host once getPath has read it.
			mCallback.setArticleLink("");
			this.webView = webView;
		} else {
			Log.d(TAG, "webView is null");
		}
	}

	private void setZoom(WebView webView) {
		// Falls back to the WebView's current text zoom when no zoom has been saved yet.
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		webView.getSettings().setTextZoom(
				preferences.getInt(ZOOM, webView.getSettings().getTextZoom()));
	}

	private boolean isThirdTab() {
		return getSectionNumber() == 3;
	}

	/**
	 * Returns the number of the section for this tab.
	 * 
	 * @return number of the section for this tab.
	 */
	private int getSectionNumber() {
		// Throws if the fragment was created without arguments. onCreateView builds a page only
		// for sections 1, 2 and 3.
		return getArguments().getInt(ARG_SECTION_NUMBER);
	}

	private boolean buildArticlesTab(LayoutInflater inflater,
			ViewGroup container) {
		// True when no religion has been selected; in that case the list is inflated but gets no
		// adapter.
		final boolean errorCase;
		TAG = TAG + "_articles";

		rootView = inflater.inflate(R.layout.article_navigation_list,
				container, false);
		ExpandableListView expListView = (ExpandableListView) rootView
				.findViewById(R.id.article_list);

		if (SectionsPagerAdapter.selectedReligion == null) {
			errorCase = true;
		} else {
			errorCase = false;
			String religion = getSanitizedReligionName();

			ArrayList<ArticleBean> articleBeanList = constructArticleList(religion);

			final ArticlesAdapter articlesAdapter = new ArticlesAdapter(
					articleBeanList, getActivity());
			expListView.setAdapter(articlesAdapter);
			expListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// Records the clicked child's text and the resource name of its group.
							// For example, group 2 of hinduism gives hinduism_articles_2, which
							// getPath extends to hinduism_articles_2p to find the link list.
							SectionsPagerAdapter.selectedArticle = articlesAdapter
									.getChild(groupPosition, childPosition)
									.toString();
							String religion = getSanitizedReligionName();

							SectionsPagerAdapter.selectedgroup = (religion
									+ "_articles_" + groupPosition)
									.toLowerCase(Locale.getDefault());
							SectionsPagerAdapter.selectedchild = childPosition;
							mCallback
									.onArticleSelected(getSectionNumber());
							return true;
						}
					});

			int articleGroupCount = articlesAdapter.getGroupCount();

			// Starts with every group collapsed.
			for (int i = 0; i < articleGroupCount; i++) {
				expListView.collapseGroup(i);
			}
			rootView.setTag(Integer.valueOf(getSectionNumber()));
		}
		return errorCase;
	}

	private String getSanitizedReligionName() {
		// Lowercases in the English locale, removes apostrophes and spaces, and turns é and the
		// Unicode replacement character into e, so display names match resource prefixes. For
		// example, Jehovah's Witnesses becomes jehovahswitnesses, and the check below then maps it
		// to witnesses.
		String religion = SectionsPagerAdapter.selectedReligion.toLowerCase(Locale.ENGLISH)
				.replace("'", "").replace("\ufffd", "e").replace(" ", "")
				.replace("\u00e9", "e");

		if (religion.equals(MORMONISM)) {
			religion = MORMON;
		}

		if (religion.equals(JEHOVAHSWITNESSES)) {
			religion = WITNESSES;
		}

		if (religion.equals(ZOROASTRIANISM)) {
			religion = ZOROASTRIAN;
		}
		return religion;
	}

	private boolean isSecondTab() {
		return getSectionNumber() == 2;
	}

	private void buildReligionTab(LayoutInflater inflater, ViewGroup container) {
		TAG = TAG + "_religion";
		rootView = inflater.inflate(R.layout.religionsmain, container, false);
		ListView listView = (ListView) rootView.findViewById(R.id.mainList);

		// Religion names come from a resource array, and ReligionsAdapter pairs each one with the
		// description at the same index.
		final String[] religionsNameArray = getResources().getStringArray(
				R.array.religions_name);

		// Define a new Adapter
		ReligionsAdapter religionsAdapter = new ReligionsAdapter(getActivity(),
				religionsNameArray);
		listView.setAdapter(religionsAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView selectedReligionView = (TextView) view
						.findViewById(R.id.religion);
				// Stores the displayed name, not the position, because buildArticlesTab later
				// derives resource names from it.
				SectionsPagerAdapter.selectedReligion = selectedReligionView
						.getText().toString();

				mCallback.onArticleSelected(getSectionNumber());

			}

		});
		rootView.setTag(Integer.valueOf(getSectionNumber()));
	}

	private boolean isFirstTab() {

		return getSectionNumber() == 1;
	}

	public String getPath() {
		String path;
		// A link set by clicking a search result takes precedence over the navigation selection.
		// It is used as is and then cleared, and the selected title becomes the current article.
		if (!mCallback.getSelectedArticle().equals("")) {
			path = mCallback.getSelectedArticle();
			mCallback.setArticleLink("");
			SectionsPagerAdapter.currentArticle = SectionsPagerAdapter.selectedArticle;

		} else {
			// Otherwise, the link list is the resource array named after the group plus p, such as
			// hinduism_articles_2p, and the chosen child's index selects the entry.
			String searchParam = SectionsPagerAdapter.selectedgroup + "p";
			int articleId = getActivity().getResources().getIdentifier(
					searchParam, ARRAY, getActivity().getPackageName());

			// get the article link list
			ArrayList<String> linkArray = new ArrayList<String>(
					Arrays.asList(getActivity().getResources()
							.getStringArray(articleId)));

			path = linkArray.get(SectionsPagerAdapter.selectedchild);
			if (pathIsNotASite(path)) {
				path = "file:///android_asset/religion/" + path;
			}
		}
		return path;
	}

	private boolean pathIsNotASite(String path) {
		return !path.startsWith("http://");
	}

	public ArrayList<ArticleBean> constructArticleList(String religion) {

		ArrayList<ArticleBean> articleBeanList = new ArrayList<ArticleBean>();

		// Group titles come from <religion>_articles, and each group's children come from
		// <religion>_articles_<index>. getIdentifier returns 0 when no such array exists, and
		// getStringArray then throws.
		int articleListId = getResources().getIdentifier(
				religion + "_articles", ARRAY,
				getActivity().getPackageName());
		ArrayList<String> articleList = new ArrayList<String>(Arrays.asList(
				getResources().getStringArray(articleListId)));
		for (String article : articleList) {
			// indexOf finds the first equal title, so two groups with the same title would both
			// get the first group's sub-list.
			int subArticleListId = getResources().getIdentifier(
					religion + "_articles_" + articleList.indexOf(article),
					ARRAY, getActivity().getPackageName());
			ArrayList<String> subArticleList = new ArrayList<String>(
					Arrays.asList(getResources().getStringArray(
							subArticleListId)));
			ArticleBean articleBean = new ArticleBean(article, subArticleList);
			articleBeanList.add(articleBean);
		}

		return articleBeanList;
	}

	public View searchArticles(String Query, LayoutInflater inflater,
			ViewGroup container) {

		// Marks the host as searching before the loader is started.
		mCallback.setSearchingTrue();

		mLoaderCallbacks = this;

		// For the cursor adapter, specify which columns go into which views
		String[] fromColumns = { "suggest_text_1", "suggest_text_2", "link" };
		int[] toViews = { R.id.religion, R.id.religiondescription, R.id.link };

		// Create an empty adapter we will use to display the loaded data.
		// We pass null for the cursor, then update it in onLoadFinished()
		mSimpleAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.religionsrow, null, fromColumns, toViews, 0);

		rootView = inflater.inflate(R.layout.religionsmain, container, false);
		ListView mListView = (ListView) rootView.findViewById(R.id.mainList);
		mListView.setAdapter(mSimpleAdapter);

		/*
		 * Opens the article of the clicked search result
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				final TextView selectedLink = (TextView) view
						.findViewById(R.id.link);
				mCallback.setArticleLink(selectedLink.getText().toString());

				TextView selectedName = (TextView) view
						.findViewById(R.id.religion);
				SectionsPagerAdapter.selectedArticle = selectedName.getText()
						.toString();

				String url = selectedLink.getText().toString().trim();

				// The religion is the path segment after the 41-character asset prefix; for
				// example, .../religions/hinduism/intro.html gives hinduism.
				int index = url.substring(41).indexOf("/");

				SectionsPagerAdapter.selectedReligion = url.substring(41,
						index + 41);

				// Opens the second tab and then the third, in that order.
				mCallback.onArticleSelected(MainActivity.SECOND_TAB);
				mCallback.onArticleSelected(MainActivity.THIRD_TAB);

			}
		});

		// The no-results view starts out visible, and ListView hides it once the adapter has rows.
		mListView.setEmptyView(rootView.findViewById(R.id.nologsinfo));
		rootView.findViewById(R.id.nologsinfo).setVisibility(View.VISIBLE);

		// create a bundle
		Bundle bundle = new Bundle();
		bundle.putString("QUERY", Query.toString());

		// A live loader is restarted so it runs with the new query, since initLoader on an
		// existing id would keep the old arguments. A loader that has been reset is destroyed
		// first and then created again.
		Loader<Object> loader = getLoaderManager().getLoader(LOADER_ID);

		if (loader != null && !loader.isReset()) {
			getLoaderManager()
					.restartLoader(LOADER_ID, bundle, mLoaderCallbacks);
		} else {
			if (loader != null) {
				getLoaderManager().destroyLoader(LOADER_ID);
			}

			getLoaderManager().initLoader(LOADER_ID, bundle, mLoaderCallbacks);
		}

		// Clears the host's query so that the next time this tab is created it shows the religion
		// list again.
		mCallback.clearSearchQuery();
		return rootView;

	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Asks ArticlesProvider for rows whose keyword equals the search text, passing the text as
		// a bound selection argument.
		return new CursorLoader(getActivity().getApplicationContext(),
				ArticlesProvider.CONTENT_URI, ArticlesDatabase.ALLCOLUMNS,
				"keyword= ?", new String[] { bundle.getString("QUERY") }, null);

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADER_ID:
			// swapCursor does not close the old cursor; the loader manages cursor lifetimes.
			mSimpleAdapter.swapCursor(cursor);
			mSimpleAdapter.notifyDataSetChanged();
			break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

		mSimpleAdapter.swapCursor(null); // clears out the adapter's reference
											// to the cursor.
		mSimpleAdapter.notifyDataSetChanged();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_increase_text_size:
			// Zoom grows in steps of 10 while it is below 190 and shrinks while it is above 59, so
			// starting from 100 it stays between 50 and 190. Each change is saved and the page is
			// reloaded so the new size takes effect.
			if (webView.getSettings().getTextZoom() < 190) {
				webView.getSettings().setTextZoom(
						webView.getSettings().getTextZoom() + ZOOM_INCREMENT);
				saveZoom(webView.getSettings().getTextZoom());
				webView.reload();
			}

			return true;
		case R.id.action_decrease_text_size:
			if (webView.getSettings().getTextZoom() > 59) {
				webView.getSettings().setTextZoom(
						webView.getSettings().getTextZoom() - ZOOM_INCREMENT);
				saveZoom(webView.getSettings().getTextZoom());
				webView.reload();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * apply writes the preference asynchronously, so the menu handler does not wait on storage.
	 */
	private void saveZoom(int textZoom) {
		SharedPreferences preferences = getActivity().getPreferences(
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt(ZOOM, textZoom);
		edit.apply();

	}

}
