package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrovo.modal.IssuedBookModal;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the issues of one scanned book: the borrower (held in Title), dates
 * and fine
 */
public class IssuedBookStudentAdaptor extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<IssuedBookModal> list;

    public IssuedBookStudentAdaptor(Activity a, ArrayList<IssuedBookModal> list) {
        this.list = list;
        inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.item_issued_book, null);

        IssuedBookModal issue = list.get(position);
        ((TextView) vi.findViewById(R.id.title)).setText(issue.getTitle());
        ((TextView) vi.findViewById(R.id.issueDate)).setText("Issued: " + issue.getIssueDate());
        ((TextView) vi.findViewById(R.id.returnDate)).setText("Return by: " + issue.getReturnDate());
        ((TextView) vi.findViewById(R.id.fine)).setText("Fine: " + issue.getFine());
        return vi;
    }
}
