/*
 * Collects a family member's avatar, gender, nickname, weight, height and birthday in one form,
 * and either adds a new member or modifies an existing one. A member id in the launching intent
 * selects modify mode: the stored member is loaded into the form and the gender buttons are
 * locked. Otherwise the form starts blank in add mode. The avatar passes from the AvatarHelper
 * dialog to the camera or gallery, then to a crop screen, and finally into avatarPath through
 * onActivityResult. On "finish", validateInput gates buildMemberInfo, and the presenter's add or
 * modify callbacks set RESULT_OK and close the screen. A global layout listener shrinks the scroll
 * area so that fields stay reachable while the soft keyboard is open.
 */
package com.quarinor.phicare.ui.me.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.R;
import com.quarinor.phicare.constants.MemberManager;
import com.quarinor.phicare.mvp.member.MemberInfoContract;
import com.quarinor.phicare.mvp.member.MemberInfoPresenter;
import com.quarinor.phicare.util.BitmapUtils;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.DateUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.PermissionUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.model.MemberInfo;
import com.quarinor.phicare.data.model.ValueTextWatcher;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.me.AvatarHelper;
import com.quarinor.widgets.PhiRoundImageView;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.alertdialog.ConfirmDialog;

import java.io.File;

public class MemberInfoFormActivity extends BaseActivity
        implements View.OnClickListener, MemberInfoContract.View, AvatarHelper.AvatarCallback {
    private static final String TAG = "MemberInfoFormActivity";
    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_GALLERY = 1001;
    private static final int REQUEST_CROP = 1002;
    /**
     * Bundle key under which tempFile is saved, so a recreated activity reuses the same camera
     * output file.
     */
    private static final String TEMP_FILE_KEY = "temp_file";
    private PhiTitleBar titleBar;
    private PhiRoundImageView avatarView;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private EditText nameEdit;
    private EditText weightEdit;
    private EditText heightEdit;
    private TextView birthdayView;
    /** ScrollView */
    private ScrollView scrollView;

    /** 临时保存拍照取出的照片 */
    private File tempFile;
    /** avatar file path */
    private String avatarPath;
    /**
     * Either MODE_ADD or MODE_MODIFY. It is set in initView from whether memberId is empty, and it
     * decides what the finish action does.
     */
    private int mode;
    private MemberInfoContract.Presenter presenter;
    private AvatarHelper avatarPicker;

    private static final int MODE_ADD = 0;
    private static final int MODE_MODIFY = 1;

    /** decorView */
    private View decorView;
    /** globalLayoutListener */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // Compares the full display height with the bottom of the visible window frame. For
            // example, a 1920 display with the visible frame ending at 1180 gives diffHeight 740.
            // That value becomes the scroll view's bottom margin, so its content ends above
            // whatever covers the bottom. When the frame returns to 1920, the margin goes back to
            // 0.
            Point p = new Point();
            getWindowManager().getDefaultDisplay().getSize(p);
            int allHeight = p.y;
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int visibleHeight = rect.bottom;
            int diffHeight = allHeight - visibleHeight;
            Logger.d(TAG, "allHeight=" + allHeight + ",visibleHeight=" + visibleHeight + ",diffHeight=" + diffHeight);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            // Only changing the margin when it differs matters: requestLayout causes another
            // global layout pass, and an unconditional update would keep re-triggering this
            // listener.
            if (linearParams.bottomMargin != diffHeight) {
                linearParams.setMargins(linearParams.leftMargin, linearParams.topMargin, linearParams.rightMargin,
                        diffHeight);
                scrollView.requestLayout();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info_form);
        // initData must run first, because initView reads memberId to pick the mode.
        initData(savedInstanceState);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // avoid nick name auto focus
        avatarView.setFocusableInTouchMode(true);
        avatarView.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal uses the same API-level check as registration in initView, so the listener is
        // only removed where it was added.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        presenter = null;
        avatarPicker = null;
        tempFile = null;
    }

    private String memberId;
    private void initData(Bundle savedInstanceState) {
        presenter = new MemberInfoPresenter(this);
        presenter.setView(context);
        avatarPicker = new AvatarHelper(this);
        avatarPicker.setCallback(this);
        // An empty memberId means add mode. It is replaced only by a non-empty id from the intent,
        // so a missing or blank extra also gives add mode.
        memberId = "";
        // Starts from AvatarHelper's avatar path. A stored member's picture replaces it in
        // loadMember, and a crop result replaces it in onActivityResult.
        avatarPath = AvatarHelper.getAvatarPath(this);
        if (getIntent() != null) {
            String id = getIntent().getStringExtra(MemberManageActivity.EXTRA_MEMBER_ID);
            if (!TextUtils.isEmpty(id)) {
                memberId = id;
            }
        }
        // Either restores the camera temp file from a previous instance or creates a new one.
        restoreInstanceState(savedInstanceState);
    }

    private void initView() {
        // titlebar
        titleBar = (PhiTitleBar) findViewById(R.id.phiTitleBar);
        // The title text set here is replaced further down, once the mode is known.
        TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.clip_image);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setActionTextColor(R.color.white);
        titleBar.addAction(new PhiTitleBar.TitleAction(getString(R.string.finish)) {
            @Override
            public void onAction(View view) {
                // Add mode first asks for confirmation through showNoChangeDialog, because gender
                // is locked once a member exists (loadMember disables the gender buttons). Modify
                // mode sends the edited info straight away, tagged with the existing memberId,
                // since buildMemberInfo leaves the id unset.
                if (validateInput()) {
                    if (mode == MODE_ADD) {
                        showNoChangeDialog();
                    } else if (mode == MODE_MODIFY) {
                        MemberInfo info = buildMemberInfo();
                        info.setMemberId(memberId);
                        presenter.modifyMember(info);
                    }
                }
            }
        });
        // avatar
        avatarView = (PhiRoundImageView) findViewById(R.id.member_form_avatar);
        avatarView.setOnClickListener(this);
        // gender
        initGenderViews();
        // nickname
        nameEdit = (EditText) findViewById(R.id.member_form_name);
        // weight
        weightEdit = (EditText) findViewById(R.id.member_form_weight);
        weightEdit.addTextChangedListener(new ValueTextWatcher(weightEdit));
        // A touch anywhere in the weight row focuses the weight field and hands it the same event,
        // so the whole row behaves like the input. The field's own onTouchEvent result is returned
        // as the handled flag.
        findViewById(R.id.member_form_weight_area).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                weightEdit.requestFocus();
                return weightEdit.onTouchEvent(event);
            }
        });
        // height
        heightEdit = (EditText) findViewById(R.id.member_form_height);
        findViewById(R.id.member_form_height_area).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                heightEdit.requestFocus();
                return heightEdit.onTouchEvent(event);
            }
        });
        // bitrthday
        birthdayView = (TextView) findViewById(R.id.member_form_birthday);
        birthdayView.setOnClickListener(this);
        // The mode is decided only after every field view is bound, because loadMember writes into
        // all of them.
        if (!TextUtils.isEmpty(memberId)) {
            mode = MODE_MODIFY;
            titleBar.setTitle(R.string.modify_info);
            loadMember(memberId);
        } else {
            mode = MODE_ADD;
            titleBar.setTitle(R.string.member_add);
        }
        // scrollView and decorView must both be assigned before the listener is registered,
        // because the listener dereferences both on every layout pass.
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // SoftInputModeListener
        decorView = getWindow().getDecorView();
        // SDK Version >= LOLLIPOP
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    private void loadMember(String id) {
        // The member is read from MemberManager's local lookup. If the id is not found, nothing is
        // filled in, yet the screen stays in modify mode.
        MemberInfo info = MemberManager.getInstance(this).getMemberById(id);
        if (info != null) {
            // Using the stored picture as avatarPath lets an unchanged avatar pass validateInput
            // and be sent back on modify.
            avatarPath = info.getHeadPicture();
            Glide.with(this).load(avatarPath).dontAnimate()
                    .placeholder(R.drawable.icon_photo_loading).error(R.drawable.ic_default_head)
                    .priority(Priority.HIGH).into(avatarView);
            if (info.isMale()) {
                maleRadio.setChecked(true);
            } else {
                femaleRadio.setChecked(true);
            }
            maleRadio.setChecked(info.isMale());
            maleRadio.setEnabled(false);
            femaleRadio.setEnabled(false);
            nameEdit.setText(info.getNickname());
            heightEdit.setText(CommonUtils.formatHeight(info.getHeight()));
            // Weight is stored scaled by 1000 (see buildMemberInfo), so it is divided back before
            // display. For example, a stored 62500 shows as 62.5.
            weightEdit.setText(CommonUtils.formatWeight(info.getWeight() / 1000f));
            String birthday = info.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                // Only the part before the first space is shown. For example, "1990-05-12
                // 00:00:00" displays as "1990-05-12", which is the form buildMemberInfo re-expands
                // with the "yyyy-MM-dd HH:mm:ss" pattern.
                String[] date = birthday.split(" ");
                birthdayView.setText(date[0]);
            }
        }
    }

    private void initGenderViews() {
        int maleRes = R.drawable.btn_member_form_male_selector;
        int femaleRes = R.drawable.btn_member_form_female_selector;
        int size = getResources().getDimensionPixelOffset(R.dimen.member_form_gender_icon_size);
        maleRadio = (RadioButton) findViewById(R.id.member_form_male);
        Drawable maleDrawable = getResources().getDrawable(maleRes);
        // setCompoundDrawables draws each drawable at its current bounds. Without setBounds the
        // icons would have zero size, so both get the same square size from the dimension
        // resource.
        maleDrawable.setBounds(0, 0, size, size);
        maleRadio.setCompoundDrawables(maleDrawable, null, null, null);
        femaleRadio = (RadioButton) findViewById(R.id.member_form_female);
        Drawable femaleDrawable = getResources().getDrawable(femaleRes);
        femaleDrawable.setBounds(0, 0, size, size);
        femaleRadio.setCompoundDrawables(femaleDrawable, null, null, null);
        // init checked
        maleRadio.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.member_form_avatar:
            avatarPicker.showAvatarDialog();
            break;

        case R.id.member_form_birthday:
            CommonUtils.showDatePickerDialog(this);
            // The current birthday text, which is empty for a new member, is handed to the
            // presenter along with opening the picker.
            presenter.showDatePicker(birthdayView.getText().toString());
            break;

        default:
            break;
        }
    }

    private void restoreInstanceState(Bundle savedState) {
        if (savedState != null && savedState.containsKey(TEMP_FILE_KEY)) {
            tempFile = (File) savedState.getSerializable(TEMP_FILE_KEY);
        } else {
            // A fresh file in the app image directory, named from the current time in milliseconds
            // plus ".jpg". The camera writes to this file's Uri.
            tempFile = new File(CommonUtils.getOrCreateDir(AppConfig.imageDir),
                    System.currentTimeMillis() + ".jpg");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same file is saved so that, if the activity is recreated while the camera is open,
        // REQUEST_CAMERA still crops the file the camera actually wrote.
        outState.putSerializable(TEMP_FILE_KEY, tempFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CAMERA) {
            // The camera returns no image data here; it has already written to tempFile, so that
            // file's Uri is what gets cropped.
            if (resultCode == RESULT_OK) {
                // 返回拍照状态, 启动裁剪
                AvatarHelper.startCrop(this, REQUEST_CROP, Uri.fromFile(tempFile));
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // 从相册选择, 启动裁剪
            if (resultCode == RESULT_OK && intent != null) {
                // The gallery reports the chosen image as the result intent's data Uri, and that
                // Uri is passed on for cropping.
                AvatarHelper.startCrop(this, REQUEST_CROP, intent.getData());
            }
        } else if (requestCode == REQUEST_CROP && intent != null) {
            // 裁剪完成, 加载图片到界面。
            avatarPath = intent.getStringExtra("path");
            if (!TextUtils.isEmpty(avatarPath)) {
                Bitmap bitmap = BitmapUtils.decodeFile(avatarPath);
                avatarView.setImageBitmap(bitmap);
            }
        }
    }

    private void showNoChangeDialog() {
        // Confirmation shown before adding a member. Cancel only dismisses. OK builds the member
        // from the current fields and sends it to the presenter, and the outcome arrives in
        // onAddMemberResult.
        final ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setTitle(getResources().getString(R.string.gender_nochange));
        deleteDialog.setLeftButton(getResources().getString(R.string.cancel), R.color.syn_text_color,
                new ConfirmDialog.LeftClickListener() {

                    @Override
                    public void onLeftGuideClick() {
                        deleteDialog.dismiss();
                    }

                });
        deleteDialog.setRightButton(getResources().getString(R.string.ok), R.color.weight_line_color,
                new ConfirmDialog.OnRightGuideClickListener() {

                    @Override
                    public void onRightGuideClick() {
                        MemberInfo info = buildMemberInfo();
                        presenter.addMember(info);
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setBirthday(String date) {
        birthdayView.setText(date);
    }

    @Override
    public void showNetworkResult(boolean error) {
        if (error) {
            showToast(R.string.please_check_net);
        }
    }

    @Override
    public void onAddMemberResult(boolean success) {
        if (success) {
            showToast(R.string.add_member_success);
            // RESULT_OK tells MemberManageActivity to refresh its member list.
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(R.string.please_check_net);
        }
    }

    @Override
    public void onModifyMemberResult(boolean success) {
        if (success) {
            showToast(R.string.modify_member_success);
            setResult(RESULT_OK);
            finish();
        } else {
            showToast(R.string.please_check_net);
        }
    }

    @Override
    public void showToast(int resId) {
        ToastUtils.showToastFromResId(resId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are routed to AvatarHelper's listener, so a camera or storage request
        // that it started can continue once the permission is granted.
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                avatarPicker.getPermissionListener());
    }

    @Override
    public void onTakePhoto() {
        // The camera is told to write into tempFile, which the REQUEST_CAMERA branch of
        // onActivityResult later crops.
        AvatarHelper.startCamera(this, REQUEST_CAMERA, Uri.fromFile(tempFile));
    }

    @Override
    public void onPickPhoto() {
        AvatarHelper.startAlbum(this, REQUEST_GALLERY);
    }

    /**
     * Checks run in a fixed order, and only the first failure shows a toast. The order is nickname
     * length, nickname format, weight, height, birthday, avatar, then network. The nickname needs
     * at least 2 characters after trimming, although the untrimmed text is what gets
     * format-checked. Weight must lie within 3.0 to 150.0 and height within 30.0 to 240.0, both
     * bounds inclusive. For example, weight "2.5" fails and "150" passes. The method returns true
     * only when every check passes.
     */
    private boolean validateInput() {
        boolean result = false;
        // check nickname
        String nickname = nameEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String height = heightEdit.getText().toString();
        String birthday = birthdayView.getText().toString();
        if (!TextUtils.isEmpty(nickname) && nickname.trim().length() >= 2) {
            if (!CommonUtils.isValidNickname(nickname)) {
                showToast(R.string.nickname_text_tip);
            } else if (TextUtils.isEmpty(weight) || Double.parseDouble(weight) < 3.0
                    || Double.parseDouble(weight) > 150.0) {
                showToast(R.string.weight_invalid);
            } else if (TextUtils.isEmpty(height) || Double.parseDouble(height) < 30.0
                    || Double.parseDouble(height) > 240.0) {
                showToast(R.string.height_invalid);
            } else if (TextUtils.isEmpty(birthday)) {
                showToast(R.string.birthday_tip);
            } else if (TextUtils.isEmpty(avatarPath)) {
                showToast(R.string.avatar_tip);
            } else if (!CommonUtils.isNetworkAvailable(this)) {
                showToast(R.string.please_check_net);
            } else {
                result = true;
            }
        } else {
            showToast(R.string.nickname_length_tip);
        }
        return result;
    }

    private MemberInfo buildMemberInfo() {
        Logger.d(TAG, "mAvatarPath=" + avatarPath);
        MemberInfo info = new MemberInfo();
        String nickname = nameEdit.getText().toString();
        String weight = weightEdit.getText().toString();
        String height = heightEdit.getText().toString();
        String birthday = birthdayView.getText().toString();
        // Birthday text from the form, such as "1990-05-12", is reformatted with the date-time
        // pattern before it is stored on the member.
        birthday = DateUtils.formatDateTime(birthday, "yyyy-MM-dd HH:mm:ss");
        info.setHeadPicture(avatarPath);
        info.setNickname(nickname);
        info.setMale(maleRadio.isChecked());
        // Weight is multiplied by 1000 before storing. For example, "62.5" becomes 62500, and
        // loadMember divides by 1000 again. The parse assumes validateInput has already accepted
        // the text.
        info.setWeight(Float.valueOf(weight) * 1000f);
        info.setHeight(Float.valueOf(height));
        info.setBirthday(birthday);
        return info;
    }
}
