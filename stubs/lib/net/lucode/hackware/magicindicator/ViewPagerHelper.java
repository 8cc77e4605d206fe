/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; no registry here serves it):
 * only the members this app calls, written from its callers. It does the work plainly: one title
 * view per adapter entry in a row, the selected one coloured, a line under it, kept in step with
 * the ViewPager that ViewPagerHelper binds.
 */
package net.lucode.hackware.magicindicator;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerHelper {
    public static void bind(final MagicIndicator indicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicator.onPageSelected(position);
            }
        });
        indicator.onPageSelected(viewPager.getCurrentItem());
    }
}
