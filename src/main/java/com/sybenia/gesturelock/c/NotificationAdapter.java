/*
 * A list adapter over four parallel lists that share one index per notification. titles alone sets
 * the row count, so texts, largeIcons and icons must be at least as long or getView throws. The
 * lists are kept by reference without copying, so changes made to them appear after
 * notifyDataSetChanged.
 */
package com.sybenia.gesturelock.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenia.gesturelock.R;

import java.util.ArrayList;

/**
 * A row per notification: its icon, title and text, read from the lists StatusPanel fills.
 */
public class NotificationAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> titles;
    private final ArrayList<String> texts;
    private final ArrayList<Bitmap> largeIcons;
    private final ArrayList<Bitmap> icons;

    public NotificationAdapter(Context context, ArrayList<String> titles, ArrayList<String> texts, ArrayList<Bitmap> largeIcons, ArrayList<Bitmap> icons) {
        this.context = context;
        this.titles = titles;
        this.texts = texts;
        this.largeIcons = largeIcons;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        // The title is the only value exposed per row as its item.
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so a row's id changes when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view in it is set again below, so nothing from its
        // previous notification remains.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.dls_row_notification, parent, false);
        // Prefers the large icon and falls back to the small one when the large icon is null.
        Bitmap icon = largeIcons.get(position) != null ? largeIcons.get(position) : icons.get(position);
        ((ImageView) row.findViewById(R.id.notification_icon)).setImageBitmap(icon);
        ((TextView) row.findViewById(R.id.notification_title)).setText(titles.get(position));
        ((TextView) row.findViewById(R.id.notification_text)).setText(texts.get(position));
        return row;
    }
}
