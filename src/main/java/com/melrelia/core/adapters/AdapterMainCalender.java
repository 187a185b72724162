package com.melrelia.core.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelia.core.model.ItemCalendar;
import com.melrelia.core.model.ItemCalendarEvent;
import com.melrelia.humor.R;

import java.util.ArrayList;

/**
 * A row per date of the calendar with its events; today's row stands out.
 */
public class AdapterMainCalender extends ArrayAdapter<ItemCalendar> {
    private final int resource;
    private final String currentDate;

    public AdapterMainCalender(Activity activity, int resource, ArrayList<ItemCalendar> dates, String url, int position, String currentDate) {
        super(activity, resource, dates);
        this.resource = resource;
        this.currentDate = currentDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCalendar item = getItem(position);
        View v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        ((TextView) v.findViewById(R.id.cal_date)).setText(item.xcal);
        ((TextView) v.findViewById(R.id.cal_week)).setText(item.wcal);
        if (item.dcal.equals(currentDate)) {
            v.setBackgroundResource(R.color.cal_today);
        }
        LinearLayout events = v.findViewById(R.id.cal_events);
        for (ItemCalendarEvent event : item.getEvents()) {
            String picture = event.uevn == null ? null : event.uevn.toString();
            events.addView(AdapterMainActual.makeRow(getContext(), R.layout.frag_act_lst, events, event.nevn, "", picture));
        }
        return v;
    }
}
