package com.melrelia.core.model;

import java.util.ArrayList;

/**
 * One date of the calendar page with its events. dcal is "yyyy/MM/dd".
 */
public class ItemCalendar implements Comparable<ItemCalendar> {
    public String dcal;     // date "yyyy/MM/dd"
    public String xcal;     // date as text
    public String wcal;     // weekday
    private ArrayList<ItemCalendarEvent> events = new ArrayList<>();

    public void setEvents(ArrayList<ItemCalendarEvent> events) { this.events = events; }
    public ArrayList<ItemCalendarEvent> getEvents() { return events; }

    @Override
    public int compareTo(ItemCalendar other) {
        return dcal.compareTo(other.dcal);
    }
}
