/*
 * Plain data record for one news entry, filled by the news sources and read by ItemListScreen when
 * it builds rows and loads images.
 */
package mojo.social;

import mojo.Sprite;

public final class Item {
    public long timestamp;
    public String title;
    public String subtitle;
    public String description;
    public String url;
    public Sprite image;
    public int sortOrder;
    public boolean seen;
}
