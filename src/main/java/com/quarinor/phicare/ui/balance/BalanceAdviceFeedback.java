/*
 * Collects a written advice message of at most 300 characters and up to four images, then hands
 * the text and the uploaded image URLs to the advice presenter. An image comes from the camera or
 * a picker. Its file path goes to the presenter for upload while a loading dialog shows. The
 * presenter answers through addImageThumbnail with the resulting URL, which adds a thumbnail and
 * keeps localImagePaths and uploadedImageUrls in step with the thumbnail views. Camera and phone
 * actions request runtime permissions on API 23 and up and continue in onRequestPermissionsResult.
 * The submit outcome returns through onSubmitResult, where status 0 closes the screen.
 */
package com.quarinor.phicare.ui.balance;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.balance.advice.AdviceContract;
import com.quarinor.phicare.balance.advice.AdvicePresenterImpl;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.FilePathUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.widgets.PhiTitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BalanceAdviceFeedback extends BaseActivity
        implements View.OnClickListener, AdviceContract.AdviceView {
    public static final String TAG = "BalanceAdviceFeedback";
    /**
     * Codes 1 and 3 go to startActivityForResult and return in onActivityResult; codes 2 and 4 go
     * to requestPermissions and return in onRequestPermissionsResult.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_CALL_PERMISSION = 2;
    public static final int REQUEST_CAPTURE_IMAGE = 3;
    public static final int REQUEST_CAMERA_PERMISSION = 4;
    /**
     * Feeds the hint text, the limit toast and the truncation in limitEditTextLength, so all three
     * change together.
     */
    private static final int MAX_TEXT_LENGTH = 300;
    /**
     * When uploadedImageUrls reaches this size the add button is hidden, and deleting a thumbnail
     * shows it again.
     */
    private static final int MAX_IMAGE_COUNT = 4;

    private PhiTitleBar titleBar;
    private EditText adviceEditText;
    private TextView imageTipText;
    private ImageView addImageButton;
    private LinearLayout imageListLayout;
    private TextView submitButton;
    private ImageView contactServiceButton;
    private TextView servicePhoneText;

    private AdviceContract.AdvicePresenter presenter;

    /**
     * Entry i of this list, entry i of uploadedImageUrls and child i of imageListLayout belong to
     * the same image; the delete handler removes index i from all three, so they must be added and
     * removed together.
     */
    private List<String> localImagePaths;
    private List<String> uploadedImageUrls;
    private Handler mHandler;
    /**
     * Set before an upload starts and read again in addImageThumbnail to decode the thumbnail, so
     * it must not change between the upload call and that callback.
     */
    private String currentImagePath;
    /**
     * True from the start of an upload until addImageThumbnail runs; meanwhile the add button only
     * shows a toast.
     */
    private boolean isUploadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balance_advice_feedback);

        // The presenter reports back through this activity's AdviceView methods, addImageThumbnail
        // and onSubmitResult.
        presenter = new AdvicePresenterImpl(this);
        presenter.attach(activityHelper);
        localImagePaths = new ArrayList<String>();
        uploadedImageUrls = new ArrayList<String>();
        currentImagePath = "";
        mHandler = new Handler();
        isUploadingImage = false;

        titleBar = (PhiTitleBar) findViewById(R.id.balance_feedback_title_bar);
        adviceEditText = (EditText) findViewById(R.id.advice_edit);
        imageTipText = (TextView) findViewById(R.id.img_add_tip_text);
        addImageButton = (ImageView) findViewById(R.id.add_advice_img_btn);
        imageListLayout = (LinearLayout) findViewById(R.id.advice_img_list);
        submitButton = (TextView) findViewById(R.id.submit_btn);
        contactServiceButton = (ImageView) findViewById(R.id.contract_service_btn);
        servicePhoneText = (TextView) findViewById(R.id.balance_service_phone_number);

        addImageButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        contactServiceButton.setOnClickListener(this);

        initTitleBar();
        initHintTexts();

        // Formatted once with the 300 limit; the same text is shown as a toast each time input is
        // cut.
        String tip = String.format(getString(R.string.input_limit_tip), MAX_TEXT_LENGTH);
        limitEditTextLength(adviceEditText, MAX_TEXT_LENGTH, tip);
        servicePhoneText.setText(R.string.contract_custom_service_number);
    }

    private void initTitleBar() {
        if (titleBar != null) {
            TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.balance_advice_feedback);

            // The back arrow only finishes, so typed text and uploaded URLs are dropped without
            // asking.
            titleBar.setLeftImageResource(R.drawable.button_back);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    /**
     * Both hints take their numbers from the constants, so the limits shown always match the
     * limits enforced.
     */
    private void initHintTexts() {
        String adviceHint =
                String.format(getResources().getString(R.string.balance_advice_text_hint),
                        MAX_TEXT_LENGTH);
        adviceEditText.setHint(adviceHint);

        String imageTip =
                String.format(getResources().getString(R.string.balance_add_advice_img),
                        MAX_IMAGE_COUNT);
        imageTipText.setText(imageTip);
    }

    /**
     * Joins the pieces and colours each piece's range in turn. For example, ["ab","cde"] with
     * [c1,c2] gives "abcde" with c1 on 0–2 and c2 on 2–5. The ints are used directly as colour
     * values, not looked up as resources. Returns null when either array is null or the lengths
     * differ.
     */
    private SpannableString getColorSpannableString(String[] promptStr, int[] colorIdArray) {
        SpannableString spannableString;
        if (promptStr == null || colorIdArray == null
                || promptStr.length != colorIdArray.length) {
            Logger.d(TAG, "parameter illegal in getColorSpannableString");
            return null;
        }
        String text = TextUtils.join("", promptStr);

        spannableString = new SpannableString(
                text);

        int pre = 0;
        int post;
        for (int i = 0; i < promptStr.length; i++) {
            post = pre + promptStr[i].length();
            spannableString.setSpan(new ForegroundColorSpan(colorIdArray[i]), pre, post,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            pre = post;
        }
        return spannableString;
    }

    /**
     * Cuts the text back to the limit after any change. For example, a paste that makes 305
     * characters leaves the first 300, with the caret at the old selection end capped at 300, and
     * shows the toast. The setText call runs this watcher again, but the length is then within the
     * limit, so nothing more happens. A null editText gets no listener.
     */
    public void limitEditTextLength(final EditText editText, final int length,
            final String toastStr) {
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Editable editable = editText.getText();
                    int len = editable.length();
                    if (len > length) {
                        // Read before setText, which resets the selection, so the caret can be put
                        // back.
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String str = editable.toString();
                        String newStr = str.substring(0, length);
                        editText.setText(newStr);

                        Editable newEditable = editText.getText();
                        int newLen = newEditable.length();
                        // After a cut the old caret end can lie past the new text, so it is capped
                        // at the new length.
                        if (selEndIndex > newLen) {
                            selEndIndex = newEditable.length();
                        }
                        ToastUtils.showToastText(toastStr);
                        Selection.setSelection(newEditable, selEndIndex);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_advice_img_btn:
                // Only one upload runs at a time, because addImageThumbnail uses the single
                // currentImagePath.
                if (isUploadingImage) {
                    ToastUtils.showToastFromResId(R.string.image_uploading);
                } else {
                    showImageSourceDialog();
                }
                break;
            case R.id.submit_btn:
                String content = adviceEditText.getText().toString();
                // Only the URLs of finished uploads are sent; the local paths are kept just for
                // thumbnails and deletion.
                presenter.submitAdvice(content, uploadedImageUrls);
                break;
            case R.id.contract_service_btn:
                callCustomerService();
                break;
            default:
                break;
        }
    }

    /**
     * Each button dismisses the dialog before starting its own flow. Touching outside does not
     * close it.
     */
    public void showImageSourceDialog() {
        View customView =
                LayoutInflater.from(this).inflate(R.layout.choose_album_or_camera, null);
        TextView cameraButton = (TextView) customView.findViewById(R.id.camera_btn);
        TextView albumButton = (TextView) customView.findViewById(R.id.album_btn);

        final AlertDialog dialog =
                new AlertDialog.Builder(this).setView(customView).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCameraWithPermission();
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickImageFromAlbum();
            }
        });
    }

    /**
     * On API 23 and up without the camera grant, this only asks; capture then continues in
     * onRequestPermissionsResult if the grant is given. Below API 23 it starts the capture
     * directly.
     */
    public void openCameraWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            } else {
                startCameraCapture();
            }
        } else {
            startCameraCapture();
        }
    }

    /**
     * With storage mounted, the camera is told through EXTRA_OUTPUT to write the full image to the
     * presenter's fixed path. Without it, the only result is a log line and the user sees nothing.
     */
    public void startCameraCapture() {
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            currentImagePath = AdvicePresenterImpl.CAMERA_IMAGE_PATH;
            Uri imageUri = Uri.fromFile(new File(currentImagePath));
            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intentCamera, REQUEST_CAPTURE_IMAGE);
        } else {
            Logger.d(TAG, "Please ensure there have a SD card");
        }
    }

    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        // Before KitKat the older get-content picker is used; from KitKat on, the document picker.
        // Either way the returned URI becomes a path in onActivityResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_img)),
                REQUEST_PICK_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // A denial or an empty result array, as when the request is interrupted, does nothing; the
        // user must tap again.
        if (requestCode == REQUEST_CALL_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Read again from the text view, because the number captured in
                // callCustomerService is not kept.
                String phoneNumber = servicePhoneText.getText().toString();
                dialPhone(phoneNumber);
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result leaves the path and the busy flag unchanged, so no upload
        // starts.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera wrote the file that startCameraCapture named; it is named again here,
                // since this screen may have been made anew while the camera was in front.
                case REQUEST_CAPTURE_IMAGE:
                    currentImagePath = AdvicePresenterImpl.CAMERA_IMAGE_PATH;
                    break;
                case REQUEST_PICK_IMAGE:
                    // Converts the content URI into a file path that the presenter and BitmapUtils
                    // can read.
                    currentImagePath = FilePathUtils.getDataPath(this, data.getData());
                    break;
                default:
                    break;
            }
            // Set before the upload call, so the add button refuses new picks until
            // addImageThumbnail clears the flag.
            isUploadingImage = true;
            presenter.uploadImage(currentImagePath);
            CommonUtils.showLoadingDialog(this);
        }
    }

    @Override
    public void addImageThumbnail(final String imageUrl) {
        // Cleared before the null check, so a failed upload (null URL) still lets the user pick
        // again.
        isUploadingImage = false;
        if (imageUrl == null) {
            return;
        }
        int thumbWidth =
                (int) getResources().getDimension(R.dimen.advice_feedback_img_width);
        int thumbHeight =
                (int) getResources().getDimension(R.dimen.advice_feedback_img_height);

        View imageLayout =
                LayoutInflater.from(this).inflate(R.layout.advice_img_item, imageListLayout,
                        false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.advice_img);
        // The thumbnail is decoded from the local file at the dimension size, not downloaded from
        // the returned URL.
        Bitmap bitmap =
                BitmapUtils.decodeBitmap(currentImagePath, thumbWidth, thumbHeight);
        imageView.setBackground(new BitmapDrawable(bitmap));
        ImageView deleteButton = (ImageView) imageLayout.findViewById(R.id.del_advice_img_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button's parent is taken as the item root, so its position among
                // imageListLayout's children is the index into both lists.
                View imageLayout = (View) view.getParent();
                int index = imageListLayout.indexOfChild(imageLayout);
                localImagePaths.remove(index);
                uploadedImageUrls.remove(index);
                imageListLayout.removeViewAt(index);
                int size = uploadedImageUrls.size();
                // Removing any image drops the count below four, so the add button comes back if
                // it was hidden.
                if (size < MAX_IMAGE_COUNT
                        && addImageButton.getVisibility() == View.GONE) {
                    addImageButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The view is added before the two list entries, so all three grow to the same new last
        // index.
        imageListLayout.addView(imageLayout);

        localImagePaths.add(currentImagePath);
        uploadedImageUrls.add(imageUrl);

        int size = uploadedImageUrls.size();
        // For example, the fourth successful upload makes size 4 and hides the add button.
        if (size >= MAX_IMAGE_COUNT) {
            addImageButton.setVisibility(View.GONE);
        }
    }

    /**
     * The number comes from the text view, filled in onCreate from a string resource. On API 23
     * and up, dialling waits for the CALL_PHONE grant.
     */
    public void callCustomerService() {
        String phoneNumber = servicePhoneText.getText().toString();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission =
                    ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CALL_PHONE},
                        REQUEST_CALL_PERMISSION);
            } else {
                dialPhone(phoneNumber);
            }
        } else {
            dialPhone(phoneNumber);
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still starts the call.
     */
    public void dialPhone(String phoneNumber) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    @Override
    public void onSubmitResult(int status) {
        // Any status other than 0 shows the timeout message and keeps the screen, so the text and
        // images stay for another try.
        if (status == 0) {
            ToastUtils.showToastFromResId(R.string.balance_submit_success);
            finish();
        } else {
            ToastUtils.showToastFromResId(R.string.network_timeout);
        }
    }
}
