/*
 * Reads the bound scale's MAC from the local data source, turns it into a QR bitmap whose size is
 * converted from dp to pixels, and shows the MAC in upper case under it. When no scale is bound it
 * hides the image and shows a hint instead. encode is static and does not depend on the activity's
 * state.
 */
package com.quarinor.phicare.ui.balance;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.Logger;
import com.quarinor.widgets.PhiTitleBar;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows the QR code of the bound scale (its MAC), which another phone scans in the app
 * (CaptureActivity) to bind the same scale.
 */
public class QrCodeActivity extends BaseActivity {

    private static final String TAG = "QrCodeActivity";

    /** Side of the code in dp. */
    private static final int CODE_SIZE_DP = 240;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        PhiTitleBar titleBar = findViewById(R.id.qr_code_title_bar);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.balance_qr_code);

        ImageView codeImage = findViewById(R.id.qr_code_image);
        TextView macText = findViewById(R.id.qr_code_mac);
        TextView hintText = findViewById(R.id.qr_code_hint);

        String mac = DataRepository.getInstance(this).getLocalSource().getBalanceMac();
        // The stored value "empty" is treated as no bound scale, so no code is drawn.
        if ("empty".equals(mac)) {
            codeImage.setVisibility(View.GONE);
            macText.setText("");
            hintText.setText(R.string.qr_code_no_scale);
            return;
        }
        // For example, at density 2.0 the side is 240 × 2 = 480 pixels, and at density 1.5 it is
        // 360.
        int size = (int) (CODE_SIZE_DP * getResources().getDisplayMetrics().density);
        Bitmap code = encode(mac, size);
        // When encoding fails the image view keeps its layout default, while the MAC and the hint
        // are still shown.
        if (code != null) {
            codeImage.setImageBitmap(code);
        }
        macText.setText(mac.toUpperCase());
        hintText.setText(R.string.qr_code_hint);
    }

    /** A black-on-white QR code of the text, {@code size} pixels square, or null. */
    public static Bitmap encode(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII text be encoded, and MARGIN sets a quiet zone of 2 modules around
        // the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 2);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            Logger.e(TAG, "no code: " + e);
            return null;
        }
        // The width and height come from the matrix rather than from size, so the pixel array and
        // the bitmap always match what the writer returned.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The array is row-major: in a 480-wide matrix, the module at x 3, y 2 goes to
                // index 2 × 480 + 3 = 963.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
