package com.torrovo.holder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.torrovo.modal.IssuedBookModal;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the books issued to the logged-in user: title, dates, fine and
 * whether the book came back ("1" returned)
 */
public class IssuedBookAdapter extends IssuedBookStudentAdaptor {

    public IssuedBookAdapter(Activity a, ArrayList<IssuedBookModal> list) {
        super(a, list);
    }

    @Override
    protected void bind(View vi, IssuedBookModal book) {
        super.bind(vi, book);
        ((TextView) vi.findViewById(R.id.returnStatus)).setText(book.getIssue_return().equals("1")
                ? "Returned on " + book.getExact_return_date() : "Not returned");
    }
}
