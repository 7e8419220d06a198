/*
 * Mutable holder for an album's description and its item list; the list starts out empty.
 */
package com.lanbezo.yunfu.model;

import java.util.ArrayList;

public class AlbumInfo {

    public ArrayList<AlbumItem> items = new ArrayList<AlbumItem>();
    public String description;
}
