/*
 * Lets the user pick a new avatar, either by taking a photo or by choosing one from the gallery,
 * and opens the camera, gallery and crop screens for that. `showAvatarDialog` checks runtime
 * permissions first. If they are missing, it requests them and waits: the host must forward its
 * permission results so that `permissionListener` can fire `AvatarCallback`. If they are already
 * granted, the callback fires at once. The static helpers start the camera, gallery and crop
 * screens from either an `Activity` or an `android.app.Fragment`, resolve a local avatar file
 * path, and load an avatar URL into an `ImageView` with Glide.
 */
package com.quarinor.phicare.ui.me;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.widgets.PhiAvatarDialog;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.PermissionUtils;
import com.quarinor.phicare.util.Preferences;
import com.quarinor.phicare.util.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AvatarHelper {

  /**
   * Held weakly so the helper does not keep a finished activity alive; `showAvatarDialog` does
   * nothing once the activity has been collected.
   */
  private WeakReference<Activity> activityRef;

  private AvatarCallback callback;

  private String[] pickOptions;

  /**
   * Runs the step that was blocked by a permission request: code 100 continues a photo capture and
   * code 1 continues a gallery pick. Any other code, or a null callback, is ignored.
   */
  private PermissionUtils.PermissionCallback permissionListener = new PermissionUtils.PermissionCallback() {
    @Override
    public void onPermissionGranted(int requestCode) {
      switch (requestCode) {
        case 100:
          if(callback != null) {
            callback.onTakePhoto();
          }
          break;
        case 1:
          if(callback != null) {
            callback.onPickPhoto();
          }
          break;
      }
    }
  };

  /**
   * Returns the cached avatar path when one is set; otherwise returns the path for
   * "default_avatar.png", first writing the bundled default head drawable there as a bitmap if no
   * file exists yet.
   */
  public static String getAvatarPath(Context context) {
    String filePath = DataRepository.peekInstance().getLocalSource().getCachedAvatarPath();
    if(TextUtils.isEmpty(filePath)) {
      filePath = Preferences.getInstance().getFilePath("default_avatar.png");
      File file = new File(filePath);
      if(!file.exists()) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_default_head);
        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        Preferences.getInstance().saveBitmap(bitmap, "default_avatar.png");
      }
    }
    return filePath;
  }

  public static void setAvatarPath(String avatarPath) {
    DataRepository.peekInstance().getLocalSource().setAvatarPath(avatarPath);
  }

  /**
   * Asks any installed camera app to write its full-size photo into `file` through `EXTRA_OUTPUT`;
   * the result comes back to `onActivityResult` under `code`. A null activity or file means
   * nothing is launched and nothing is reported.
   */
  public static void startCamera(Activity activity, int code, Uri file) {
    if(activity != null && file != null) {
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
      try {
        activity.startActivityForResult(intent, code);
      } catch(ActivityNotFoundException e) {
        Logger.e("Avatar", "activity not found");
        ToastUtils.showToastFromResId(R.string.no_camera);
      }
    }
  }

  /**
   * Opens a picker limited to image MIME types; the chosen image's Uri arrives in the result
   * Intent's data under `code`.
   */
  public static void startAlbum(Activity activity, int code) {
    if(activity != null) {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      try {
        activity.startActivityForResult(intent, code);
      } catch(ActivityNotFoundException e) {
        Logger.e("Avatar", "activity not found");
        ToastUtils.showToastFromResId(R.string.no_album);
      }
    }
  }

  /**
   * Hands the image Uri to `ClipImageActivity` as the Intent data. Unlike the camera and gallery
   * launches, this one has no `ActivityNotFoundException` handling, because it targets a component
   * of this app.
   */
  public static void startCrop(Activity activity, int code, Uri file) {
    if(activity != null && file != null) {
      Intent intent = new Intent(activity, ClipImageActivity.class);
      intent.setData(file);
      activity.startActivityForResult(intent, code);
    }
  }

  /**
   * Fragment version of the camera launch; the result is delivered to the fragment's
   * `onActivityResult` rather than the activity's.
   */
  public static void startCamera(Fragment fragment, int code, Uri file) {
    if(fragment != null && file != null) {
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
      try {
        fragment.startActivityForResult(intent, code);
      } catch(ActivityNotFoundException e) {
        ToastUtils.showToastFromResId(R.string.no_camera);
        Logger.e("Avatar", "activity not found");
      }
    }
  }

  public static void startAlbum(Fragment fragment, int code) {
    if(fragment != null) {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      try {
        fragment.startActivityForResult(intent, code);
      } catch(ActivityNotFoundException e) {
        Logger.e("Avatar", "activity not found");
        ToastUtils.showToastFromResId(R.string.no_album);
      }
    }
  }

  public static void startCrop(Fragment fragment, int code, Uri file) {
    if(fragment != null && file != null) {
      // The Intent is built from the fragment's host activity, so the fragment must be attached
      // when this is called.
      Intent intent = new Intent(fragment.getActivity(), ClipImageActivity.class);
      intent.setData(file);
      fragment.startActivityForResult(intent, code);
    }
  }

  /**
   * Loads through the application context, so the request is tied to the application lifecycle
   * rather than to the view's screen. It bypasses the memory cache, shows a loading icon
   * meanwhile, and falls back to the default head image on error.
   */
  public static void loadAvatar(String avatarUrl, ImageView imageView) {
    Glide.with(PhiCareApp.getContext())
        .load(avatarUrl)
        .skipMemoryCache(true)
        .dontAnimate()
        .error(R.drawable.ic_default_head)
        .placeholder(R.drawable.icon_photo_loading)
        .priority(Priority.HIGH)
        .into(imageView);
  }

  /**
   * The activity must be non-null here, since the two dialog labels are read from its resources
   * immediately.
   */
  public AvatarHelper(Activity activity) {
    activityRef = new WeakReference<Activity>(activity);
    pickOptions = new String[2];
    pickOptions[0] = activity.getString(R.string.take_photo);
    pickOptions[1] = activity.getString(R.string.album);
  }

  public PermissionUtils.PermissionCallback getPermissionListener() {
    return permissionListener;
  }

  public void setCallback(AvatarCallback callback) {
    this.callback = callback;
  }

  /**
   * Builds and shows a fresh two-choice dialog on each call. Each choice either proceeds through
   * the callback and closes the dialog, or requests permission and leaves the dialog open.
   */
  public void showAvatarDialog() {
    if(activityRef.get() != null) {
      final Activity context = activityRef.get();
      final PhiAvatarDialog avatarDialog = PhiAvatarDialog.create(context);
      avatarDialog.setCameraClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // From API 23 (M), the camera choice needs both CAMERA and READ_EXTERNAL_STORAGE granted
          // at runtime; if either is missing, both are requested together. Below M, they are
          // granted at install time.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
              (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                  ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            PermissionUtils.requestAllMultiplePermissions(context, permissionListener);
          }else {
            if (callback != null) {
              callback.onTakePhoto();
            }
            // Dismissed only on the direct path; after a permission request the dialog stays up
            // while the callback waits for the result.
            avatarDialog.dismiss();
          }
        }
      });
      avatarDialog.setAlbumClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The gallery choice needs only READ_EXTERNAL_STORAGE. Request code 1 matches the pick
          // branch in `permissionListener`.
          if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)!=PackageManager.PERMISSION_GRANTED){
            PermissionUtils.requestPermission(context, 1, permissionListener);
          } else{
            if (callback != null) {
              callback.onPickPhoto();
            }
            avatarDialog.dismiss();
          }

        }
      });
      avatarDialog.show();
    }
  }

  /**
   * Implemented by the host to launch the actual camera or gallery screen with its own request
   * codes.
   */
  public interface AvatarCallback {

    void onTakePhoto();

    void onPickPhoto();
  }
}
