/*
 * Mutable holder that pairs a display name and an int icon with an Android ResolveInfo, a link
 * flag and a share Intent. There is no logic here. Every field stays null, 0 or false until a
 * setter runs. The flag's accessors are isLink() and setLink(), which write the isLink field.
 */
package com.renvenix.baselib.bean;

import android.content.Intent;
import android.content.pm.ResolveInfo;

public class ResolveInfoLink {
    private String name;
    private int icon;
    private ResolveInfo resolveInfo;
    private boolean isLink;
    private Intent shareIntent;

    public ResolveInfoLink(){};

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public void setResolveInfo(ResolveInfo resolveInfo) {
        this.resolveInfo = resolveInfo;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean link) {
        isLink = link;
    }

    public Intent getShareIntent() {
        return shareIntent;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }
}
