package com.torrovo.schoolbox;

import android.content.Intent;

import com.google.zxing.Result;

/*

This Activity with the class name ScanBookForReturn scans a book's barcode as ScanBook does, and
shows that book with its issues (IssuedBookStudent), where it is returned. It gives its caller no
result.

*/
public class ScanBookForReturn extends ScanBook {

    @Override
    public void handleResult(Result rawResult) {
        Intent intent = new Intent(this, IssuedBookStudent.class);
        intent.putExtra("book_id", rawResult.getText());
        startActivity(intent);
        finish();
    }
}
