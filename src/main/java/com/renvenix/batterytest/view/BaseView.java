/*
 * Builds one home-page item, an icon above a title inside an inflated layout, through chained
 * setters. Before a build method runs, icon, title, weight and margin are staged in a
 * BaseViewResources holder and the click listener in a field. build, buildVertical,
 * buildNotResetWeight or builder then push all of them onto the views and set isBuild. After that,
 * the same setters apply changes to the views at once through the reset methods. Only the context
 * constructor inflates the views and creates the holder that the setters and build methods depend
 * on.
 */
package com.renvenix.batterytest.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenix.batterytest.R;

public class BaseView {

    /**
     * Once true, every staged setter applies its value instead of storing it, and build and
     * buildVertical just return the root.
     */
    protected boolean isBuild = false;

    protected  LinearLayout rootView;
    private ImageView icon;
    private TextView text;
    private boolean isNew = false;
    /**
     * Stored for callers only; nothing in this class reads intervalHeight or intervalColor.
     */
    public int intervalHeight;
    public int intervalColor;

    private View.OnClickListener onClickListener;
    Context context;

    protected BaseViewResources baseViewResources;

    public BaseView() {
    }

    /**
     * The context is stored before BaseViewResources is created because that holder's field
     * initializer reads resources through it.
     */
    public BaseView(Context context, boolean... isNews) {
        this.context = context;
        this.rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_page_item, null);
        this.text = rootView.findViewById(R.id.text);
        text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        this.icon = rootView.findViewById(R.id.icon);
        this.baseViewResources = new BaseViewResources();
        // Any flag passed clears the container background
        if (isNews!=null && isNews.length>0) {
            rootView.findViewById(R.id.container).setBackgroundResource(0);
        }
    }

    /**
     * Sets the root background and hides all of its children.
     */
    public void setRootView(int backgroundRes) {
        if (rootView!=null) {
            rootView.setBackgroundResource(backgroundRes);
            for (int i = 0; i < rootView.getChildCount(); i++) {
                rootView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    public BaseView id(int id){
        rootView.setId(id);
        return this;
    }

    public BaseView icon(int iconId) {
        if (isBuild) {
            resetIcon(iconId);
        } else {
            this.baseViewResources.icon = iconId;
        }
        return this;
    }

    /**
     * Horizontal form: resetWeight uses zero width so the weight shares the parent's width, with
     * margins on left and right only.
     */
    public BaseView weight(float weight, int margin) {
        if (isBuild) {
            resetWeight(weight,margin);
        } else {
            this.baseViewResources.weight = weight;
            this.baseViewResources.margin = margin;
        }
        return this;
    }

    /**
     * Vertical form: resetWeightVertical fills the parent in both directions and puts the margin
     * on all four sides.
     */
    public BaseView weightVertical(float weight, int margin) {
        if (isBuild) {
            resetWeightVertical(weight,margin);
        } else {
            this.baseViewResources.weight = weight;
            this.baseViewResources.margin = margin;
        }
        return this;
    }

    /**
     * Not staged; styles the title view immediately whether or not a build has run.
     */
    public BaseView titleTextStyle(int gravity, Typeface typeface, int textSize,int textColor) {
        resetTitleTextStyle(gravity, typeface, textSize,textColor);
        return this;
    }


    /**
     * Resolves the string resource through the stored context, so the context constructor must
     * have been used.
     */
    public BaseView title(int titleId){
        return this.title(context.getString(titleId));
    }

    public BaseView title(String title) {
        if (isBuild) {
            resetTitle(title);
        } else {
            this.baseViewResources.title = title;
        }

        return this;
    }

    public BaseView listener(View.OnClickListener onClickListener) {
        if (isBuild) {
            resetClickListener(onClickListener);
        } else {
            this.onClickListener = onClickListener;
        }

        return this;
    }



    public TextView getTitle() {
        return this.text;
    }

    /**
     * Applies the staged icon, title, vertical layout and listener once; later calls return the
     * same root without reapplying anything.
     */
    public View buildVertical() {
        if (isBuild) {
            return rootView;
        }
        resetIcon(baseViewResources.icon);
        resetTitle(baseViewResources.title);
        resetWeightVertical(baseViewResources.weight,baseViewResources.margin);
        resetClickListener(onClickListener);
        isBuild = true;
        return rootView;
    }

    /**
     * Same as buildVertical, but uses the horizontal weight layout.
     */
    public View build() {
        if (isBuild) {
            return rootView;
        }
        resetIcon(baseViewResources.icon);
        resetTitle(baseViewResources.title);
        resetWeight(baseViewResources.weight,baseViewResources.margin);
        resetClickListener(onClickListener);
        isBuild = true;
        return rootView;
    }


    /**
     * Applies staged values only on the first call, but sets 5-pixel side padding on the root on
     * every call.
     */
    public View buildNotResetWeight() {
        if (!isBuild) {
            resetIcon(baseViewResources.icon);
            resetTitle(baseViewResources.title);
            resetWeight(baseViewResources.weight,baseViewResources.margin);
            resetClickListener(onClickListener);
            isBuild = true;
        }
        rootView.setPadding(5,0,5,0);
        return rootView;
    }

    /**
     * Unlike the build methods, this reapplies all staged values on every call and returns the
     * builder for further chaining instead of the view.
     */
    public BaseView builder() {
        resetIcon(baseViewResources.icon);
        resetTitle(baseViewResources.title);
        resetWeight(baseViewResources.weight,baseViewResources.margin);
        resetClickListener(onClickListener);
        isBuild = true;
        return this;
    }

    public void resetIcon(int iconId) {
        icon.setImageResource(iconId);
    }
    public void resetBg(int resId) {
        if (rootView!=null) {
            rootView.setBackgroundResource(resId);
        }
    }

    /**
     * Tints the icon a fixed dark gray; setColorFilter does nothing when no icon view exists.
     */
    public void setDefaultColorFilter(){
        setColorFilter(Color.parseColor("#3a3b3d"));
    }

    public void setColorFilter(int colorId){
        if (icon!=null) {
            icon.setColorFilter(colorId);
        }
    }

    /**
     * Inner rather than static because the iconMarginTop initializer uses the outer instance's
     * context.
     */
    public class BaseViewResources {
        public int icon;
        public int iconMarginTop =  (int) context.getResources().getDimension(R.dimen.dp_10);
        public String title;
        public float weight = 1.0f;
        public int margin;
    }


    /**
     * Also records the values in the holder, so a later builder call reapplies these rather than
     * older staged ones.
     */
    void resetWeight(float weight,int margin) {
        this.baseViewResources.weight = weight;
        this.baseViewResources.margin = margin;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        layoutParams.setMargins(margin, 0,margin, 0);
        rootView.setLayoutParams(layoutParams);
    }

    void resetWeightVertical(float weight,int margin) {
        this.baseViewResources.weight = weight;
        this.baseViewResources.margin = margin;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        layoutParams.setMargins(margin, margin,margin, margin);
        rootView.setLayoutParams(layoutParams);
    }

    void resetTitleTextStyle(int gravity,  Typeface typeface,int textSize,int textColor) {
        if (isNew) {
            text.setPadding((int)context.getResources().getDimension(R.dimen.dp_10),0,0,0);
        } else {
            text.setPadding(0,0,0,0);
        }
        text.setGravity(gravity);
        text.setTypeface(typeface);
        // A size of zero keeps the current text size.
        if (textSize!=0){
            text.setTextSize(textSize);
        }
    }

    void resetIconMarginTop(int iconMarginTop) {
        // Replaces the icon's layout params with wrap-content size, centering in its
        // RelativeLayout parent and a top margin.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, iconMarginTop, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(layoutParams);
    }

    public BaseView resetIconMarginTopHorizontal(int iconMarginTop) {
        resetIconMarginTop(iconMarginTop);
        return this;
    }

    public BaseView resetIconMarginTopVertical(int iconMarginTop) {
        resetIconMarginTop(iconMarginTop);
        return this;
    }

    /**
     * Default top margins are dp_20 for the horizontal form and dp_10 for the vertical form; the
     * explicit-value variants behave the same.
     */
    public BaseView resetIconMarginTopHorizontal() {
        resetIconMarginTop((int) context.getResources().getDimension(R.dimen.dp_20));
        return this;
    }

    public BaseView resetIconMarginTopVertical() {
        resetIconMarginTop((int) context.getResources().getDimension(R.dimen.dp_10));
        return this;
    }

    /**
     * Shows the title, or hides it when empty.
     */
    public void resetTitle(String title) {
        // Uses INVISIBLE rather than GONE, so an empty or null title still keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(title)) {
            text.setVisibility(View.VISIBLE);
            text.setText(title);
        } else {
            text.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The listener goes on the whole root, so a tap anywhere in the item triggers it.
     */
    public void resetClickListener(View.OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    public BaseView intervalHeight(int intervalHeight) {
        this.intervalHeight = intervalHeight;
        return this;
    }

    public BaseView intervalColor(int intervalColor) {
        this.intervalColor = intervalColor;
        return this;
    }

    public BaseView resetTitleTextColor(int textColor) {

        text.setTextColor(textColor);
        return this;
    }

}
