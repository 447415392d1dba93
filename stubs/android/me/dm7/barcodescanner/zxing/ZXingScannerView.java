// Stand-in for the barcode scanner view (me.dm7.barcodescanner:zxing), which no registry serves
// here: only the members the app calls. It has no camera; a scan is the result handler receiving a
// com.google.zxing.Result.
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.Result;

/** A plain view in place of the camera preview. */
public class ZXingScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    public ZXingScannerView(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Camera");
        addView(text);
    }

    public void setResultHandler(ResultHandler resultHandler) {
    }

    public void startCamera() {
    }

    public void stopCamera() {
    }

    public void resumeCameraPreview(ResultHandler resultHandler) {
    }
}
