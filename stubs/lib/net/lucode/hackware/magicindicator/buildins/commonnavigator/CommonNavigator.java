/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; no registry here serves it):
 * only the members this app calls, written from its callers. It does the work plainly: one title
 * view per adapter entry in a row, the selected one coloured, a line under it, kept in step with
 * the ViewPager that ViewPagerHelper binds.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout implements IPagerNavigator {
    private CommonNavigatorAdapter mAdapter;
    private final LinearLayout mTitleContainer;
    private IPagerIndicator mIndicator;
    private final List<View> mTitles = new ArrayList<>();
    /**
     * Stored but never read here: the library's CommonNavigator scrolls its title strip so the
     * selected title sits at this fraction of the width, while this stub puts the titles in a
     * plain row that never scrolls.
     */
    private float mScrollPivotX = 0.5f;
    private boolean mAdjustMode;
    private boolean mSkimOver;

    public CommonNavigator(Context context) {
        super(context);
        mTitleContainer = new LinearLayout(context);
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
    }

    public float getScrollPivotX() {
        return mScrollPivotX;
    }

    public void setScrollPivotX(float scrollPivotX) {
        mScrollPivotX = scrollPivotX;
    }

    public boolean isAdjustMode() {
        return mAdjustMode;
    }

    /**
     * True: the titles share the width equally; false: each takes its own width.
     */
    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
    }

    public boolean isSkimOver() {
        return mSkimOver;
    }

    public void setSkimOver(boolean skimOver) {
        mSkimOver = skimOver;
    }

    public IPagerTitleView getPagerTitleView(int index) {
        return (IPagerTitleView) mTitles.get(index);
    }

    @Override
    public void onAttachToMagicIndicator() {
        removeAllViews();
        mTitleContainer.removeAllViews();
        mTitles.clear();
        addView(mTitleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (mAdapter == null) return;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View title = (View) mAdapter.getTitleView(getContext(), i);
            LinearLayout.LayoutParams params = mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            mTitleContainer.addView(title, params);
            mTitles.add(title);
        }
        mIndicator = mAdapter.getIndicator(getContext());
        if (mIndicator instanceof View) {
            addView((View) mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        onPageSelected(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mTitles.isEmpty()) return;
        if (positionOffset > 0 && position + 1 < mTitles.size()) {
            // Always passes leftToRight as true and only reports a move towards the next page,
            // whereas the library works out the scroll direction itself.
            getPagerTitleView(position).onLeave(position, mTitles.size(), positionOffset, true);
            getPagerTitleView(position + 1).onEnter(position + 1, mTitles.size(), positionOffset, true);
        }
        if (mIndicator != null) mIndicator.onPageScrolled(mTitles, position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        if (position < 0 || position >= mTitles.size()) return;
        for (int i = 0; i < mTitles.size(); i++) {
            if (i == position) {
                getPagerTitleView(i).onSelected(i, mTitles.size());
            } else {
                getPagerTitleView(i).onDeselected(i, mTitles.size());
            }
        }
        if (mIndicator != null) mIndicator.onPageScrolled(mTitles, position, 0f);
    }
}
