/*
 * Shows applied leaves with their dates, applicant and a coloured status, and filters them by
 * text. list and memberData both refer to the caller's ArrayList, while arraylist is a copy taken
 * in the constructor. filter clears list and refills it from that copy, so the caller's list
 * changes too. Entries added to the caller's list after construction are gone after the next
 * filter call.
 */
package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrovo.modal.LeaveModel;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This Adaptor class binds list of all Leaves Applied by Student with specific status
 * Green : Approve
 * Red : Cancel/ Reject
 * Orange : Pending
 */

public class ApplyLeaveAdaptor extends BaseAdapter {
    @Nullable
    private static LayoutInflater inflater = null;
    private Activity activity;
    private ArrayList<LeaveModel> list;
    private ArrayList<LeaveModel> arraylist;
    public List<LeaveModel> memberData;

    public ApplyLeaveAdaptor(Activity a, ArrayList<LeaveModel> list) {
        activity = a;
        this.list = list;
        this.memberData = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Snapshot of the starting entries. filter never writes to it, so each query starts from
        // the full original set.
        this.arraylist = new ArrayList<>();
        this.arraylist.addAll(list);
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public @Nullable
    View getView(int position, @Nullable View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_view_leave_applyleave, null);

        TextView toDate = vi.findViewById(R.id.toDate);
        TextView AppliedDate = vi.findViewById(R.id.AppliedDate);
        TextView appliedBy = vi.findViewById(R.id.appliedBy);
        TextView leaveStatus = vi.findViewById(R.id.leaveStatus);
        TextView fromDate = vi.findViewById(R.id.fromDate);

        LeaveModel leaveModel = list.get(position);

        toDate.setText(leaveModel.getToDate());
        appliedBy.setText(leaveModel.getAppliedBy());
        fromDate.setText(leaveModel.getFromDate());
        AppliedDate.setText(leaveModel.getAppliedDate());

        // Status codes map to text and colour: "1" is Requested in orange, "2" is Approved in
        // green, and "4" is Cancelled in red. Any other code, "3" included, is shown as Rejected
        // in red.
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
        notifyDataSetChanged();

        return vi;
    }

    public void filter(String charText) {
        // Matching is case-insensitive: both the query and the fields are lowercased with the
        // default locale.
        charText = charText.toLowerCase();
        list.clear();
        if (charText.length() == 0) {
            list.addAll(arraylist);
        } else {
            for (LeaveModel sp : arraylist) {
                // A row matches if either field contains the query. Status holds codes, so typing
                // "2" keeps every approved leave plus any whose applicant text contains a 2.
                if (sp.getAppliedBy().toLowerCase().contains(charText) || sp.getStatus().toLowerCase().contains(charText)) {
                    list.add(sp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
