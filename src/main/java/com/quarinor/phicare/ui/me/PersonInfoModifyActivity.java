/*
 * Edits the signed-in user's profile: avatar, nickname, birthday, height, weight, city and
 * description, pre-filled from `AccountManager`. Tapping the avatar goes through `AvatarHelper`'s
 * dialog, then the camera or gallery, then the crop screen. The cropped file is shown and passed
 * to the presenter for upload. The title bar's save action validates the fields in a fixed order
 * and passes them to the presenter, which reports back through `showMessage` and `onCommitResult`.
 * City comes from `LocationHelper` on open or from `LocationActivity`. A global layout listener
 * shrinks the scroll view above the soft keyboard.
 */
package com.quarinor.phicare.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.me.PersonInfoContract;
import com.quarinor.phicare.presenter.me.PersonInfoPresenter;
import com.quarinor.phicare.data.model.location.LocationInfo;
import com.quarinor.phicare.data.model.ValueTextWatcher;
import com.quarinor.phicare.transaction.location.TransactionService;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.me.location.LocationActivity;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.DateUtils;
import com.quarinor.phicare.util.LocationHelper;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.PermissionUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.birthday.BirthdayPicker;

import java.io.File;

public class PersonInfoModifyActivity extends BaseActivity
    implements View.OnClickListener, PersonInfoContract.View, AvatarHelper.AvatarCallback {

  private static final String TAG = "PersonInfoModifyActivity";

  /**
   * Request codes for `startActivityForResult`; `onActivityResult` tells the avatar, crop and city
   * flows apart by them.
   */
  private static final int REQUEST_TAKE_PHOTO = 1000;
  private static final int REQUEST_PICK_PHOTO = 1001;
  private static final int REQUEST_CROP_PHOTO = 1002;
  private static final int REQUEST_LOCATION = 1003;

  /**
   * Upper limit enforced by the description `TextWatcher`, which trims longer input back to this
   * many characters.
   */
  private static final int MAX_DESCRIPTION_LENGTH = 140;

  AccountManager userInfo;
  ImageView oldAvatarView;
  LinearLayout avatarArea;
  EditText nicknameEdit;
  EditText genderEdit;
  TextView birthdayView;
  EditText heightEdit;
  EditText weightEdit;
  TextView cityView;
  EditText descriptionEdit;
  ScrollView scrollView;
  View decorView;
  LocationInfo location;
  /**
   * Target file for the camera's full-size output; the same file is later passed to the crop
   * screen.
   */
  File tempImageFile;
  AvatarHelper avatarHelper;

  PersonInfoContract.Presenter presenter;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.personinfo_modify);
    presenter = new PersonInfoPresenter(this, this);
    presenter.setView(baseView);

    userInfo = AccountManager.getInstance();
    avatarHelper = new AvatarHelper(this);
    // The helper's callbacks come back to `onTakePhoto` and `onPickPhoto` below, which supply this
    // activity's request codes.
    avatarHelper.setCallback(this);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    decorView = getWindow().getDecorView();
    // The keyboard listener is added on LOLLIPOP and up, and `onDestroy` removes it under the same
    // check, so add and remove stay paired.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }
    initViews();
    // Must run on every creation so `tempImageFile` is set before a camera result can arrive.
    initTempImageFile(savedInstanceState);
  }

  @Override protected void onStart() {
    super.onStart();
    // Runs after `initViews`, so focus ends on the avatar image rather than on an edit field when
    // the screen appears.
    oldAvatarView.setFocusableInTouchMode(true);
    oldAvatarView.requestFocus();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
      decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }
  }

  private void initViews() {
    PhiTitleBar titleBar = (PhiTitleBar) findViewById(R.id.phiTitleBar);
    TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.person_info);

    titleBar.setLeftImageResource(R.drawable.button_back);
    titleBar.setLeftClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    titleBar.setActionTextColor(R.color.white);
    // Checks run in order and only the first failure is shown as a toast. The order is: nickname
    // of at least 2 non-blank characters, then nickname characters, height 30–240, weight 3–150, a
    // chosen birthday, network, and no emoji in the description.
    titleBar.addAction(new PhiTitleBar.TextAction(getString(R.string.save)) {
      @Override public void performAction(View view) {
        String nickName = nicknameEdit.getText().toString();
        String birthday = birthdayView.getText().toString();
        String height = heightEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String description = descriptionEdit.getText().toString();

        if(TextUtils.isEmpty(nickName)||nickName.trim().length()<2) {
          ToastUtils.showToastFromResId(R.string.nickname_length_tip);
        } else if(!CommonUtils.isValidNickname(nickName)){
            ToastUtils.showToastFromResId(R.string.nickname_text_tip);
        }else if(TextUtils.isEmpty(height) ||
            parseNumber(height) < 30 || parseNumber(height) > 240) {
          ToastUtils.showToastFromResId(R.string.height_invalid);
        } else if(TextUtils.isEmpty(weight) ||
            parseNumber(weight) < 3 || parseNumber(weight) > 150) {
          ToastUtils.showToastFromResId(R.string.weight_invalid);
        } else if(TextUtils.isEmpty(birthday)) {
          ToastUtils.showToastFromResId(R.string.birthday_tip);
        } else if(!CommonUtils.isNetworkAvailable(PersonInfoModifyActivity.this)) {
          ToastUtils.showToastFromResId(R.string.please_check_net);
        } else if(CommonUtils.containsEmoji(description)){
          ToastUtils.showToastFromResId(R.string.no_support_emoji);
        } else{
          // By this point height and weight have passed `parseNumber`, so `Double.parseDouble`
          // below cannot throw on them.
          String formatBirthday = DateUtils.formatDateTime(birthday, "yyyy-MM-dd HH:mm:ss");
            presenter.saveInfo(nickName, formatBirthday, Double.parseDouble(height),
                Double.parseDouble(weight), description, location);
        }
      }
    });

    oldAvatarView = (ImageView) findViewById(R.id.old_avatar);
    oldAvatarView.setOnClickListener(this);

    avatarArea = (LinearLayout) findViewById(R.id.avatar_area);
    avatarArea.setOnClickListener(this);

    // With no stored URL, the layout's own image stays in place.
    if(!TextUtils.isEmpty(userInfo.getHeadPictureUrl())) {
        AvatarHelper.loadAvatar(userInfo.getHeadPictureUrl(), oldAvatarView);
    }

    nicknameEdit = (EditText) findViewById(R.id.nickname_modify);
    genderEdit = (EditText) findViewById(R.id.gender_modify);
    birthdayView = (TextView) findViewById(R.id.birthday_modify);
    cityView = (TextView) findViewById(R.id.city_modify);
    cityView.setOnClickListener(this);

    descriptionEdit = (EditText) findViewById(R.id.description_modify);
    descriptionEdit.setText(userInfo.getDescription());
    descriptionEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Drops characters from the end until 140 remain, then replaces the content. The `clear`
        // and `append` call this watcher again, but the text is then within the limit, so it stops
        // there.
        if (s.toString().length() > MAX_DESCRIPTION_LENGTH) {
          String substring = s.toString();
          ToastUtils.showToastFromResId(R.string.input_limit);
          while (substring.length() > MAX_DESCRIPTION_LENGTH) {
            substring = substring.substring(0, substring.length() - 1);
          }
          s.clear();
          s.append(substring);
        }
      }
    });

    nicknameEdit.setText(userInfo.getNickName());
    CommonUtils.focusEditText(nicknameEdit);
    // Passing 20 lets the filter keep at most 19 characters; see `MaxLengthFilter`.
    nicknameEdit.setFilters(new InputFilter[]{new MaxLengthFilter(20)});

    String mGender = userInfo.getGender();
    if (!TextUtils.isEmpty(mGender)) {
      // The stored value "1" shows as man; any other non-empty value shows as woman.
      genderEdit.setText(mGender.equals("1") ? R.string.man : R.string.woman);
    }

    String mBirthday = userInfo.getBirthday();
    if (!TextUtils.isEmpty(mBirthday)) {
      // Keeps only the date part before the first space, e.g. "1990-05-01 00:00:00" becomes
      // "1990-05-01".
      mBirthday = mBirthday.split(" ")[0];
      birthdayView.setText(mBirthday);
    }
    birthdayView.setOnClickListener(this);

    heightEdit = (EditText) findViewById(R.id.height_modify);
    // The stored height is parsed with `Float.parseFloat` and reformatted for display.
    if (!TextUtils.isEmpty(userInfo.getHeight())) {
      heightEdit.setText(
          CommonUtils.formatHeight(Float.parseFloat(userInfo.getHeight())));
    }

    // Asks for the current location at open; the answer arrives through `locationListener`. A city
    // chosen later in `LocationActivity` replaces it.
    LocationHelper.requestLocation(this, locationListener, false);

    // Touches anywhere on the height row are forwarded to the edit field, so tapping the row
    // focuses it and positions the cursor as a direct tap would.
    findViewById(R.id.height_linear).setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        heightEdit.requestFocus();
        return heightEdit.onTouchEvent(event);
      }
    });

    weightEdit = (EditText) findViewById(R.id.weight_modify);
    weightEdit.addTextChangedListener(new ValueTextWatcher(weightEdit));
    if (!TextUtils.isEmpty(userInfo.getWeight())) {
      weightEdit.setText(
          CommonUtils.formatWeight(Float.parseFloat(userInfo.getWeight())));
    }
    findViewById(R.id.weight_linear).setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        weightEdit.requestFocus();
        return weightEdit.onTouchEvent(event);
      }
    });
  }

  /** The number in the text, or -1 when it holds none (such as "."), which every range refuses. */
  private static double parseNumber(String text) {
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Reuses the file saved in `onSaveInstanceState` when the activity is recreated, for example
   * while the camera app was in front, so the returned photo is looked for in the same file.
   * Otherwise it names a new file after the current time in milliseconds, inside the app image
   * directory.
   */
  private void initTempImageFile(Bundle savedInstanceState) {
    if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
      tempImageFile = (File) savedInstanceState.getSerializable("tempFile");
    } else{
      tempImageFile = new File(CommonUtils.getOrCreateDir(AppConfig.imageDir),
          System.currentTimeMillis() + ".jpg");
    }
  }

  /**
   * Stores `tempImageFile` under the key that `initTempImageFile` reads back.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("tempFile", tempImageFile);
  }

  /**
   * Caps the nickname at one less than the given maximum. It shows a toast whenever the input is
   * cut, and keeps as much of the typed text as fits.
   */
  class MaxLengthFilter implements InputFilter {
    private int mMaxLength;

    public MaxLengthFilter(int max) {
      mMaxLength = max - 1;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
        Spanned dest, int dstart, int dend) {
      // Room left once the text being replaced is removed. For example, with a limit of 19, an
      // 18-character field and 3 typed characters, `keep` is 19 - 18 = 1.
      int keep = mMaxLength - (dest.length() - (dend - dstart));
      if(keep < end - start) {
        ToastUtils.showToastFromResId(R.string.input_limit);
      }
      // No room at all means the input is rejected entirely. Returning null means the input fits
      // and is accepted unchanged.
      if (keep <= 0) {
        return "";
      } else if (keep >= end - start) {
        return null; // keep original
      } else {
        // `keep` is converted from a count into an end index within `source`. In the example
        // above, only the first of the 3 typed characters is kept.
        keep += start;
        return source.subSequence(start, keep);
      }
    }
  }

  /**
   * Keeps the form above the soft keyboard by setting the scroll view's bottom margin to the
   * height the keyboard hides.
   */
  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      Point point = new Point();
      getWindowManager().getDefaultDisplay().getSize(point);
      int allHeight = point.y;
      Rect rect = new Rect();
      decorView.getWindowVisibleDisplayFrame(rect);
      int visibleHeight = rect.bottom;
      // For example, a 1920-pixel display whose visible frame ends at 1200 gives 720; with no
      // keyboard, the difference is 0 (or whatever system area lies below the frame).
      int diffHeight = allHeight - visibleHeight;
      Logger.d(TAG, "allHeight=" + allHeight + ",visibleHeight=" + visibleHeight + ",diffHeight=" + diffHeight);
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
      // Layout is requested only when the margin actually changes, because each layout pass fires
      // this listener again.
      if(layoutParams.bottomMargin!=diffHeight) {
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, diffHeight);
        scrollView.requestLayout();
      }
    }
  };

  /**
   * Forwards the results with `AvatarHelper`'s listener, which resumes the camera or gallery step
   * once permission is granted.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, avatarHelper.getPermissionListener());
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.avatar_area:
      case R.id.old_avatar:
        avatarHelper.showAvatarDialog();
        break;
      case R.id.birthday_modify:
        CommonUtils.hideKeyboard(PersonInfoModifyActivity.this);
        String birthday = birthdayView.getText().toString();
        // The picker starts at the date currently shown and writes the chosen date back into the
        // same view, which the save action later reads.
        new BirthdayPicker(PersonInfoModifyActivity.this).setBirthday(birthday).setOnBirthdayPickedListener(
            new BirthdayPicker.OnBirthdayPickedListener() {
              @Override
              public void onBirthdayPicked(String selectedDate) {
                birthdayView.setText(selectedDate);
              }
            }).showPicker();
        break;

      case R.id.city_modify:
        Intent intent = new Intent(this, LocationActivity.class);
        Bundle bundle = new Bundle();
        // The current location is passed in, which may be null if none has been resolved yet.
        bundle.putSerializable("location", location);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_LOCATION);
        break;
      default:
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // If the city screen is cancelled and no city was ever set, automatic location is tried again.
    if (requestCode == REQUEST_LOCATION){
      if (resultCode == RESULT_OK) {
        setLocation((LocationInfo) data.getExtras().get("location"));
      } else if(location == null){
        LocationHelper.requestLocation(this, locationListener, false);
      }
    } else if (requestCode == REQUEST_TAKE_PHOTO) {
      // The camera wrote into `tempImageFile`, so that file is what goes to the crop screen.
      if (resultCode == RESULT_OK) {
        AvatarHelper.startCrop(this, REQUEST_CROP_PHOTO, Uri.fromFile(tempImageFile));
      }
    } else if (requestCode == REQUEST_PICK_PHOTO) {
      // A gallery result carries the chosen image's Uri as its data.
      if (resultCode == RESULT_OK && data != null) {
        AvatarHelper.startCrop(this, REQUEST_CROP_PHOTO, data.getData());
      }
    } else if(requestCode == REQUEST_CROP_PHOTO){
      // A crop result is acted on whenever data with a non-empty "path" extra comes back, whatever
      // the result code. The cropped image is shown right away, and the same file is passed to the
      // presenter for upload.
      if (data != null) {
        String img_path = data.getStringExtra("path");
        if (!TextUtils.isEmpty(img_path)) {
          Bitmap bitmap = BitmapUtils.loadBitmap(img_path);
          oldAvatarView.setImageBitmap(bitmap);
          File imageFile = new File(img_path);
          presenter.uploadAvatar(imageFile);
        }
        return;
      }
    }
  }

  /**
   * Switches to the UI thread because `setLocation` writes to `cityView`.
   */
  private TransactionService.LocationCallback locationListener = new TransactionService.LocationCallback() {
    @Override
    public void onLocationResult(final LocationInfo locationInfo) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          setLocation(locationInfo);
        }
      });
    }
  };

  /**
   * Null locations and locations without a city name are ignored, so the previously shown city and
   * `location` stay as they were.
   */
  public void setLocation(LocationInfo locationInfo) {
    if (locationInfo != null) {
      String name = locationInfo.getCityName();
      if (!TextUtils.isEmpty(name)) {
        location = locationInfo;
        cityView.setText(name);
      }
    }
  }

  @Override public Context getContext() {
    return this;
  }

  @Override public void showMessage(int msgId) {
    ToastUtils.showToastFromResId(msgId);
  }

  /**
   * Success ends the screen with `RESULT_OK`. Failure keeps the user on the form and shows the
   * network message.
   */
  @Override public void onCommitResult(boolean succeed) {
    if (succeed) {
      setResult(RESULT_OK);
      finish();
    } else {
      showMessage(R.string.please_check_net);
    }
  }

  /**
   * Called directly from the avatar dialog, or after the permissions are granted. The camera
   * writes into `tempImageFile`, whose result is then cropped.
   */
  @Override public void onTakePhoto() {
    AvatarHelper.startCamera(this, REQUEST_TAKE_PHOTO, Uri.fromFile(tempImageFile));
  }

  @Override public void onPickPhoto() {
    AvatarHelper.startAlbum(this, REQUEST_PICK_PHOTO);
  }
}
