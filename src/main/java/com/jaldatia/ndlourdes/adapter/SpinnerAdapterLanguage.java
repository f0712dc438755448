package com.jaldatia.ndlourdes.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldatia.ndlourdes.R;

/**
 * Rows of the language spinner: the flag and the language's name. The items are the names, so the
 * selected item reads back as a String.
 */
public class SpinnerAdapterLanguage extends ArrayAdapter<String> {
    private final Integer[] flags;

    public SpinnerAdapterLanguage(Context context, Integer[] flags, String[] labels) {
        super(context, R.layout.spinner_language_row, labels);
        this.flags = flags;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.spinner_language_row, parent, false);
        ((ImageView) row.findViewById(R.id.flagLanguage)).setImageResource(flags[position]);
        ((TextView) row.findViewById(R.id.labelLanguage)).setText(getItem(position));
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
