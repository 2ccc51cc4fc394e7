package com.cybelio.religionsoftheworld;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Gives the three pages (religions, one religion's articles, one article) as InfoFragments, and
 * holds the choice that they show: selected* is what the user picked, current* what the pages
 * were last built from.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Static, so the choice outlives the activity and this adapter; the tests reset it before each
     * run. Titles use current*, which change only in notifyDataSetChanged.
     */
    public static String selectedReligion;
    public static String currentreligion;
    public static String selectedArticle;
    public static String currentArticle;
    public static String selectedgroup;
    public static int selectedchild;

    private final Context context;
    private InfoFragment thirdFragment;
    private boolean articleChanged;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        // Section numbers count from 1: position 0 is section 1.
        args.putInt(InfoFragment.ARG_SECTION_NUMBER, position + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call gives back the same fragment, attached again, when the page returns, so
        // the reference is renewed each time. It stays null until the third page is first built.
        Object fragment = super.instantiateItem(container, position);
        if (position == MainActivity.THIRD_TAB) {
            thirdFragment = (InfoFragment) fragment;
        }
        return fragment;
    }

    public InfoFragment getThirdFragment() {
        return thirdFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case MainActivity.SECOND_TAB:
                return currentreligion != null ? currentreligion
                        : context.getString(R.string.title_section2);
            case MainActivity.THIRD_TAB:
                return currentArticle != null ? currentArticle
                        : context.getString(R.string.title_section3);
            default:
                return context.getString(R.string.title_section1);
        }
    }

    /**
     * Takes the selected religion and article as the current ones and has the pager build its
     * pages again from them.
     */
    @Override
    public void notifyDataSetChanged() {
        // Worked out before currentArticle is overwritten. The super call comes last so that
        // getItemPosition and getPageTitle see the new values.
        articleChanged = currentArticle != selectedArticle;
        currentreligion = selectedReligion;
        currentArticle = selectedArticle;
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // The article page stays while its article is the same one: a search result has loaded
        // its link there once, and a rebuild would look for the article in selectedgroup.
        return object == thirdFragment && !articleChanged ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
