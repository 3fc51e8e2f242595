/*
 * Plain data holder for one navigation drawer row: icon resource id, label, enabled flag and tag.
 * The three-argument constructor leaves the tag null.
 */
package com.branerix.android.eam.transit.custom;

public class NavDrawerItem {
    public String text;
    public int icon;
    public String tag;
    public Boolean enabled;

    public NavDrawerItem(int icon, String text, Boolean enabled, String tag) {
        this.icon = icon;
        this.text = text;
        this.enabled = enabled;
        this.tag = tag;
    }

    public NavDrawerItem(int icon, String text, Boolean enabled) {
        this(icon, text, enabled, null);
    }
}
