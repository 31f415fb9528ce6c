/*
 * The scan reaches this screen as a picked image or as text. The album button opens an image
 * picker, onActivityResult loads the chosen image, decodeImage runs it through zxing, and
 * handleDecode takes the text. What happens next depends on returnCode, which onCreate sets from
 * the extras: the text is either handed back as it is, or macOf searches it for a MAC and
 * bindScale sends that MAC to the server. The binding flag stops a second bind request from
 * starting while one is pending. A successful bind stores the MAC locally, sends a confirmation
 * and closes the screen.
 */
package com.quarinor.phicare.ui.balance.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.data.remote.http.entry.BalanceBind;
import com.quarinor.phicare.data.remote.http.entry.BindBalanceResponse;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.balance.BalanceSetFragment;
import com.quarinor.phicare.util.ByteUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.JsonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.widgets.PhiTitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observer;

/**
 * Scans a code. The camera preview is a device: here it is a plain frame, and a code is read by
 * zxing from an image the screen is handed (the album button, or {@link #decodeImage(Bitmap)}) or
 * taken as text ({@link #handleDecode(String)}).
 * <p>
 * Started with the boolean extra "sncode" or "kcode", it ends with RESULT_OK and the code in the
 * String extra "result". Started without them, it binds the scale whose MAC the code holds to the
 * signed-in user, and ends with RESULT_OK once the scale is bound.
 */
public class CaptureActivity extends BaseActivity {

    private static final String TAG = "CaptureActivity";

    /**
     * Either boolean extra switches the screen to returning the raw text, and the two are treated
     * the same.
     */
    public static final String EXTRA_SN_CODE = "sncode";
    public static final String EXTRA_K_CODE = "kcode";
    public static final String EXTRA_RESULT = "result";

    /**
     * Request code of the image picker, matched in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 1;

    /** Six hex pairs, optionally separated by ':' or '-'. */
    private static final Pattern MAC = Pattern.compile(
            "(?<![0-9A-Fa-f])[0-9A-Fa-f]{2}([:-]?)(?:[0-9A-Fa-f]{2}\\1){4}[0-9A-Fa-f]{2}"
                    + "(?![0-9A-Fa-f])");

    /**
     * True when started with either extra; the code is then returned unchecked instead of bound.
     */
    private boolean returnCode;
    /**
     * Set while a bind request is pending and cleared in both onError and onNext, so a later scan
     * can try again.
     */
    private boolean binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        Intent intent = getIntent();
        // A missing extra reads as false, so starting the screen without extras binds a scale.
        returnCode = intent.getBooleanExtra(EXTRA_SN_CODE, false)
                || intent.getBooleanExtra(EXTRA_K_CODE, false);

        PhiTitleBar titleBar = findViewById(R.id.capture_title_bar);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.capture_title);

        findViewById(R.id.capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image type lets any app that offers images answer,
                // and its reply comes back to onActivityResult with REQUEST_ALBUM.
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_ALBUM);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, another request code or a reply without a URI is ignored, with no
        // toast.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null
                && data.getData() != null) {
            Bitmap bitmap = loadImage(data.getData());
            // A null bitmap (an unreadable stream or a file that is not an image) gets the same
            // toast as an image without a code.
            if (bitmap == null) {
                ToastUtils.showToastFromResId(R.string.capture_no_code);
            } else {
                decodeImage(bitmap);
            }
        }
    }

    private Bitmap loadImage(Uri uri) {
        // try-with-resources closes the stream on every path, including the early null return.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // openInputStream may return null, and decodeStream returns null for data it cannot
            // decode; both end as null here.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            // Read errors and a missing permission for the URI are logged and turned into null, so
            // the caller only has to check for null.
            Logger.e(TAG, "image not read: " + e);
            return null;
        }
    }

    /** Reads a code from the image; a toast says so when there is none. */
    public void decodeImage(Bitmap bitmap) {
        String text = decode(bitmap);
        if (text == null) {
            ToastUtils.showToastFromResId(R.string.capture_no_code);
        } else {
            handleDecode(text);
        }
    }

    /** The text of the QR code or bar code in the image, or null. */
    public static String decode(Bitmap bitmap) {
        // zxing gets the pixels as packed ARGB ints, row after row of width values.
        // RGBLuminanceSource turns them into grey levels and HybridBinarizer turns those into
        // black and white.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search longer. CHARACTER_SET tells it how to read the bytes
        // of codes that do not name their own encoding.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            // A code was found but could not be read, for example because a checksum failed; this
            // is treated like no code.
            return null;
        }
    }

    /** Takes a scanned code: returns it to the caller, or binds the scale it names. */
    public void handleDecode(String text) {
        Logger.d(TAG, "code: " + text);
        // In return mode the text goes back unchecked, whatever the code held.
        if (returnCode) {
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // In bind mode, text without a MAC is rejected with a toast and nothing is sent.
        String mac = macOf(text);
        if (mac == null) {
            ToastUtils.showToastFromResId(R.string.capture_not_scale_code);
            return;
        }
        bindScale(mac);
    }

    /** The MAC in the code's text as the app keeps it ("aa:bb:cc:dd:ee:ff"), or null. */
    static String macOf(String text) {
        if (text == null) {
            return null;
        }
        // find takes the first MAC anywhere in the text. The backreference makes all five
        // separators equal, and the look-arounds forbid hex digits on either side.
        // "SN:AA-BB-CC-DD-EE-FF" matches "AA-BB-CC-DD-EE-FF", and "aabbccddeeff" matches with no
        // separator. The 14 digits "aabbccddeeff00" give no match at any start.
        Matcher matcher = MAC.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        // Separators are stripped and letters lowered before ByteUtils checks and formats the 12
        // digits, so "AA-BB-CC-DD-EE-FF" first becomes "aabbccddeeff".
        String hex = matcher.group().replace(":", "").replace("-", "").toLowerCase();
        return ByteUtils.isMacAddress(hex) ? ByteUtils.formatMac(hex) : null;
    }

    private void bindScale(final String mac) {
        // A second scan while a request is pending is dropped without a message.
        if (binding) {
            return;
        }
        binding = true;
        CommonUtils.showLoadingDialog(this);
        BalanceBind balanceBind = new BalanceBind();
        balanceBind.setUserId(AccountManager.getInstance().getId());
        balanceBind.setMac(mac);
        final DataRepository repository = DataRepository.getInstance(this);
        // The request body is the BalanceBind as JSON: the signed-in user's id and the MAC.
        mSubscriptions.add(repository.bindBalance(JsonUtils.toJson(balanceBind),
                new Observer<BindBalanceResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "bind failed: " + e);
                        // Clearing the flag lets the user scan again after a network failure.
                        binding = false;
                        CommonUtils.dismissLoadingDialog();
                        ToastUtils.showToastFromResId(R.string.please_check_net);
                    }

                    @Override
                    public void onNext(BindBalanceResponse response) {
                        binding = false;
                        CommonUtils.dismissLoadingDialog();
                        String status = response.getStatus();
                        // Statuses "0" and "8" both count as bound. "4" and "5" get their own
                        // toasts, and any other value, null included, gets the general failure
                        // toast.
                        if ("0".equals(status) || "8".equals(status)) {
                            // The MAC is stored locally before the confirmation and the location
                            // are sent.
                            repository.getLocalSource().setBalanceMac(mac);
                            // Starts the confirmation without waiting for it, so the screen closes
                            // below whatever the confirmation's outcome.
                            confirmBind(repository, mac);
                            BalanceSetFragment.sendLocation(mac);
                            ToastUtils.showToastFromResId(R.string.capture_bind_success);
                            // The caller sees RESULT_OK only here, after a bound status; every
                            // failure leaves the screen open with a toast.
                            setResult(RESULT_OK);
                            finish();
                        } else if ("4".equals(status)) {
                            ToastUtils.showToastFromResId(
                                    R.string.wfc_prog_configresult_bindanother);
                        } else if ("5".equals(status)) {
                            ToastUtils.showToastFromResId(R.string.wfc_prog_configresult_toplimit);
                        } else {
                            ToastUtils.showToastFromResId(
                                    R.string.wfc_prog_configresult_bindfailure);
                        }
                    }
                }));
    }

    /** Confirms the bind, as the Wi-Fi set-up does once the scale is set up. */
    private static void confirmBind(DataRepository repository, String mac) {
        BalanceBind balanceBind = new BalanceBind();
        balanceBind.setUserId(AccountManager.getInstance().getId());
        balanceBind.setMac(mac);
        // The returned subscription is not kept, and both outcomes are only logged, so the user is
        // never told about a failed confirmation.
        repository.confirmBindBalance(JsonUtils.toJson(balanceBind),
                new Observer<BindBalanceResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(TAG, "bind not confirmed: " + e);
                    }

                    @Override
                    public void onNext(BindBalanceResponse response) {
                        Logger.d(TAG, "bind confirmed: " + response.getStatus());
                    }
                });
    }
}
