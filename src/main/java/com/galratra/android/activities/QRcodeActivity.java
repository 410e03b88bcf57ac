/*
 * Builds a QRCodeBackground root with one centered ImageView. When the intent carries netData, it
 * turns that bundle into JSON text with toText and draws it with encode at 80% of the shorter
 * screen side. toText and encode are static and use no activity state. encode asks ZXing for a
 * square bit matrix and paints each module black or white into an ARGB bitmap.
 */
package com.galratra.android.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galratra.android.custom.EZLoginUserBaseActivity;
import com.galratra.android.custom.QRCodeBackground;
import com.galratra.android.utils.LogUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the network settings it is given (the "netData" bundle) as a QR code, for a room device to
 * scan. The code holds the bundle as one JSON object of its keys and values.
 */
public class QRcodeActivity extends EZLoginUserBaseActivity {

    private ImageView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.galratra.android.activities.QRcodeActivity");
        super.onCreate(savedInstanceState);
        QRCodeBackground root = new QRCodeBackground(this);
        codeView = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(codeView, params);
        setContentView(root);

        Bundle netData = getIntent().getBundleExtra("netData");
        // Without netData, no code is drawn and only the background shows.
        if (netData != null) {
            // The code is 80% of the shorter screen side.
            int size = Math.min(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels) * 4 / 5;
            codeView.setImageBitmap(encode(toText(netData), size));
        }
    }

    /**
     * JSON keeps one value per key, so each bundle key appears once. If put throws, the loop stops
     * there and the keys added so far are still returned.
     */
    static String toText(Bundle netData) {
        JSONObject json = new JSONObject();
        try {
            for (String key : netData.keySet()) {
                // The raw bundle value is put as it is, and put throws JSONException for a
                // non-finite number, which ends the loop.
                json.put(key, netData.get(key));
            }
        } catch (JSONException e) {
            LogUtil.logError("QRcodeActivity", e.toString());
        }
        return json.toString();
    }

    /**
     * Null when the text does not fit in a QR code.
     */
    static Bitmap encode(String text, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets network names with non-ASCII characters encode as written.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of one module keeps the quiet zone small, so more of the requested size goes to
        // the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // The matrix is at least size by size, and ZXing scales the modules to fill it, so
            // width and height are read back rather than assumed.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major order: pixel (x, y) sits at y * width + x, which is the layout
                    // createBitmap expects.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            LogUtil.logError("QRcodeActivity", e.toString());
            // Logged and returned as null, and onCreate hands it straight to the ImageView.
            return null;
        }
    }
}
