/*
 * Shows the selected body measurement on a balance card: weight, body fat, the change in each from
 * the previous record, a shape progress bar, a health guide and a rank suggestion. A
 * WeightChartCard drives the card through its callback interface. After setWeightChartCard
 * registers this card, a chart selection calls onEntryItemSelected, and the chart's empty or
 * non-empty state calls onChartNoData or onChartNotEmpty. The constructors only create the object,
 * so init must run after the child views exist and before any callback, because every handler
 * writes into the views that init looks up. The getters read back the displayed text, strip units
 * and restore signs, so other code can store the values.
 */
package com.quarinor.phicare.ui.widgets.balance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.model.BodyData2;
import com.quarinor.phicare.ui.balance.DataDetailsActivity;
import com.quarinor.phicare.ui.widgets.MTextView;
import com.quarinor.phicare.ui.widgets.lineChart.WeightMpChart;
import com.quarinor.phicare.util.CommonUtils;
import com.quarinor.phicare.util.Logger;
import com.quarinor.phicare.util.ToastUtils;
import com.quarinor.phicare.util.UnitUtils;

import java.util.List;

public class BasicDataCard extends LinearLayout implements View.OnClickListener, WeightChartCard
        .WeightContentCardCallBack {

    private static final String TAG = BasicDataCard.class.getSimpleName();
    /**
     * Sentinel measure id for when there is no chart card or no selected record. goToDetails sends
     * it, and setCardEmptyData resets mCurrentMeasureId to it.
     */
    public static final int NO_DATA_VALUE = -1;
    private TextView mDataDetailsView;
    private TextView mWeightView;
    private TextView mFatView;
    private TextView mKgView;

    /**
     * Id of the record shown last, copied from the chart card on each selection. goToDetails sends
     * it to the details screen as a string extra.
     */
    public long mCurrentMeasureId;

    /**
     * Set to true by onChartNoData and to false by onChartNotEmpty.
     */
    public boolean mDataEmpty;

    private ImageView mWeightZeroImage;
    private ImageView mFatZeroImage;
    private ImageView mWeightDirectionImage;
    private ImageView mFatDirectionImage;
    private TextView mWeightChangedView;
    private TextView mFatChangedView;
    private Drawable mIncreaseDra;
    private Drawable mNoChangeDra;
    private Drawable mDecreaseDra;
    private TextView mShapeSituation;
    private LinearLayout mBodyWeightLayout;

    private HealthProgress mHealthProgress;
    private MTextView mHealthGuideView;
    private TextView mRankTextView;
    private RelativeLayout mHealthSuggestionView;

    /**
     * Electrode number of the selected record, cut to an int.
     */
    public int mElectrodeNumber;
    private WeightChartCard mWeightChartCard;

    /**
     * Signed change strings from the chart. They are kept because the change views show only
     * absolute values, and the getCurrent...Changed getters use them to put the sign back.
     */
    private String mWeightChangedStr;
    private String mFatChangedStr;

    /**
     * Registers this card as the chart card's callback, so selections and empty state on that
     * chart flow into this card. Call init first.
     */
    public void setWeightChartCard(WeightChartCard chartCard) {
        mWeightChartCard = chartCard;
        mWeightChartCard.setCallBack(this);
    }

    public BasicDataCard(Context context) {
        this(context, null);
    }

    public BasicDataCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasicDataCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化各项数据和组件
     */
    public void init() {
        // Child views are looked up here, so the card's layout must already be inflated. The three
        // direction drawables are loaded once and reused for every selection.
        initBasicDataLayout();
        mIncreaseDra = getResources().getDrawable(R.drawable.icon_increase);
        mNoChangeDra = getResources().getDrawable(R.drawable.icon_no_change);
        mDecreaseDra = getResources().getDrawable(R.drawable.icon_decrease);
    }


    /**
     * Caches the child views by id. The unit label is set here and set again on each selection.
     */
    private void initBasicDataLayout() {
        mDataDetailsView = (TextView) findViewById(R.id.data_details);
        mDataDetailsView.setOnClickListener(this);
        mWeightView = (TextView) findViewById(R.id.body_weight);
        mFatView = (TextView) findViewById(R.id.body_fat);
        mWeightZeroImage = (ImageView) findViewById(R.id.weight_empty_image);
        mFatZeroImage = (ImageView) findViewById(R.id.fat_empty_image);
        mWeightDirectionImage = (ImageView) findViewById(R.id.weight_change_icon);
        mFatDirectionImage = (ImageView) findViewById(R.id.fat_change_icon);
        mWeightChangedView = (TextView) findViewById(R.id.weight_change);
        mFatChangedView = (TextView) findViewById(R.id.fat_change);
        mKgView = (TextView) findViewById(R.id.weight_unit_view);
        mKgView.setText(UnitUtils.getBalanceUnitLabel(getContext()));

        mBodyWeightLayout = (LinearLayout) findViewById(R.id.body_weight_layout);
        mShapeSituation = (TextView) findViewById(R.id.shape_situation);
        mHealthProgress = (HealthProgress) findViewById(R.id.health_progress);
        mHealthGuideView = (MTextView) findViewById(R.id.health_guide_view);
        mHealthGuideView.setTextColor(getResources().getColor(R.color.text_color));
        mRankTextView = (TextView) findViewById(R.id.rank_textView);
        mHealthSuggestionView = (RelativeLayout) findViewById(R.id.health_suggestion_view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.data_details:
                goToDetails();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the details screen only when the network is available; otherwise it shows a timeout
     * toast. Two extras are sent: measure_id is the chart card's current id as a long, or
     * NO_DATA_VALUE when no chart card is set; measureId is this card's mCurrentMeasureId as a
     * string.
     */
    private void goToDetails() {
        long measureId = NO_DATA_VALUE;
        if (mWeightChartCard != null) {
            measureId = mWeightChartCard.getCurrentMeasureId();
        }
        if (CommonUtils.isNetworkAvailable(getContext())) {
            Intent intent = new Intent(getContext(), DataDetailsActivity.class);
            intent.putExtra("measure_id", measureId);
            intent.putExtra("measureId", String.valueOf(mCurrentMeasureId));
            Log.d(TAG, "goToDetails measure_id : " + measureId);
            getContext().startActivity(intent);
        } else {
            ToastUtils.showToast(getContext(), getContext().getResources().getString(R
                    .string.network_timeout), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fills the card for the record at position in datas and reads the formatted values from the
     * chart at the same index, so datas and the chart entries must be in the same order. When the
     * chart has no entries or position is negative, the card is cleared instead.
     */
    @Override
    public void onEntryItemSelected(List<BodyData2.WeightRecord> datas, int position) {
        Logger.d(TAG, "onEntryItemSelected() called with: datas = [" + datas + "], position = [" +
                position + "]");
        BodyData2.WeightRecord bodyData = datas.get(position);

        WeightMpChart chart = mWeightChartCard.getWeightChart();
        int count = chart.getEntryCount();

        if (0 == count || position < 0) {
            Log.v(TAG, "onEntryItemSelected no data : " + count);
            setCardEmptyData();
            return;
        }

        String weightValues = chart.getIndexOfValuesWeight(position);
        String fatValues = chart.getIndexOfValuesFat(position);

        mWeightView.setText(weightValues);
        // Long values get a smaller font: "123.45" has 6 characters and gets size 33, while "52.0"
        // gets 40.
        mWeightView.setTextSize(mWeightView.getText().length() > 5 ? 33 : 40);

        // A fat value of zero or below means there is no fat reading, so the text is hidden and
        // the empty image is shown. Float.valueOf throws NumberFormatException if the chart
        // returns text that is not a number.
        if (Float.valueOf(fatValues) > 0) {
            mFatView.setText(fatValues + getResources().getString(R.string.percent_sign));
            mFatView.setVisibility(VISIBLE);
            mFatZeroImage.setVisibility(GONE);
        } else {
            mFatView.setText(R.string.empty_data);
            mFatView.setVisibility(GONE);
            mFatZeroImage.setVisibility(VISIBLE);
        }
        mCurrentMeasureId = mWeightChartCard.getCurrentMeasureId();
        mElectrodeNumber = (int) datas.get(position).getElectrodeNumber();
        Log.d(TAG, "onEntryItemSelected: mElectrodeNumber = " + mElectrodeNumber);
        // A change needs a previous record, so it is shown only when there are at least two
        // entries and this is not the first one. Otherwise both change rows are cleared.
        if (1 < count && position > 0) {
            mWeightChangedStr = chart.getIndexOfChangedWeight(position);

            // Any change that is not above zero, including exactly 0, gets the decrease icon. The
            // text shows the absolute value followed by the unit label.
            mWeightDirectionImage.setImageDrawable(Float.valueOf(mWeightChangedStr)
                    > 0 ? mIncreaseDra :
                    mDecreaseDra);
            mWeightDirectionImage.setVisibility(VISIBLE);

            mWeightChangedView.setText(chart.getIndexOfChangedWeightAbs(position) +
                    UnitUtils.getBalanceUnitLabel(getContext()));

            // The fat change is shown only when both this record and the previous one have a fat
            // reading above zero. Otherwise the icon is hidden and the text is set to the empty
            // marker.
            if (Float.valueOf(fatValues) <= 0 || Float.valueOf(chart.getIndexOfValuesFat
                    (position - 1)) <= 0) {
                mFatDirectionImage.setVisibility(GONE);
                mFatChangedView.setText(R.string.empty_data);

            } else {

                mFatChangedStr = chart.getIndexOfChangedFat(position);

                mFatDirectionImage.setImageDrawable(Float.valueOf(mFatChangedStr)
                        > 0 ?
                        mIncreaseDra :
                        mDecreaseDra);
                mFatDirectionImage.setVisibility(VISIBLE);
                mFatChangedView.setText(chart.getIndexOfChangedFatAbs(position) + getResources()
                        .getString(R.string.percent_sign));

            }
        } else {
            setWeightAndFatNoChanged();
        }
        mKgView.setText(UnitUtils.getBalanceUnitLabel(getContext()));

        // Without a fat reading the arrow sits at 50, the middle, instead of at the record's shape
        // percent. The progress value itself always takes the shape percent.
        boolean hasFatCount = Float.valueOf(fatValues) > 0;
        mHealthProgress.setText(bodyData.getShapeState());
        mHealthProgress.setProgress((int) bodyData.getShapePercent());

        mHealthProgress.setArrowsProgress(hasFatCount ? (int) bodyData.getShapePercent() : 50);
        mHealthGuideView.setMText(bodyData.getHealthGuide());
        mHealthProgress.invalidate();

        // A non-null suggestion hides the suggestion view and fills the rank text. A null one
        // shows the suggestion view and leaves the rank text unchanged.
        String rankSuggestion = bodyData.getRankSuggestion();
        if (rankSuggestion != null) {
            mHealthSuggestionView.setVisibility(GONE);
            
            // Puts a space on each side of the two characters before '%' plus the '%' itself, and
            // enlarges those three characters. At least two characters must come before the '%'.
            // Example: in "beat 53% users" the '%' is at 7, and the result is "beat  53%  users".
            int percentIndex = rankSuggestion.indexOf('%');
            int percentSize = (int) getContext().getResources().getDimension(R.dimen
                    .rank_percent_text_size);
            StringBuilder rankSuggestTemp = new StringBuilder();
            SpannableString spannable;
            if (-1 != percentIndex) {
                rankSuggestTemp.append(rankSuggestion.substring(0, percentIndex - 2)).append(" ")
                        .append(rankSuggestion.substring(percentIndex - 2, percentIndex + 1))
                        .append(" ").append(rankSuggestion.substring(percentIndex + 1));
                // Moves the index past the one space inserted before the number. In the example
                // the '%' moves to 8, so the span [6, 9) covers "53%".
                percentIndex += 1;
                spannable = new SpannableString(rankSuggestTemp.toString());
                spannable.setSpan(new AbsoluteSizeSpan(percentSize), percentIndex - 2,
                        percentIndex + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable = new SpannableString(rankSuggestion.toString());
            }

            mRankTextView.setText(spannable);
        } else {
            mHealthSuggestionView.setVisibility(VISIBLE);
        }

    }

    @Override
    public void onChartNoData() {
        mDataEmpty = true;
        setCardEmptyData();
    }

    @Override
    public void onChartNotEmpty() {
        mDataEmpty = false;
        mBodyWeightLayout.setVisibility(VISIBLE);
        mWeightZeroImage.setVisibility(GONE);
        mFatView.setVisibility(VISIBLE);
        mFatZeroImage.setVisibility(GONE);
        mHealthProgress.setDrawThumb(true);
    }

    /**
     * Hides the direction icons and values, shows the empty images and the prompt text, and
     * centres the arrow at 50. It also resets mCurrentMeasureId to NO_DATA_VALUE, so a later
     * details request sends "-1" as measureId.
     */
    private void setCardEmptyData() {
        mWeightDirectionImage.setVisibility(GONE);
        mFatDirectionImage.setVisibility(GONE);
        mWeightView.setText(R.string.empty_data);
        mBodyWeightLayout.setVisibility(GONE);
        mWeightZeroImage.setVisibility(VISIBLE);
        mFatView.setText(R.string.empty_data);
        mFatView.setVisibility(GONE);
        mFatZeroImage.setVisibility(VISIBLE);

        mWeightChangedView.setText(R.string.empty_data);
        mFatChangedView.setText(R.string.empty_data);
        mHealthProgress.setDrawThumb(false);
        mHealthProgress.setArrowsProgress(50);
        mHealthGuideView.setMText(getResources().getString(R.string.on_balance_get_information));
        mRankTextView.setText(getResources().getString(R.string.on_balance_get_information));

        mCurrentMeasureId = NO_DATA_VALUE;
    }

    /**
     * Used when there is no previous record to compare with. Both icons end up hidden and both
     * change texts are set to the empty marker.
     */
    private void setWeightAndFatNoChanged() {
        mWeightDirectionImage.setImageDrawable(mDecreaseDra);

        mFatDirectionImage.setImageDrawable(mDecreaseDra);

        mWeightDirectionImage.setVisibility(GONE);
        mFatDirectionImage.setVisibility(GONE);

        mWeightChangedView.setText(R.string.empty_data);
        mFatChangedView.setText(R.string.empty_data);
    }


    /**
     * 获取当前体重值
     *
     * @return 体重 eg:52.0
     */
    public String getCurrentWeight() {
        // Returns the displayed text unchanged, which is the empty-data string after the card has
        // been cleared.
        Logger.d(TAG, "getCurrentWeight: " + mWeightView.getText().toString());
        return mWeightView.getText().toString();
    }

    /**
     * 获取当前body fat值
     *
     * @return 体脂(40.2)
     */
    public String getCurrentFat() {
        // Strips the percent sign that the selection handler appended, so "40.2%" gives "40.2".
        // When no fat reading is shown, the empty-data text comes back unchanged.
        String currentFat = mFatView.getText().toString();
        if (currentFat.contains(getResources().getString(R.string.percent_sign))) {
            currentFat = currentFat.replace(getResources().getString(R.string.percent_sign), "");
        }
        Logger.d(TAG, "getCurrentFat: " + currentFat);
        return currentFat;
    }

    /**
     * 获取当前体重可存储值
     *
     * @return +1.2 或者 -1.2
     */
    public String getCurrentWeightChanged() {
        // The view holds the absolute change with a unit. This removes the kilogram label and adds
        // the sign of mWeightChangedStr: with "-1.2" stored and "1.2" left after stripping, the
        // result is "-1.2". A stored change of exactly 0 gets "-". Text that contains the empty
        // marker is returned without a sign, and a stored change that is not a number is logged
        // and the text stays unsigned.
        String currentWeightChanged = mWeightChangedView.getText().toString();
        if (currentWeightChanged.contains(getResources().getString(R.string
                .balance_menu_item_unit_kg))) {
            currentWeightChanged = currentWeightChanged.replace(getResources().getString(R.string
                    .balance_menu_item_unit_kg), "");
        }
        Log.d(TAG, "getCurrentWeightChanged string: " + currentWeightChanged);
        if (!currentWeightChanged.contains(getResources().getString(R.string.empty_data))) {
            try {
                if (Float.valueOf(mWeightChangedStr) > 0) {
                    Logger.d(TAG, "getCurrentWeightChanged: +" + currentWeightChanged);
                    currentWeightChanged = "+" + currentWeightChanged;
                } else if (Float.valueOf(mWeightChangedStr) <= 0) {
                    Logger.d(TAG, "getCurrentWeightChanged: -" + currentWeightChanged);
                    currentWeightChanged = "-" + currentWeightChanged;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "getCurrentWeightChanged: ", e);
                e.printStackTrace();
            }
        }

        return currentWeightChanged;
    }

    /**
     * 获取当前body fat可存储值
     *
     * @return 体脂变化(+5 或者 -5)
     */
    public String getCurrentFatChanged() {
        // Works like the weight version but strips the percent sign and takes the sign from
        // mFatChangedStr. For example, a stored "5" and a shown "5%" give "+5".
        String currentFatChanged = mFatChangedView.getText().toString();
        if (currentFatChanged.contains(getResources().getString(R.string.percent_sign))) {
            currentFatChanged = currentFatChanged.replace(getResources().getString(R.string
                    .percent_sign), "");
        }
        Log.d(TAG, "getCurrentFatChanged string: " + currentFatChanged);
        if (!currentFatChanged.contains(getResources().getString(R.string.empty_data))) {
            try {
                if (Float.valueOf(mFatChangedStr) > 0) {
                    Logger.d(TAG, "getCurrentFatChanged: +" + currentFatChanged);
                    currentFatChanged = "+" + currentFatChanged;
                } else if (Float.valueOf(mFatChangedStr) <= 0) {
                    Logger.d(TAG, "getCurrentFatChanged: -" + currentFatChanged);
                    currentFatChanged = "-" + currentFatChanged;
                }
            } catch (NumberFormatException e) {
                Log.e(TAG, "getCurrentFatChanged: ", e);
                e.printStackTrace();
            }
        }

        return currentFatChanged;
    }


    /**
     * @return 体型描述文字
     */
    public String getText() {

        // Shape description that onEntryItemSelected last set on the progress bar.
        String shapeTemp = mHealthProgress.getText();
        Log.d(TAG, "getText: " + shapeTemp);
        return shapeTemp;
    }


    /**
     * 体型百分比
     *
     * @return 53
     */
    public int getProgress() {
        // Shape percent last set on the progress bar, for example 53.
        int process = mHealthProgress.getProgress();
        Log.d(TAG, "getProgress: " + process);
        return process;
    }

}
