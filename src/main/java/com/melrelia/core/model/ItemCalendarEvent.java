package com.melrelia.core.model;

import android.net.Uri;

/**
 * One calendar event: a dated menu entry (tevn 1) or a friend's birthday (tevn 0).
 * devn is "yyyy/MM/dd", so events sort by date as plain strings.
 */
public class ItemCalendarEvent implements Comparable<ItemCalendarEvent> {
    public int tevn;
    public String devn;     // date "yyyy/MM/dd"
    public String xevn;     // date as text
    public String wevn;     // weekday
    public String nevn;     // name
    public String ievn;     // picture key
    public Uri uevn;        // picture
    public int mkey;

    public String getDate() { return devn; }

    @Override
    public int compareTo(ItemCalendarEvent other) {
        return devn.compareTo(other.devn);
    }
}
