package com.melrelia.core.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melrelia.core.activities.MainMenu2;
import com.melrelia.core.model.ItemApps;
import com.melrelia.core.model.ItemSection;
import com.melrelia.core.model.ItemSubSection;
import com.melrelia.humor.R;

import java.util.ArrayList;

/**
 * A card per section, with its subsections shown while it is open, and a last card listing the
 * apps when there are any.
 */
public class AdapterMainSectionCards extends ArrayAdapter<ItemSection> {
    private final Activity mActivity;
    private final int resource;
    private final ArrayList<ItemApps> apps;
    private final String url_dmenu;
    private boolean newsOnly = false;

    public AdapterMainSectionCards(Activity activity, int resource, ArrayList<ItemSection> sections, ArrayList<ItemApps> apps, String url) {
        super(activity, resource, sections);
        this.mActivity = activity;
        this.resource = resource;
        this.apps = apps;
        this.url_dmenu = url;
    }

    public void setNewsOnly(boolean newsOnly) {
        this.newsOnly = newsOnly;
    }

    @Override
    public int getCount() {
        return super.getCount() + (apps.isEmpty() ? 0 : 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = LayoutInflater.from(mActivity).inflate(resource, parent, false);
        TextView name = v.findViewById(R.id.sec_name);
        SimpleDraweeView image = v.findViewById(R.id.sec_image);
        ImageView indicator = v.findViewById(R.id.groupIndicator);
        LinearLayout rows = v.findViewById(R.id.card_subsections);

        if (position == super.getCount()) {
            // The apps card: its list loses the card_subsections id, so a tap on the card toggles nothing
            rows.setId(View.NO_ID);
            name.setText(R.string.apps_title);
            image.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
            for (final ItemApps app : apps) {
                View row = AdapterMainActual.makeRow(mActivity, R.layout.frag_act_lst, rows, app.name, "", url_dmenu + app.icon);
                ((TextView) row.findViewById(R.id.act_name)).setTextColor(Color.parseColor(app.color));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.play)));
                    }
                });
                rows.addView(row);
            }
            return v;
        }

        ItemSection section = getItem(position);
        name.setText(section.nsec);
        image.setImageURI(url_dmenu + section.isec);
        indicator.setRotation(section.vsec ? 180 : 0);
        rows.setVisibility(section.vsec ? View.VISIBLE : View.GONE);
        for (final ItemSubSection sub : section.getSubSections()) {
            View row = AdapterMainActual.makeRow(mActivity, R.layout.frag_act_lst, rows, sub.nkey, sub.dkey, null);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mActivity instanceof MainMenu2) {
                        ((MainMenu2) mActivity).startGridView(sub.mkey, sub.nkey, newsOnly);
                    }
                }
            });
            rows.addView(row);
        }
        return v;
    }
}
