/*
 * Fills an item_fee_detail row from one fee head map, using its "cat_name" and "total_fee" keys;
 * RowAdaptor does the inflating and recycling.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.torrovo.schoolbox.R;

/**
 * This Adaptor class binds the fee heads of one instalment with their amounts
 */
public class FeesAdapterDetail extends RowAdaptor<HashMap<String, String>> {

    public FeesAdapterDetail(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d, R.layout.item_fee_detail);
    }

    @Override
    protected void bind(View vi, HashMap<String, String> fee) {
        TextView catName = vi.findViewById(R.id.catName);
        TextView totalFee = vi.findViewById(R.id.totalFee);

        catName.setText(fee.get("cat_name"));
        // Uses the same "Rs. " prefix as FeesAdapter, so "800" shows as "Rs. 800".
        totalFee.setText("Rs. " + fee.get("total_fee"));
    }
}
