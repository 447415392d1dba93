/*
 * Shows a list in which every outer row holds its own inner ListView of strings. data holds one
 * string list per outer row. getView points the shared list field at that row's entry and then
 * builds a RowAdapter, which copies the reference into its own final field during construction.
 * Inner rows are styled by index: the first gets a teal background with white text, and the second
 * is bold.
 */
package com.torrovo.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adapter class binds list view inside listview
 */
public class Adapter extends BaseAdapter {
    @Nullable
    private static LayoutInflater inflater = null;
    private Activity activity;

    private ArrayList<ArrayList<String>> data;
    /**
     * getView points it at the current row's list; the RowAdapter it then makes keeps that list.
     */
    ArrayList<String> list;

    private class RowAdapter extends BaseAdapter {
        /**
         * Field initializers run during construction, so this copies whatever Adapter.this.list
         * points at when new RowAdapter() is evaluated. Later reassignments of the outer field do
         * not affect it.
         */
        private final ArrayList<String> list = Adapter.this.list;

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            @SuppressLint({"ViewHolder", "InflateParams"}) View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.root_back, null);
            TextView title = retval.findViewById(R.id.mmmmmm);

            if (position == 0) {
                retval.setBackgroundColor(Color.parseColor("#4cb6c1"));
                title.setTextColor(Color.WHITE);

            }
            if (position == 1) {
                title.setTypeface(null, Typeface.BOLD);
            }

            // Concatenating with an empty string turns a null entry into the text "null" instead
            // of throwing.
            title.setText("" + list.get(position));

            return retval;
        }
    }

    public Adapter(Activity a, ArrayList<ArrayList<String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = new ArrayList<>();

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the row's string list.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "ViewHolder"})
    public @Nullable
    View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.viewitem, null);


        ListView listView = vi.findViewById(R.id.listViewVertical);
        // This must stay before setAdapter below; swapping the two would make the new RowAdapter
        // capture the previous row's list.
        list = data.get(position);

        listView.setAdapter(new RowAdapter());

        return vi;
    }

}
