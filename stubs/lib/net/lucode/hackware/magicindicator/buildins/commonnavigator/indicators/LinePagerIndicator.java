/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator; no registry here serves it):
 * only the members this app calls, written from its callers. It does the work plainly: one title
 * view per adapter entry in a row, the selected one coloured, a line under it, kept in step with
 * the ViewPager that ViewPagerHelper binds.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * A line at the bottom, under the selected title: MODE_EXACTLY gives it lineWidth, centred under
 * the title; MODE_MATCH_EDGE the title's width.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    /**
     * The library also has MODE_WRAP_CONTENT (1), which sizes the line to the title's text; this
     * stub lacks it, and any mode other than MODE_EXACTLY acts as MODE_MATCH_EDGE.
     */
    public static final int MODE_EXACTLY = 2;

    private int mMode = MODE_MATCH_EDGE;
    private float mLineHeight;
    private float mLineWidth;
    private float mRoundRadius;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mLineRect = new RectF();

    public LinePagerIndicator(Context context) {
        super(context);
        mLineHeight = 3 * context.getResources().getDisplayMetrics().density;
        mLineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() { return mMode; }

    public void setMode(int mode) { mMode = mode; }

    public float getLineHeight() { return mLineHeight; }

    public void setLineHeight(float lineHeight) { mLineHeight = lineHeight; }

    public float getLineWidth() { return mLineWidth; }

    public void setLineWidth(float lineWidth) { mLineWidth = lineWidth; }

    public float getRoundRadius() { return mRoundRadius; }

    public void setRoundRadius(float roundRadius) { mRoundRadius = roundRadius; }

    public Interpolator getStartInterpolator() { return mStartInterpolator; }

    public void setStartInterpolator(Interpolator interpolator) { mStartInterpolator = interpolator; }

    public Interpolator getEndInterpolator() { return mEndInterpolator; }

    public void setEndInterpolator(Interpolator interpolator) { mEndInterpolator = interpolator; }

    public void setColors(Integer... colors) {
        // Only the first colour is used, while the library's LinePagerIndicator blends between the
        // colours of the current and next page as the pager scrolls.
        mPaint.setColor(colors[0]);
    }

    @Override
    public void onPageScrolled(List<View> titles, int position, float positionOffset) {
        if (titles.isEmpty()) return;
        View current = titles.get(Math.min(position, titles.size() - 1));
        View next = titles.get(Math.min(position + 1, titles.size() - 1));
        float currentLeft = left(current), currentRight = right(current);
        float nextLeft = left(next), nextRight = right(next);
        float height = getHeight() > 0 ? getHeight() : mLineHeight;
        mLineRect.left = currentLeft + (nextLeft - currentLeft) * mStartInterpolator.getInterpolation(positionOffset);
        mLineRect.right = currentRight + (nextRight - currentRight) * mEndInterpolator.getInterpolation(positionOffset);
        mLineRect.top = height - mLineHeight;
        mLineRect.bottom = height;
        invalidate();
    }

    private float left(View title) {
        return mMode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() - mLineWidth) / 2 : title.getLeft();
    }

    private float right(View title) {
        return mMode == MODE_EXACTLY ? title.getLeft() + (title.getWidth() + mLineWidth) / 2 : title.getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
    }
}
