/*
 * Plain field holder for a title, subtitle, link, icon link and description.
 */
package com.galratra.android.bean;

public class TextBundle {
    public String title;
    public String subtitle;
    public String url;
    public String iconUrl;
    public String description;
}
