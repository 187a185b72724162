package com.melrelia.core.model;

/**
 * An app of the footer card: its name, store address, icon key and text colour.
 */
public class ItemApps {
    public String name;
    public String play;
    public String icon;
    public String color;
}
