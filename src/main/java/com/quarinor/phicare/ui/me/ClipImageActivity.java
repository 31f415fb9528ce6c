/*
 * Decodes the picture named by the intent's Uri at a reduced size and hands it to an inner view
 * that keeps it under a fixed square frame while the user drags and pinches. The title bar's
 * finish action renders the framed area into a fixed-size bitmap and writes it to the image
 * directory. The view's matrix is the shared state: the gestures change it, keepFrameCovered
 * corrects it, onDraw shows it, and clip maps it into avatar space. Gestures and clip rely on the
 * frame, scale and matrix that onSizeChanged sets.
 */
package com.quarinor.phicare.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.widgets.PhiTitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture (the intent's data: a file or content Uri) to a square avatar. The user moves
 * and zooms the picture under a square frame; "finish" saves the part inside the frame as a JPEG
 * and returns its path in the extra "path". Backing out returns no data.
 */
public class ClipImageActivity extends BaseActivity {

    private static final String TAG = "ClipImageActivity";

    public static final String EXTRA_PATH = "path";

    /** Side of the saved avatar, in pixels. */
    static final int AVATAR_SIZE = 480;

    /** The longest side a picture is decoded at. */
    private static final int MAX_DECODE_SIZE = 2048;

    private ClipImageView clipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        PhiTitleBar titleBar = (PhiTitleBar) findViewById(R.id.phiTitleBar);
        TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.clip_image);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setActionTextColor(R.color.white);
        titleBar.addAction(new PhiTitleBar.TextAction(getString(R.string.finish)) {
            @Override
            public void performAction(View view) {
                saveAndReturn();
            }
        });

        // decode gives null when there is no Uri, when reading fails, or when the stream cannot be
        // decoded. Then clipView stays null, which saveAndReturn checks.
        Bitmap picture = decode(getIntent().getData());
        if (picture == null) {
            ToastUtils.showToastFromResId(R.string.clip_image_failed);
            finish();
            return;
        }
        // The view fills the container, so its size decides the frame computed in onSizeChanged.
        clipView = new ClipImageView(this, picture);
        ((FrameLayout) findViewById(R.id.clip_image_container)).addView(clipView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Reads the picture at a size no larger than it needs. */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // First pass reads only the dimensions. The stream is closed and reopened because that
            // pass has consumed it.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            close(in);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. Example: 5000x3000 gives 5000 >
            // 2048, then 2500 > 2048, then 1250, so inSampleSize is 4 and the bitmap is about
            // 1250x750.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize
                    > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            close(in);
            return bitmap;
        } catch (IOException | SecurityException e) {
            // Covers a missing file and a Uri this app may not read; the caller then shows the
            // failure toast.
            Logger.e(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    private void saveAndReturn() {
        // Guards a tap on finish while decoding failed and the activity is closing.
        if (clipView == null) {
            return;
        }
        Bitmap avatar = clipView.clip(AVATAR_SIZE);
        // The millisecond timestamp gives each save its own file name.
        File file = new File(CommonUtils.getOrCreateDir(AppConfig.imageDir),
                "avatar_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.e(TAG, "cannot write " + file + ": " + e);
            ToastUtils.showToastFromResId(R.string.clip_image_failed);
            return;
        } finally {
            // Runs on both the success and the failure path. close ignores null, which out still
            // is when the stream constructor throws.
            close(out);
        }
        // Reached only after a successful write. On failure the early return keeps the activity
        // open so the user can try again.
        Intent result = new Intent();
        result.putExtra(EXTRA_PATH, file.getAbsolutePath());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Closing errors are swallowed, because by then the data is written or the request has already
     * failed.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with it
            }
        }
    }

    /**
     * Shows the picture under a square frame in the middle; one finger moves it, two zoom it. The
     * picture always covers the frame.
     */
    static class ClipImageView extends View {

        /** Share of the shorter side of the view that the frame takes. */
        private static final float FRAME_SHARE = 0.8f;

        private final Bitmap picture;
        private final Matrix matrix = new Matrix();
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF frame = new RectF();
        private final ScaleGestureDetector scaleDetector;
        /**
         * Position of the tracked finger at the previous event, used to turn ACTION_MOVE into a
         * pan delta.
         */
        private float lastX;
        private float lastY;
        /**
         * Total zoom of the matrix relative to bitmap pixels; minScale is the smallest zoom that
         * still covers the frame.
         */
        private float scale;
        private float minScale;

        ClipImageView(Context context, Bitmap picture) {
            super(context);
            this.picture = picture;
            // Translucent black dims everything outside the frame.
            maskPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            scaleDetector = new ScaleGestureDetector(context,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            // Clamps the step so scale never drops below minScale, with no upper
                            // limit. Example: scale = 1.2×min and a detector factor of 0.5 give
                            // max(0.5, 0.833) = 0.833, so scale lands exactly on minScale.
                            float factor = Math.max(detector.getScaleFactor(), minScale / scale);
                            scale *= factor;
                            matrix.postScale(factor, factor, detector.getFocusX(),
                                    detector.getFocusY());
                            // Zooming out around a focus away from the centre can pull an edge
                            // inside the frame, so the picture is shifted back.
                            keepFrameCovered();
                            invalidate();
                            return true;
                        }
                    });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Frame is a centred square, 80% of the shorter side. Example: 1080x1920 gives side
            // 864 and the frame (108, 528, 972, 1392).
            float side = Math.min(w, h) * FRAME_SHARE;
            frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
            // The picture starts as small as covers the frame, in the middle.
            minScale = side / Math.min(picture.getWidth(), picture.getHeight());
            scale = minScale;
            matrix.setScale(scale, scale);
            matrix.postTranslate(frame.centerX() - picture.getWidth() * scale / 2,
                    frame.centerY() - picture.getHeight() * scale / 2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            int index = event.getActionIndex();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // When the finger at index 0 lifts while others stay, the finger at index 1
                    // becomes index 0 afterwards. Recording its position now keeps the next
                    // ACTION_MOVE from jumping.
                    int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                            && index == 0 && event.getPointerCount() > 1 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // No panning during a pinch, but lastX and lastY still follow index 0 so
                    // panning resumes without a jump.
                    if (!scaleDetector.isInProgress()) {
                        matrix.postTranslate(event.getX(0) - lastX, event.getY(0) - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    lastX = event.getX(0);
                    lastY = event.getY(0);
                    break;
                default:
                    break;
            }
            // Returns true for every event so the view receives the whole gesture, including
            // ACTION_DOWN.
            return true;
        }

        /** Moves the picture back so that no part of the frame is left uncovered. */
        private void keepFrameCovered() {
            // Maps the bitmap bounds into view coordinates. Since scale is at least minScale, the
            // picture is at least as large as the frame on each axis, so fixing one edge cannot
            // uncover the opposite one. Example: shown.left 150 and frame.left 108 give dx = -42.
            RectF shown = new RectF(0, 0, picture.getWidth(), picture.getHeight());
            matrix.mapRect(shown);
            float dx = 0;
            float dy = 0;
            if (shown.left > frame.left) {
                dx = frame.left - shown.left;
            } else if (shown.right < frame.right) {
                dx = frame.right - shown.right;
            }
            if (shown.top > frame.top) {
                dy = frame.top - shown.top;
            } else if (shown.bottom < frame.bottom) {
                dy = frame.bottom - shown.bottom;
            }
            matrix.postTranslate(dx, dy);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(picture, matrix, null);
            Path mask = new Path();
            // With even-odd fill, the area inside both rectangles stays unpainted, so only the
            // area outside the frame is dimmed.
            mask.setFillType(Path.FillType.EVEN_ODD);
            mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            mask.addRect(frame, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(frame, framePaint);
        }

        /** The part of the picture inside the frame, as a square of the given side. */
        Bitmap clip(int size) {
            Bitmap avatar = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(avatar);
            canvas.drawColor(Color.WHITE);
            // Works on a copy so the on-screen matrix is left as it is. It moves the frame's
            // corner to the origin, then scales the frame side to size. Example: side 864 and size
            // 480 give factor ≈ 0.556.
            Matrix toAvatar = new Matrix(matrix);
            toAvatar.postTranslate(-frame.left, -frame.top);
            float factor = size / frame.width();
            toAvatar.postScale(factor, factor);
            // Bitmap filtering smooths the downscaling. Transparent picture pixels come out over
            // the white fill.
            canvas.drawBitmap(picture, toAvatar, new Paint(Paint.FILTER_BITMAP_FLAG));
            return avatar;
        }
    }
}
