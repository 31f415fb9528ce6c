/*
 * Shows and saves the user's target body-fat rate (percent) and weight (kilograms). onCreate
 * creates the presenter, reads the gender, builds a title bar with back and save, and asks the
 * presenter to load the targets. The presenter replies through showTargetInfo. That method
 * inflates either the target page or a no-network page; on the target page it binds two items that
 * share one layout, each with a scale ruler whose callback writes a clamped value into a text
 * view. Save reads those text views back, scales the weight by 1000 and hands both values to the
 * presenter, and onSaveResult either closes the screen or shows a toast.
 */
package com.quarinor.phicare.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.account.AccountManager;
import com.quarinor.phicare.R;
import com.quarinor.phicare.presenter.me.MyTargetPresenter;
import com.quarinor.phicare.presenter.me.TargetContract;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.TitleBarUtils;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.data.remote.http.entry.UserTargetInfo;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.widgets.PhiTitleBar;
import com.quarinor.widgets.scale.BaseScaleView;
import com.quarinor.widgets.scale.PhiHorizontalScaleView;

public class MyTargetActivity extends BaseActivity implements TargetContract.TargetView {
    /**
     * Gender-based defaults used when a loaded target falls outside its range.
     */
    private static int defaultFemaleWeight = 60;
    private static int defaultMaleWeight = 50;
    private static int defaultMaleBfr = 13;
    private static int defaultFemaleBfr = 22;
    /**
     * Ruler ranges and clamp bounds: weight in kilograms, body-fat rate in percent.
     */
    private static int minWeight = 3;
    private static int maxWeight = 150;
    private static int minBfr = 5;
    private static int maxBfr = 45;
    public static final String TAG = "MyTargetActivity";
    private TextView bfrValueView;
    private PhiHorizontalScaleView bfrScaleRuler;
    private TextView weightValueView;
    private PhiHorizontalScaleView weightScaleRuler;
    private TextView bfrLowView;
    private TextView bfrStandardView;
    private TextView bfrHighView;
    private TextView weightLowView;
    private TextView weightStandardView;
    private TextView weightHighView;
    private TargetContract.TargetPresenter presenter;
    private boolean isMale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_target);
        initPresenter();
        initView();
    }

    private void initPresenter() {
        presenter = new MyTargetPresenter(this);
        presenter.attach(activityLifecycle);
        // A gender of "1" counts as male; any other value, including null, counts as not male.
        isMale = "1".equals(AccountManager.getInstance().getGender());
    }

    private void initView() {
        PhiTitleBar titleBar = findViewById(R.id.phiTitleBar);
        TitleBarUtils.setupTitleBarWithResId(this, titleBar, R.string.my_target);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setActionTextColor(R.color.white);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addAction(new PhiTitleBar.TextAction(this.getString(R.string.save)) {
            @Override
            public void performAction(View view) {
                // the target page stub is gone once it has been inflated
                if (CommonUtils.isNetworkAvailable(MyTargetActivity.this) && findViewById(R.id.page_my_target) == null) {
                    // Both text views hold whole numbers set by the rulers or the setTarget
                    // methods; the weight is sent times 1000 (65 becomes 65000), the reverse of
                    // the division in setTargetWeight.
                    float bfr = Float.parseFloat(bfrValueView.getText().toString());
                    int weight = Integer.parseInt(weightValueView.getText().toString()) * 1000;
                    presenter.saveTarget(bfr, weight);
                } else {
                    showToast(R.string.please_check_net);
                }
            }
        });
        presenter.loadTargetInfo();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToast(@StringRes int stringId) {
        ToastUtils.showToastFromResId(stringId);
    }

    @Override
    public void showTargetInfo(UserTargetInfo targetInfo) {
        // A null result is treated as a network failure and shows the no-network page instead of
        // the targets.
        if (targetInfo != null) {
            ViewStub viewStub = findViewById(R.id.page_my_target);
            viewStub.inflate();
            // Both items reuse the same child ids, so every lookup in the bind methods is scoped
            // to the item view passed in.
            bindFatRateItem(findViewById(R.id.my_target_fat_rate));
            bindWeightItem(findViewById(R.id.my_target_weight));
            bindTargetInfo(targetInfo);
        } else {
            ViewStub viewStub = findViewById(R.id.page_without_network);
            viewStub.inflate();
            showToast(R.string.please_check_net);
        }
    }

    @Override
    public void onSaveResult(boolean isSuccess) {
        if (isSuccess) {
            finish();
        } else {
            showToast(R.string.please_check_net);
        }
    }

    private void bindFatRateItem(View view) {
        ((ImageView) view.findViewById(R.id.target_icon)).setImageResource(R.drawable.ic_target_fat_rate);
        ((TextView) view.findViewById(R.id.target_name)).setText(R.string.my_target_bfr);
        ((TextView) view.findViewById(R.id.target_unit)).setText("%");
        bfrValueView = view.findViewById(R.id.target_value);
        bfrLowView = view.findViewById(R.id.target_low_value);
        bfrStandardView = view.findViewById(R.id.target_standard_value);
        bfrHighView = view.findViewById(R.id.target_high_value);
        bfrScaleRuler = view.findViewById(R.id.target_scale_ruler);
        bfrScaleRuler.setRange(minBfr, maxBfr);
        bfrScaleRuler.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScroll(boolean isUserScroll, int value) {
                // The text is written only when the callback reports a non-user scroll, and the
                // value is clamped to the range first (a value of 50 becomes 45).
                if (!isUserScroll) {
                    int newVal = Math.min(Math.max(minBfr, value), maxBfr);
                    bfrValueView.setText(String.valueOf(newVal));
                }
            }
        });
    }

    private void bindWeightItem(View view) {
        ((ImageView) view.findViewById(R.id.target_icon)).setImageResource(R.drawable.ic_target_weight);
        ((TextView) view.findViewById(R.id.target_name)).setText(R.string.my_target_weight);
        ((TextView) view.findViewById(R.id.target_unit)).setText(R.string.kg);
        weightValueView = view.findViewById(R.id.target_value);
        weightLowView = view.findViewById(R.id.target_low_value);
        weightStandardView = view.findViewById(R.id.target_standard_value);
        weightHighView = view.findViewById(R.id.target_high_value);
        weightScaleRuler = view.findViewById(R.id.target_scale_ruler);
        weightScaleRuler.setRange(minWeight, maxWeight);
        weightScaleRuler.setOnScrollListener(new BaseScaleView.OnScrollListener() {
            @Override
            public void onScroll(boolean isUserScroll, int value) {
                if (!isUserScroll) {
                    int newVal = Math.min(Math.max(minWeight, value), maxWeight);
                    weightValueView.setText(String.valueOf(newVal));
                }
            }
        });
    }

    private void bindTargetInfo(UserTargetInfo targetInfo) {
        // The target values are set before the standards; both need the views found by the bind
        // methods.
        setTargetBfr(targetInfo.getTargetBfr());
        setTargetWeight(targetInfo.getTargetWeight());
        setWeightStandard(targetInfo.getWeightStandard());
        setBfrStandard(targetInfo.getBfrStandard());
    }

    private void setTargetBfr(float targetBfr) {
        // The range check uses the raw float, but the displayed value is truncated: 22.7 shows as
        // 22, and 45.5 is out of range, so it falls back to the gender default.
        int targetBfrInt = (int) targetBfr;
        if (targetBfr < minBfr || targetBfr > maxBfr) {
            if (isMale) {
                targetBfrInt = defaultMaleBfr;
            } else {
                targetBfrInt = defaultFemaleBfr;
            }
        }
        bfrValueView.setText(String.valueOf(targetBfrInt));
        bfrScaleRuler.setCurrentValue(targetBfrInt);
    }

    private void setTargetWeight(float targetWeight) {
        // The cast applies before the integer division, so 65400 becomes 65 kg, while 2999 becomes
        // 2, falls below minWeight and is replaced by a default chosen by isMale.
        int weight = (int) targetWeight / 1000;
        if (weight < minWeight || weight > maxWeight) {
            if (isMale) {
                weight = defaultFemaleWeight;
            } else {
                weight = defaultMaleWeight;
            }
        }
        weightValueView.setText(String.valueOf(weight));
        weightScaleRuler.setCurrentValue(weight);
    }

    private void setBfrStandard(int[] standard) {
        // A null array or one with fewer than three entries falls back to fixed low, standard and
        // high texts; entries after the third are ignored.
        if (standard == null || standard.length < 3) {
            bfrLowView.setText("10");
            bfrStandardView.setText("21");
            bfrHighView.setText("26");
        } else {
            bfrLowView.setText(String.valueOf(standard[0]));
            bfrStandardView.setText(String.valueOf(standard[1]));
            bfrHighView.setText(String.valueOf(standard[2]));
        }
    }

    private void setWeightStandard(int[] standard) {
        // Same rule as setBfrStandard: indexes 0, 1 and 2 are low, standard and high, with fixed
        // fallbacks when fewer than three are given.
        if (standard == null || standard.length < 3) {
            weightLowView.setText("50");
            weightStandardView.setText("60");
            weightHighView.setText("70");
        } else {
            weightLowView.setText(String.valueOf(standard[0]));
            weightStandardView.setText(String.valueOf(standard[1]));
            weightHighView.setText(String.valueOf(standard[2]));
        }
    }
}
