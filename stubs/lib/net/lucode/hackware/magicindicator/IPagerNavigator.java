/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; no registry here serves it):
 * only the members this app calls, written from its callers. It does the work plainly: one title
 * view per adapter entry in a row, the selected one coloured, a line under it, kept in step with
 * the ViewPager that ViewPagerHelper binds.
 */
package net.lucode.hackware.magicindicator;

public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
