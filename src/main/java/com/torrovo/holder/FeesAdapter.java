/*
 * Fills an item_fees row from one instalment map, reading its "period", "due_date", "total" and
 * "status" keys; RowAdaptor handles row creation and recycling.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.torrovo.schoolbox.R;

/**
 * This Adaptor class binds the fee instalments of a student: period, due date, amount and
 * whether it is paid
 */
public class FeesAdapter extends RowAdaptor<HashMap<String, String>> {

    public FeesAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        super(a, d, R.layout.item_fees);
    }

    @Override
    protected void bind(View vi, HashMap<String, String> fee) {
        TextView period = vi.findViewById(R.id.period);
        TextView dueDate = vi.findViewById(R.id.dueDate);
        TextView total = vi.findViewById(R.id.total);
        TextView status = vi.findViewById(R.id.status);

        period.setText(fee.get("period"));
        dueDate.setText(fee.get("due_date"));
        // The amount is shown as stored, behind a "Rs. " prefix, so "1500" becomes "Rs. 1500".
        total.setText("Rs. " + fee.get("total"));
        // Only "1" counts as paid; any other value shows Pending. Both branches set text and
        // colour, so a recycled row never keeps the previous state.
        if (fee.get("status").equals("1")) {
            status.setText("Paid");
            status.setTextColor(Color.parseColor("#098509"));
        } else {
            status.setText("Pending");
            status.setTextColor(Color.parseColor("#f58220"));
        }
    }
}
