/*
 * Binds the share entry list to grid cells inflated from item_share, one cell per ResolveInfoLink
 * in list order, with each item id equal to its position. Link entries show their stored name and
 * icon resource. App entries load their label and icon from the ResolveInfo through the package
 * manager on every bind.
 */
package com.renvenix.baselib.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.baselib.R;
import com.renvenix.baselib.bean.ResolveInfoLink;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    /**
     * Held by reference to the caller's list, so entries the caller adds appear once the grid
     * redraws.
     */
    ArrayList<ResolveInfoLink> mList = null;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Shared by all getView calls and reassigned in each, so it only refers to the cell currently
     * being bound.
     */
    private ViewHolder viewHolder = null;

    public ShareAdapter(ArrayList<ResolveInfoLink> mList, Context context) {
        this.mList = mList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        if (mList == null)
            return 0;
        return mList.size();
    }

    public Object getItem(int pos) {
        return mList.get(pos);
    }

    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup paramViewGroup) {
        // A recycled convertView already carries its holder in the tag, so the findViewById
        // lookups run only for newly inflated cells.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_share, null);
            viewHolder.name = convertView.findViewById(R.id.tv_share);
            viewHolder.iview = convertView.findViewById(R.id.im_icon);
            // 将ViewHolder对象与convertView视图进行绑定，便于下一次复用convertView
            convertView.setTag(viewHolder);
        } else {
            // 取出ViewHolder对象
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mList.get(pos).isLink()) {
            viewHolder.name.setText(mList.get(pos).getName());
            viewHolder.iview.setImageResource(mList.get(pos).getIcon());
        } else {
            viewHolder.name.setText(mList.get(pos).getResolveInfo()
                    .loadLabel(mContext.getPackageManager()));
            // The loaded drawable is kept in the holder, replacing the one from any earlier row
            // when the cell is reused.
            viewHolder.mDrawable = mList.get(pos).getResolveInfo()
                    .loadIcon(mContext.getPackageManager());
            viewHolder.iview.setImageDrawable(viewHolder.mDrawable);

        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        Drawable mDrawable;
        ImageView iview;
    }
}
