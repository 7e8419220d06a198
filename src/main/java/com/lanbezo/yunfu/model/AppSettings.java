/*
 * Plain holder of four public string fields with no behaviour; every field stays null until
 * assigned.
 */
package com.lanbezo.yunfu.model;

public class AppSettings {

    public String hasMore;
    public String position;
    public String type;
    public String name;
}
