/*
 * Plain holder of four strings for one album entry, filled by AlbumParser.
 */
package com.lanbezo.yunfu.model;

public class AlbumItem {

    public String title;
    public String imageUrl;
    public String id;
    public String link;
}
