package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.torrovo.schoolbox.R;

/**
 * This Adaptor class binds the fee heads of one instalment with their amounts
 */
public class FeesAdapterDetail extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public FeesAdapterDetail(Activity a, ArrayList<HashMap<String, String>> d) {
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
            vi = inflater.inflate(R.layout.item_fee_detail, null);

        TextView catName = vi.findViewById(R.id.catName);
        TextView totalFee = vi.findViewById(R.id.totalFee);

        HashMap<String, String> fee = data.get(position);
        catName.setText(fee.get("cat_name"));
        totalFee.setText("Rs. " + fee.get("total_fee"));
        return vi;
    }
}
