package com.torrovo.holder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrovo.modal.IssuedBookModal;
import com.torrovo.schoolbox.BookIssueReturn;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the books the picked borrower holds; each row's Return button returns
 * that issue with its fine
 */
public class BookIssueReturnAdaptor extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<IssuedBookModal> list;

    public BookIssueReturnAdaptor(Activity a, ArrayList<IssuedBookModal> list) {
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

        final IssuedBookModal book = list.get(position);
        ((TextView) vi.findViewById(R.id.title)).setText(book.getTitle());
        ((TextView) vi.findViewById(R.id.issueDate)).setText("Issued: " + book.getIssueDate());
        ((TextView) vi.findViewById(R.id.returnDate)).setText("Return by: " + book.getReturnDate());
        ((TextView) vi.findViewById(R.id.fine)).setText("Fine: " + book.getFine());
        View returnBook = vi.findViewById(R.id.returnBook);
        returnBook.setVisibility(View.VISIBLE);
        returnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookIssueReturn.returnBookMethod(book.getIssue_id(), book.getFine());
            }
        });
        return vi;
    }
}
