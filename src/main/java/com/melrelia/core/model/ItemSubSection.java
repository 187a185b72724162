package com.melrelia.core.model;

/**
 * An entry of the menu: a subsection of a section, or a row of the Actual and Top pages.
 */
public class ItemSubSection {
    public int msec;
    public int mkey;
    public String nkey;     // name
    public String ckey;
    public String dkey;     // date as text, "" when undated
    public String rkey;
    public String ikey;     // picture key
}
