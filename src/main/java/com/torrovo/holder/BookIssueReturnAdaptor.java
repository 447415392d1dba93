package com.torrovo.holder;

import android.app.Activity;
import android.view.View;

import com.torrovo.modal.IssuedBookModal;
import com.torrovo.schoolbox.BookIssueReturn;
import com.torrovo.schoolbox.R;

import java.util.ArrayList;

/**
 * This Adaptor class binds the books the picked borrower holds; each row's Return button returns
 * that issue with its fine
 */
public class BookIssueReturnAdaptor extends IssuedBookStudentAdaptor {

    public BookIssueReturnAdaptor(Activity a, ArrayList<IssuedBookModal> list) {
        super(a, list);
    }

    @Override
    protected void bind(View vi, final IssuedBookModal book) {
        super.bind(vi, book);
        View returnBook = vi.findViewById(R.id.returnBook);
        returnBook.setVisibility(View.VISIBLE);
        returnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BookIssueReturn.returnBookMethod(book.getIssue_id(), book.getFine());
            }
        });
    }
}
