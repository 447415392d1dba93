package com.torrovo.schoolbox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torrovo.help.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*

This Activity with the class name SelectImage opens the device's image picker. The picked image is
copied to a readable file in the app's cache and its absolute path goes into the session
(FileImage), which the upload screens read when they come back to the front.

*/
public class SelectImage extends Activity {

    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getCacheDir(), "selected_image");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) != -1) {
                    out.write(buffer, 0, bytesRead);
                }
                in.close();
                out.close();
                SessionManager.getInstance().setFileImage(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
