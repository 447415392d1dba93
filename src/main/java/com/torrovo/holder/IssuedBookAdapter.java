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
 * This Adaptor class binds the books issued to the logged-in user: title, dates, fine and
 * whether the book came back ("1" returned)
 */
public class IssuedBookAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<IssuedBookModal> list;

    public IssuedBookAdapter(Activity a, ArrayList<IssuedBookModal> list) {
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

        IssuedBookModal book = list.get(position);
        ((TextView) vi.findViewById(R.id.title)).setText(book.getTitle());
        ((TextView) vi.findViewById(R.id.issueDate)).setText("Issued: " + book.getIssueDate());
        ((TextView) vi.findViewById(R.id.returnDate)).setText("Return by: " + book.getReturnDate());
        ((TextView) vi.findViewById(R.id.fine)).setText("Fine: " + book.getFine());
        ((TextView) vi.findViewById(R.id.returnStatus)).setText(book.getIssue_return().equals("1")
                ? "Returned on " + book.getExact_return_date() : "Not returned");
        return vi;
    }
}
