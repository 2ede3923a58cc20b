/*
 * Keeps one SeriContainerFragment per SeriState for a ViewPager. setItems reuses fragments by
 * index and updates them with the new state, then either creates fragments for extra trailing
 * states or removes trailing fragments that are no longer needed. getItem and getCount read the
 * fragment list, so the page count follows that list. updateItem pushes a changed state to the
 * fragment at that state's index.
 */
package com.jaltalin.seri.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jaltalin.seri.models.seri.SeriState;
import com.jaltalin.seri.presenters.PagerListener;
import com.jaltalin.seri.views.fragments.SeriContainerFragment;

import java.util.ArrayList;

public class SeriPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<SeriState> items;
    private ArrayList<SeriContainerFragment> fragments;

    public SeriPagerAdapter(FragmentManager fragmentManager, PagerListener listener) {
        super(fragmentManager);
        items = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    /**
     * The list reference is kept as passed, and its indexes must line up with the fragment list
     * for updateItem to reach the right fragment.
     */
    public void setItems(ArrayList<SeriState> items) {

        this.items = items;

        int currentFragments = fragments.size();
        int tabs = this.items.size();

        // Reuse existing fragments, then create the missing ones or drop the surplus
        if (this.items.size() >= fragments.size()) {

            for (int i = 0; i < tabs; i++) {

                SeriState tab = this.items.get(i);
                if (i < currentFragments) {
                    fragments.get(i).updateSeri(tab);
                } else {
                    // A new fragment is created from the seri id alone. Only fragments that
                    // already exist are passed the state itself through updateSeri.
                    SeriContainerFragment fragment = SeriContainerFragment.newInstance(tab.getSeri().getId());
                    fragments.add(fragment);
                }
            }
        } else if (this.items.size() < fragments.size()) {

            // Walking down from the last index lets fragments.remove(i) drop surplus entries
            // without shifting the ones not yet visited. With 5 fragments and 3 tabs, indexes 4
            // and 3 are removed, and indexes 2, 1 and 0 are updated.
            for (int i = currentFragments - 1; i >= 0; i--) {

                if (i < tabs) {
                    SeriState item = this.items.get(i);
                    fragments.get(i).updateSeri(item);
                } else {
                    fragments.remove(i);
                }
            }
        }

        // Runs in every case, after the fragment list has been brought to the same length as the
        // state list.
        notifyDataSetChanged();

    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public SeriContainerFragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void updateItem(SeriState item) {

        // indexOf compares states with equals. A state not in the list gives -1, and fragments.get
        // then throws IndexOutOfBoundsException.
        int position = items.indexOf(item);

        fragments.get(position).updateSeri(item);
    }
}
