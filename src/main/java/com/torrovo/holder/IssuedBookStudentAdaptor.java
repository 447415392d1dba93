package com.torrovo.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torrovo.modal.IssuedBookModal;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the issues of one scanned book: the borrower (held in Title), dates
 * and fine. IssuedBookAdapter and BookIssueReturnAdaptor bind the same row and add to it
 */
public class IssuedBookStudentAdaptor extends RowAdaptor<IssuedBookModal> {

    public IssuedBookStudentAdaptor(Activity a, ArrayList<IssuedBookModal> list) {
        super(a, list, R.layout.item_issued_book);
    }

    @Override
    protected void bind(View vi, IssuedBookModal issue) {
        ((TextView) vi.findViewById(R.id.title)).setText(issue.getTitle());
        ((TextView) vi.findViewById(R.id.issueDate)).setText("Issued: " + issue.getIssueDate());
        ((TextView) vi.findViewById(R.id.returnDate)).setText("Return by: " + issue.getReturnDate());
        ((TextView) vi.findViewById(R.id.fine)).setText("Fine: " + issue.getFine());
    }
}
