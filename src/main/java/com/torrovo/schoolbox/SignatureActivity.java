/*
 * Lets the user draw with a finger and saves the drawing as a Base64 PNG. The Signature view
 * collects touch points into one Path and redraws it on each event. Clear empties the path. Save
 * renders the view onto a white bitmap the size of the view, compresses it, stores the text in the
 * session and finishes with RESULT_OK. Leaving by the up arrow or the back key finishes without
 * RESULT_OK and leaves the session value unchanged.
 */
package com.torrovo.schoolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torrovo.help.SessionManager;

import java.io.ByteArrayOutputStream;

/*

This Activity with the class name SignatureActivity is a pad the parent signs on with a finger.
Save puts the signature, a Base64 PNG, in the session (SIGNATURE_IMAGE), where the form that
opened the pad picks it up and sends it with the answer.

*/
public class SignatureActivity extends AppCompatActivity {

    /**
     * Created in onCreate and added to the signaturePad frame with the frame's default layout, so
     * it fills the frame.
     */
    Signature signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature);
        headerBar();

        signature = new Signature(this);
        FrameLayout signaturePad = (FrameLayout) findViewById(R.id.signaturePad);
        signaturePad.addView(signature);

        Button clear = (Button) findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resetting the path drops every stroke, and invalidate redraws the pad empty.
                signature.path.reset();
                signature.invalidate();
            }
        });

        Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap matches the view's current on-screen size, so the saved image's
                // resolution depends on the device and the layout.
                Bitmap bitmap = Bitmap.createBitmap(signature.getWidth(), signature.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The view paints no background of its own and PNG keeps transparency. Without
                // this white fill, the unsigned area would be saved as transparent.
                canvas.drawColor(Color.WHITE);
                signature.draw(canvas);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                // Base64.DEFAULT breaks the text into lines of 76 characters, so whoever reads
                // SIGNATURE_IMAGE gets a multi-line string.
                SessionManager.getInstance().setSIGNATURE_IMAGE(Base64.encodeToString(output.toByteArray(), Base64.DEFAULT));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void headerBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Signature");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // The pad: draws the finger's strokes
    static class Signature extends View {
        Path path = new Path();
        Paint paint = new Paint();

        Signature(Context context) {
            super(context);
            // The stroke style draws the path as a line, 5 pixels wide, instead of filling the
            // shape it encloses.
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // DOWN starts a new sub-path at the touch point, so separate strokes are not
                    // joined by a line. MOVE and UP then extend it point by point.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    break;
            }
            // Returning true claims the gesture. Without it, the view would not receive the MOVE
            // and UP events that follow DOWN.
            invalidate();
            return true;
        }
    }
}
