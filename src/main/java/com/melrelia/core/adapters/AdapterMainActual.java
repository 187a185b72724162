package com.melrelia.core.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melrelia.core.model.ItemSubSection;
import com.melrelia.humor.R;

import java.util.ArrayList;

/**
 * The rows of the Actual and Top pages: name, date and picture of each entry.
 */
public class AdapterMainActual extends ArrayAdapter<ItemSubSection> {
    private final int resource;
    private final String url_dmenu;

    public AdapterMainActual(Activity activity, int resource, ArrayList<ItemSubSection> items, String url, String type) {
        super(activity, resource, items);
        this.resource = resource;
        this.url_dmenu = url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemSubSection item = getItem(position);
        return makeRow(getContext(), resource, parent, item.nkey, item.dkey, url_dmenu + item.ikey);
    }

    /**
     * A row of the frag_act_lst kind; with no picture its image is hidden. The other lists of the
     * menu use it for their entries too.
     */
    static View makeRow(Context context, int resource, ViewGroup parent, String name, String date, String picture) {
        View row = LayoutInflater.from(context).inflate(resource, parent, false);
        ((TextView) row.findViewById(R.id.act_name)).setText(name);
        ((TextView) row.findViewById(R.id.act_date)).setText(date);
        SimpleDraweeView image = row.findViewById(R.id.act_image);
        if (picture == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageURI(picture);
        }
        return row;
    }
}
