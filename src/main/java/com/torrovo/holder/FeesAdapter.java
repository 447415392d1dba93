package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.torrovo.schoolbox.R;

/**
 * This Adaptor class binds the fee instalments of a student: period, due date, amount and
 * whether it is paid
 */
public class FeesAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public FeesAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_fees, null);

        TextView period = vi.findViewById(R.id.period);
        TextView dueDate = vi.findViewById(R.id.dueDate);
        TextView total = vi.findViewById(R.id.total);
        TextView status = vi.findViewById(R.id.status);

        HashMap<String, String> fee = data.get(position);
        period.setText(fee.get("period"));
        dueDate.setText(fee.get("due_date"));
        total.setText("Rs. " + fee.get("total"));
        if (fee.get("status").equals("1")) {
            status.setText("Paid");
            status.setTextColor(Color.parseColor("#098509"));
        } else {
            status.setText("Pending");
            status.setTextColor(Color.parseColor("#f58220"));
        }
        return vi;
    }
}
