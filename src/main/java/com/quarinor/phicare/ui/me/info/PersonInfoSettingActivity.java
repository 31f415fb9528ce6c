/*
 * Runs a five-step profile wizard (nickname, gender, height, weight, birthday), where each step is
 * a fragment added on top of the previous one. The stack entry for each step is named after that
 * step's index. `stepIndex` is the single cursor into both `fragments` and `stepTitles`. Moving
 * forward comes from the nickname page's callback (`onNicknameNext`) and from the next button
 * (`saveAndAdvance`); each stores the current step's value in the presenter before adding the next
 * page. Back navigation pops one step at a time. On the first step, going back asks whether to
 * leave, which clears the session and opens login. The last step saves through the presenter, and
 * `onSaveSuccess` then opens the main page.
 */
package com.quarinor.phicare.ui.me.info;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.quarinor.phicare.R;
import com.quarinor.phicare.mvp.presenter.ProfileContract;
import com.quarinor.phicare.mvp.presenter.ProfilePresenter;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.me.LoginActivity;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.alertdialog.ConfirmDialog;

public class PersonInfoSettingActivity extends BaseActivity implements View.OnClickListener,
        ProfileContract.View {

    /**
     * Assigned in `onCreate` before the first step is added; the title-bar listener reads it only
     * when clicked.
     */
    FragmentManager fragmentManager;
    //记录当前位置
    int stepIndex;
    /**
     * Its title is kept in step with `stepIndex` from `stepTitles`.
     */
    PhiTitleBar titleBar;
    /**
     * Hidden on the nickname step, which advances through its own callback. It reads "next" on
     * steps 1 to 3 and "save" on step 4.
     */
    Button nextButton;

    //记录数据
    ProfileContract.ProfileListener presenter;

    //昵称
    InfoNicknameFragment nicknameFragment = new InfoNicknameFragment();
    //性别
    InfoGenderFragment genderFragment = new InfoGenderFragment();
    //身高
    InfoHeightFragment heightFragment = new InfoHeightFragment();
    //体重
    InfoWeightFragment weightFragment = new InfoWeightFragment();
    //生日
    InfoBirthdayFragment birthdayFragment = new InfoBirthdayFragment();
    //fragment step
    Fragment[] fragments = {nicknameFragment, genderFragment,
            heightFragment, weightFragment, birthdayFragment};
    /**
     * Parallel to `fragments`: index n is the title for step n, valid for 0 to 4.
     */
    int[] stepTitles = {R.string.nickname_avatar, R.string.gender,
            R.string.height, R.string.weight, R.string.birthday};

    private final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.setupWindow(this);
        setContentView(R.layout.person_info);
        initViews();
        fragmentManager = getFragmentManager();

        // The presenter must exist before it is handed to the fragments below. Height and weight
        // get it as their gender provider, and it also holds the gender stored at step 1.
        presenter = new ProfilePresenter(this);
        presenter.setAvatarCallback(avatarCallback);
        nicknameFragment.setCallback(presenter);
        heightFragment.setGenderProvider(presenter);
        weightFragment.setGenderProvider(presenter);
        // Needs `fragmentManager`, so it must stay after the assignment above.
        showNicknameStep();
    }

    private void initViews() {
        titleBar = (PhiTitleBar) findViewById(R.id.phiTitleBar);
        TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.nickname);
        titleBar.setLeftImageResource(R.drawable.button_back);

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One entry means only the nickname step is showing, so going back would leave the
                // wizard.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    showExitDialog();
                } else {
                    // Decrement `stepIndex` and fix the title and button first, then pop every
                    // entry above the new step's named entry. Example: from step 3, `stepIndex`
                    // becomes 2 and entries above "2" are popped, leaving the height page.
                    goToPreviousStep();
                    goToStep(stepIndex);
                }
            }
        });
        nextButton = (Button) findViewById(R.id.info_next);
        nextButton.setOnClickListener(this);
    }

    private void showNicknameStep() {
        // Called while `stepIndex` still holds its default 0, so this entry is named "0".
        addFragment(nicknameFragment);
        stepIndex = 0;
        nextButton.setVisibility(View.GONE);
    }

    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.person_fragment_container, fragment);
        // The name is the step index the fragment belongs to. Callers increment `stepIndex` while
        // evaluating the argument, so the weight page, for example, is stored as "3". `goToStep`
        // relies on these names.
        transaction.addToBackStack(String.valueOf(stepIndex));
        transaction.commit();
    }

    /**
     * 退出个人信息设置的弹框
     */
    private void showExitDialog() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(PersonInfoSettingActivity.this);
        deleteDialog.setTitle(this.getResources().getString(R.string.exit_tips));
        deleteDialog.setLeftButton(getResources().getString(R.string.cancel),
                R.color.weight_line_color, new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void onLeftGuideClick() {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.setRightButton(getResources().getString(R.string.ok),
                R.color.syn_text_color, new ConfirmDialog.OnRightGuideClickListener() {
                    @Override
                    public void onRightGuideClick() {
                        // Confirming leaves to login and clears the session; cancelling keeps the
                        // user on the current step.
                        Intent intent = new Intent(PersonInfoSettingActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        CommonUtils.clearSession();
                        finish();
                    }
                });
        deleteDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    showExitDialog();
                    // The default handling is skipped, so back on the first step only opens the
                    // dialog and doesn't close the activity.
                    result = false;
                } else {
                    goToPreviousStep();
                    // Only the title, button and index are updated here; the activity's default
                    // back handling then pops the top fragment.
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }


    /**
     * 回退到前一个步骤
     * 比如，从第3个切换到第2个步骤
     */
    private void goToPreviousStep() {
        if (stepIndex != 0) {
            //显示上一个标题
            titleBar.setTitle(stepTitles[stepIndex - 1]);
            stepIndex--;
            // Always true after a decrement from at most 4, so leaving the save step restores the
            // "next" label.
            if (stepIndex <= 3) {
                nextButton.setText(R.string.next);
            }
            if (stepIndex == 0) {
                // Back on the nickname step, advancing goes through the nickname page again.
                nextButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_next:
                // The gender step needs a confirmation dialog before saving; its OK button calls
                // `saveAndAdvance`.
                if (stepIndex == 1) {
                    showGenderUnchangedDialog();
                } else {
                    saveAndAdvance();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request goes straight to the main page and closes the wizard.
        if (requestCode == this.REQUEST_CODE) {
            Intent intent = new Intent(this, MainPageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 先推栈到history某一步，在显示
     * 比如，当前是第4步，现在要切换到2，那么先pop到第2步，再显示
     */
    private void goToStep(int step) {
        // Flag 0 keeps the named entry itself and pops only those above it.
        fragmentManager.popBackStack(String.valueOf(step), 0);
        nextButton.setText(R.string.next);
        stepIndex = step;
    }

    @Override
    public void onNicknameNext() {
        // An empty nickname shows a hint and stays on step 0.
        if (TextUtils.isEmpty(nicknameFragment.getNickname())) {
            Toast.makeText(PersonInfoSettingActivity.this,
                    R.string.nickname_input_tip, Toast.LENGTH_SHORT).show();
        } else {
            presenter.setNickname(nicknameFragment.getNickname());
            // Reads the title before the index moves: from step 0 this shows the gender title and
            // adds `fragments[1]`.
            titleBar.setTitle(stepTitles[stepIndex + 1]);
            addFragment(fragments[++stepIndex]);
            // Shown again because step 0 had hidden it.
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void saveAndAdvance() {
        switch (stepIndex) {
            case 1:
                presenter.setGender(genderFragment.getGender());
                break;
            case 2:
                presenter.setHeight(heightFragment.getHeight());
                break;
            case 3:
                presenter.setWeight(weightFragment.getWeight());
                // The next page is the last step, so the button now reads "save".
                nextButton.setText(R.string.save);
                break;
            case 4:
                presenter.setBirthday(birthdayFragment.getBirthday());
                // The last step never advances. Offline it only shows a hint, so the user can
                // press save again. Online it hands off to `saveProfile`, and the presenter later
                // calls `onSaveSuccess` or `showError`.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    ToastUtils.showToastFromResId(R.string.please_check_net);
                    return;
                } else {
                    presenter.saveProfile();
                    return;
                }
            default:
                break;
        }
        // Shared by steps 1 to 3: after storing, show the next title and page. Example: on step 2,
        // the height is stored, the title becomes the weight title, and `fragments[3]` is added
        // under the name "3".
        titleBar.setTitle(stepTitles[stepIndex + 1]);
        addFragment(fragments[++stepIndex]);
    }

    /**
     * gender unchanged dialog
     */
    private void showGenderUnchangedDialog() {
        final ConfirmDialog deleteDialog = new ConfirmDialog(this);
        deleteDialog.setTitle(this.getResources().getString(R.string.gender_nochange));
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
                        // Stores the gender and moves to the height step; cancelling stays on the
                        // gender step.
                        saveAndAdvance();
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog.show();
    }

    /**
     * The nickname page's avatar helper asks for its permissions through this activity, so the
     * answers are handed on to that page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        nicknameFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public Button getNextButton() {
        return nextButton;
    }

    @Override
    public void showError(int errorCode) {
        // `errorCode` is passed as a string resource id, so it must name a string resource.
        Toast.makeText(PersonInfoSettingActivity.this, errorCode,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveSuccess() {
        Intent intent = new Intent(this, MainPageActivity.class);
        startActivity(intent);
        finish();
    }
}
