/*
 * Shows a three-page onboarding pager with next, previous and skip buttons and a row of three
 * indicator dots. A page change listener keeps the buttons, the next label and the dots in step
 * with the current page. It also marks the walkthrough as seen in SessionManager once the last
 * page is selected, and skip marks it seen before closing. Each page is a PageFragment that
 * inflates one layout holding all three sections and shows only the one for its section number.
 */
package com.jaltalin.seri.views.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.betano.strike.R;
import com.jaltalin.common.helpers.AppHelper;
import com.jaltalin.common.helpers.SessionManager;
import com.jaltalin.seri.views.contracts.SeriEmptyScreen;

public class WalkthroughActivity extends BaseSeriActivity implements SeriEmptyScreen {

    TextView nextButton, previousButton, skipButton;
    LinearLayout pageIndicatorHolder;
    FrameLayout indicatorFrame;
    private WalkthroughPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walkthrough);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        pagerAdapter = new WalkthroughPagerAdapter(getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        nextButton = (TextView) findViewById(R.id.tv_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the last page, next calls close. On any earlier page it moves forward
                // one page through goToNextPage.
                if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1) {
                    // Finishing from the last page needs no extra step here, because selecting
                    // that page already marked the walkthrough as seen.
                    close();
                } else if (viewPager.getCurrentItem() < pagerAdapter.getCount() - 1) {
                    goToNextPage();
                }
            }
        });

        previousButton = (TextView) findViewById(R.id.tv_previous);
        // The pager starts on page 0 and onPageSelected is not called for that first page, so
        // previous is hidden here by hand.
        previousButton.setVisibility(View.GONE);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPreviousPage();
            }
        });

        skipButton = (TextView) findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping can happen on any page before the last, so the seen flag is set here
                // rather than waiting for the last page.
                SessionManager.setHasSeenWalkthrough(WalkthroughActivity.this, true);
                close();
            }
        });

        // The holder needs at least three ImageView children, since the listener casts children 0
        // to 2. The first dot is highlighted here for the same reason previous is hidden above.
        pageIndicatorHolder = (LinearLayout) findViewById(R.id.ll_page_indicator_holder);

        ((ImageView) pageIndicatorHolder.getChildAt(0)).setImageResource(R.drawable.circle_white);

        indicatorFrame = (FrameLayout) findViewById(R.id.fl_page_indicator_holder);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the last page, by swipe or by next, marks the walkthrough as seen,
                // even if the user then leaves without pressing done.
                if (position == pagerAdapter.getCount() - 1) {
                    SessionManager.setHasSeenWalkthrough(WalkthroughActivity.this, true);
                }

                // Page 0 only hides previous and moves the highlight. Skip and the next label stay
                // as page 1 left them, since page 1 is the only page that leads back to 0.
                if (position == 0) {
                    previousButton.setVisibility(View.GONE);
                    ((ImageView) pageIndicatorHolder.getChildAt(0)).setImageResource(R.drawable.circle_white);
                    ((ImageView) pageIndicatorHolder.getChildAt(1)).setImageResource(R.drawable.circle_white_transparent);
                    ((ImageView) pageIndicatorHolder.getChildAt(2)).setImageResource(R.drawable.circle_white_transparent);
                } else if (position == 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    ((ImageView) pageIndicatorHolder.getChildAt(0)).setImageResource(R.drawable.circle_white_transparent);
                    ((ImageView) pageIndicatorHolder.getChildAt(1)).setImageResource(R.drawable.circle_white);
                    ((ImageView) pageIndicatorHolder.getChildAt(2)).setImageResource(R.drawable.circle_white_transparent);
                    // Restores skip and the "next" label, which the last page changes, when the
                    // user comes back from it.
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.walkthrough___next);
                } else {
                    ((ImageView) pageIndicatorHolder.getChildAt(0)).setImageResource(R.drawable.circle_white_transparent);
                    ((ImageView) pageIndicatorHolder.getChildAt(1)).setImageResource(R.drawable.circle_white_transparent);
                    ((ImageView) pageIndicatorHolder.getChildAt(2)).setImageResource(R.drawable.circle_white);

                    // On the last page next reads as done (its click then closes the screen) and
                    // skip is hidden.
                    nextButton.setText(R.string.seri___done);
                    skipButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    public void goToNextPage() {

        int position = viewPager.getCurrentItem();

        if (position > pagerAdapter.getCount() - 1) {
            return;
        }

        // The change is animated. The guard above returns only for a current item past the last
        // index.
        viewPager.setCurrentItem(position + 1, true);
    }

    public void goToPreviousPage() {
        int position = viewPager.getCurrentItem();

        // Page 0 has no earlier page, so the call does nothing there.
        if (position == 0) {
            return;
        }

        viewPager.setCurrentItem(position - 1, true);
    }

    public static class PageFragment extends Fragment {
        /**
         * Stays 0 when the fragment has no arguments, which shows the first section.
         */
        private int sectionNumber;

        public static PageFragment newInstance(int sectionNumber) {
            PageFragment fragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // One layout holds all three sections, and the switch below hides the two that do not
            // belong to this page.
            View rootView = inflater.inflate(R.layout.fragment_walkthrough, container, false);

            View layoutOne = rootView.findViewById(R.id.ll_fragment_one);
            View layoutTwo = rootView.findViewById(R.id.ll_fragment_two);
            View layoutThree = rootView.findViewById(R.id.ll_fragment_three);

            TextView thirdTitle = (TextView) layoutThree.findViewById(R.id.tv_walkthrough_title);
            // The third title is formatted with the application name on every page, though only
            // section 2 shows it.
            thirdTitle.setText(String.format(AppHelper.getString(R.string.seri___walkthrough_third_title), AppHelper.getString(R.string.application_name)));

            if (getArguments() != null) {
                sectionNumber = getArguments().getInt("section_number");
            }

            // A section number outside 0 to 2 matches no case and leaves the visibility the layout
            // file sets.
            switch (sectionNumber) {
                case 0:
                    layoutOne.setVisibility(View.VISIBLE);
                    layoutTwo.setVisibility(View.GONE);
                    layoutThree.setVisibility(View.GONE);
                    break;
                case 1:
                    layoutOne.setVisibility(View.GONE);
                    layoutTwo.setVisibility(View.VISIBLE);
                    layoutThree.setVisibility(View.GONE);
                    break;
                case 2:
                    layoutOne.setVisibility(View.GONE);
                    layoutTwo.setVisibility(View.GONE);
                    layoutThree.setVisibility(View.VISIBLE);
                    break;
            }

            return rootView;
        }
    }

    /**
     * getCount() returns 3, which must match the three indicator dots and the three layout sections.
     * getItem(position) builds a new fragment for that position.
     */
    public class WalkthroughPagerAdapter extends FragmentPagerAdapter {
        public WalkthroughPagerAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a fragment only when its fragment manager holds none
            // for the position. The position becomes the section number in the fragment's
            // arguments, which are kept when the fragment is recreated.
            return WalkthroughActivity.PageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
