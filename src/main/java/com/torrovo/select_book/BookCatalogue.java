package com.torrovo.select_book;

import android.content.Intent;

import com.squareup.okhttp.FormEncodingBuilder;
import com.torrovo.help.SessionManager;
import com.torrovo.temporary_selection.Picker;

import org.json.JSONException;
import org.json.JSONObject;

/*

This Activity with the class name BookCatalogue lists the library's books. The picked book goes
into the session (read by IssueBookToStudent) and back as the result "result" (read by
BookIssueReturn).

*/
public class BookCatalogue extends Picker {

    @Override
    protected String title() {
        return "Select Book";
    }

    @Override
    protected String act() {
        return "SA_180";
    }

    @Override
    protected void form(FormEncodingBuilder form) {
    }

    @Override
    protected String label(JSONObject book) throws JSONException {
        return book.getString("title") + " (" + book.getString("book_id") + ")";
    }

    @Override
    protected void picked(JSONObject book) throws JSONException {
        SessionManager sessionManager = SessionManager.getInstance();
        sessionManager.setBOOK_ID(book.getString("book_id"));
        sessionManager.setBOOK_Name(book.getString("title"));
        setResult(RESULT_OK, new Intent().putExtra("result", book.getString("book_id")));
    }
}
