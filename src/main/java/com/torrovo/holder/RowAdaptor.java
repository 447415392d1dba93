package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * This Adaptor class is the base of the one-layout lists: it holds the rows, inflates the row
 * layout when there is no recycled view and leaves the binding of a row to bind
 */
public abstract class RowAdaptor<T> extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<T> list;
    private int layout;

    protected RowAdaptor(Activity a, ArrayList<T> list, int layout) {
        this.list = list;
        this.layout = layout;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /** Fills the row vi with item; a recycled row keeps what bind does not set. */
    protected abstract void bind(View vi, T item);

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(layout, null);

        bind(vi, list.get(position));
        return vi;
    }
}
