/*
 * Fills an item_view_leave_applyleave row from one LeaveModel: the applicant, the from and to
 * dates, an applied date built from two fields, and a status label whose text and colour depend on
 * the status code.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.torrovo.modal.LeaveModel;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the leaves applied by others, for those who approve them:
 * applicant, applied day and month, from and to dates and status, coloured as in ApplyLeaveAdaptor
 */
public class ViewLeaveAdaptor extends RowAdaptor<LeaveModel> {

    public ViewLeaveAdaptor(Activity a, ArrayList<LeaveModel> list) {
        super(a, list, R.layout.item_view_leave_applyleave);
    }

    @Override
    protected void bind(View vi, LeaveModel leaveModel) {
        TextView toDate = vi.findViewById(R.id.toDate);
        TextView AppliedDate = vi.findViewById(R.id.AppliedDate);
        TextView appliedBy = vi.findViewById(R.id.appliedBy);
        TextView leaveStatus = vi.findViewById(R.id.leaveStatus);
        TextView fromDate = vi.findViewById(R.id.fromDate);

        toDate.setText(leaveModel.getToDate());
        appliedBy.setText(leaveModel.getAppliedBy());
        fromDate.setText(leaveModel.getFromDate());
        // The applied date is Date_day and Month_year joined with one space.
        AppliedDate.setText(leaveModel.getDate_day() + " " + leaveModel.getMonth_year());

        // Codes: "1" is Requested in orange, "2" is Approved in green and "4" is Cancelled in red;
        // any other code falls to Rejected. Each branch sets both text and colour, so a recycled
        // row keeps neither from its last leave.
        if (leaveModel.getStatus().equals("1")) {
            leaveStatus.setText(R.string.Requested);
            leaveStatus.setTextColor(Color.parseColor("#f58220"));
        } else if (leaveModel.getStatus().equals("2")) {
            leaveStatus.setText(R.string.Approved);
            leaveStatus.setTextColor(Color.parseColor("#098509"));
        } else if (leaveModel.getStatus().equals("4")) {
            leaveStatus.setText(R.string.Cancelled);
            leaveStatus.setTextColor(Color.parseColor("#ff0000"));
        } else {
            leaveStatus.setText(R.string.Rejected);
            leaveStatus.setTextColor(Color.RED);
        }
    }
}
