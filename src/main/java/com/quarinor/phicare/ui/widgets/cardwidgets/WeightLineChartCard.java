/*
 * Card that wraps a WeightChartCard inflated from balance_weight_chart_card: the constructor
 * initialises, tags and adds it, and fillContent forwards the JSON string unchanged to its
 * setDataJson.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.widgets.balance.WeightChartCard;

public class WeightLineChartCard extends BaseCard {

  private WeightChartCard mWeightChartCard;

  public WeightLineChartCard(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    mWeightChartCard = (WeightChartCard) View
        .inflate(context, R.layout.balance_weight_chart_card, null);
    // init runs on the inflated chart before it is added, so it is ready when fillContent passes
    // data.
    mWeightChartCard.init();
    mWeightChartCard.setTag("WeightChartCard");
    mWeightChartCard.setLayoutParams(param);

    addContent(mWeightChartCard, param);
  }

  @Override
  public void fillContent(String jsonData) {
    // JSON is forwarded as is; parsing and drawing belong to WeightChartCard.
    mWeightChartCard.setDataJson(jsonData);
  }
}
