package com.melrelia.core.model;

import java.util.ArrayList;

/**
 * A section of the menu with its subsections; vsec is true while its card is open.
 */
public class ItemSection {
    public int msec;
    public String nsec;     // name
    public String isec;     // picture key
    public boolean vsec;    // subsections shown
    private ArrayList<ItemSubSection> subSections = new ArrayList<>();

    public void setSubSections(ArrayList<ItemSubSection> subSections) { this.subSections = subSections; }
    public ArrayList<ItemSubSection> getSubSections() { return subSections; }
}
