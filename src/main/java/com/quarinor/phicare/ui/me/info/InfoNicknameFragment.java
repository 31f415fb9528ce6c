/*
 * First profile step, where the user enters a nickname and may set an avatar. The next button is
 * enabled while the raw text is 2 to 20 characters long. On a tap it checks the trimmed length and
 * CommonUtils.isValidNickname before calling callback.onNextStep. Tapping the avatar or the upload
 * text opens the AvatarHelper dialog. A camera shot written to tempFile, or an album pick, goes to
 * startCrop, and the file at the path the crop returns is shown and passed to
 * callback.uploadAvatar. Nickname and avatar are prefilled from AccountManager, and tempFile
 * survives a saved instance state.
 */
package com.quarinor.phicare.ui.me.info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.presenter.ProfileContract;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.PermissionUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.ui.BaseFragment;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.phicare.ui.me.ClipImageActivity;

import java.io.File;

public class InfoNicknameFragment extends BaseFragment implements View.OnClickListener,
        AvatarHelper.AvatarCallback {
    private static final String TAG = "register";

    EditText nicknameInput;
    /**
     * Must be set before the next button is tapped or a crop result arrives, because both call it
     * without a null check.
     */
    ProfileContract.ProfileListener callback;
    ImageView avatarView;

    public void setCallback(ProfileContract.ProfileListener callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_nickname, container, false);

        // Made anew with each view; onClick and onRequestPermissionsResult use it, so both need
        // the view to exist first.
        imagePicker = new AvatarHelper(getActivity());
        imagePicker.setCallback(this);

        // Final so that the click listener and the text watcher below can both reach it.
        final Button nextButton = (Button) view.findViewById(R.id.nickname_info_next);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // nicknameInput is assigned further down this method, but before any click can
                // happen, so it is set by the time this runs.
                String nickname = nicknameInput.getText().toString();
                // Example: "  a " has four characters and passes the watcher, but it trims to one,
                // so the length tip is shown. Only names that pass both tests go on.
                if (TextUtils.isEmpty(nickname) || nickname.trim().length() < 2) {
                    ToastUtils.showToastFromResId(R.string.nickname_length_tip);
                } else if (!CommonUtils.isValidNickname(nickname)) {
                    ToastUtils.showToastFromResId(R.string.nickname_text_tip);
                } else {
                    callback.onNextStep();
                }
            }
        });

        avatarView = (ImageView) view.findViewById(R.id.image_avatar);
        avatarView.setOnClickListener(this);
        if (!TextUtils.isEmpty(AccountManager.getInstance().getHeadPictureUrl())) {
            // Skips Glide's memory cache so the picture is fetched again rather than taken from
            // memory; a default head is shown on error.
            com.bumptech.glide.Glide.with(this)
                    .load(AccountManager.getInstance().getHeadPictureUrl())
                    .dontAnimate()
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_default_head)
                    .placeholder(R.drawable.icon_photo_loading)
                    .priority(Priority.HIGH)
                    .into(avatarView);
        }

        nicknameInput = (EditText) view.findViewById(R.id.nickname_input);
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw, untrimmed length: 1 character disables the button, 2 or 20 enable
                // it, and 21 disables it.
                if (s.toString().length() < 2 || s.toString().length() > 20) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        // setText triggers the watcher, and the next line then enables the button whatever the
        // stored name's length.
        if (!TextUtils.isEmpty(AccountManager.getInstance().getNickName())) {
            nicknameInput.setText(AccountManager.getInstance().getNickName());
            nextButton.setEnabled(true);
        }

        ((TextView) view.findViewById(R.id.upload_avator)).setOnClickListener(this);

        // Sets tempFile before any camera request can use it.
        restoreTempFile(savedInstanceState);

        return view;
    }

    public void showToast(int messageResId) {
        Toast.makeText(getActivity(), messageResId, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns the raw text, spaces included.
     */
    public String getNickname() {
        return nicknameInput.getText().toString();
    }

    /**
     * The camera writes into this file, and onActivityResult reads the shot from the same file, so
     * it must not change between the two.
     */
    private File tempFile;

    /**
     * Request codes that onActivityResult uses to tell camera, album and crop results apart.
     */
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_ALBUM = 1001;
    private static final int REQUEST_CROP = 1002;

    /**
     * Takes the file saved under "tempFile" if there is one; otherwise it names a new .jpg in the
     * image directory after the current time in milliseconds.
     */
    private void restoreTempFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(CommonUtils.getOrCreateDir(AppConfig.imageDir),
                    System.currentTimeMillis() + ".jpg");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so that a shot taken while the activity was being re-created is still found under
        // the same file.
        outState.putSerializable("tempFile", tempFile);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to PermissionUtils together with imagePicker's listener.
        PermissionUtils.onRequestPermissionsResult(getActivity(), requestCode, permissions,
                grantResults, imagePicker.getPermissionListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_avatar:
            case R.id.upload_avator:
                // The picture and the upload text both open the same choice dialog.
                imagePicker.showAvatarDialog();
                break;

            default:
                break;
        }
    }

    private PermissionUtils.PermissionCallback pickerListener = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 100: {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri uri = Uri.fromFile(tempFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    try {
                        startActivityForResult(intent, REQUEST_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToastFromResId(R.string.no_camera);
                        Log.e(TAG, "activity not found");
                    }
                    break;
                }

                case 1: {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image*//*");
                    try {
                        startActivityForResult(intent, REQUEST_ALBUM);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToastFromResId(R.string.no_album);
                        Log.e(TAG, "activity not found");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result the crop starts from tempFile, not from data.
        if (requestCode == REQUEST_CAMERA) {
            // 已经返回了拍摄照片的数据
            // 启动截取图片的Activity
            if (resultCode == getActivity().RESULT_OK) {
                AvatarHelper.startCrop(this, REQUEST_CROP, Uri.fromFile(tempFile));
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // 已经返回了用户选择的照片信息
            // 启动截取图片的Activity
            if (resultCode == getActivity().RESULT_OK) {
                // An album result without data is ignored.
                if (data != null) {
                    AvatarHelper.startCrop(this, REQUEST_CROP, data.getData());
                }
            }
        } else if (requestCode == REQUEST_CROP) {
            // A crop result is used only when data holds a non-empty "path"; the bitmap is shown
            // before the file is passed to callback.uploadAvatar.
            if (data != null) {
                String filePath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(filePath)) {
                    Bitmap bmp = BitmapUtils.loadBitmap(filePath);
                    avatarView.setImageBitmap(bmp);
                    File file = new File(filePath);
                    callback.uploadAvatar(file);
                }
            }
        }
    }

    private void startCrop(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * Null until onCreateView creates it.
     */
    AvatarHelper imagePicker;

    @Override
    public void onTakePhoto() {
        // Uses the same tempFile URI that the REQUEST_CAMERA branch of onActivityResult crops.
        AvatarHelper.startCamera(this, REQUEST_CAMERA, Uri.fromFile(tempFile));
    }

    @Override
    public void onPickPhoto() {
        // The picked image comes back as data in onActivityResult under REQUEST_ALBUM.
        AvatarHelper.startAlbum(this, REQUEST_ALBUM);
    }
}
