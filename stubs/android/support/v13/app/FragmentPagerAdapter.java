/*
 * Stand-in for support-v13's FragmentPagerAdapter, which no registry here serves: it shows
 * framework fragments as the pages of a support ViewPager, with only the members that
 * SectionsPagerAdapter and ViewPager call. Each page's fragment is added once, tagged with the
 * pager's id and its position; when the pager drops a page its fragment is detached, and when
 * the page comes back the fragment is attached again, so that its view is built anew.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction pending;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Creates the fragment of the page at this position, the first time the page is shown. */
    public abstract Fragment getItem(int position);

    /**
     * Unlike support-v13's FragmentPagerAdapter, this stub never sets its fragments' menu
     * visibility or user-visible hint, and has no setPrimaryItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (pending != null) {
            pending.commitAllowingStateLoss();
            pending = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private FragmentTransaction transaction() {
        if (pending == null) {
            pending = fragmentManager.beginTransaction();
        }
        return pending;
    }
}
