/*
 * Card that inflates the balance_basis_data_card layout as a BasicDataCard, initialises it, tags
 * it "BasicDataCard" and adds it as its content; fillContent ignores its JSON, so the inner view
 * fills itself through its own init.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.widgets.balance.BasicDataCard;

public class WeightBasicDataCard extends BaseCard {

  public WeightBasicDataCard(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    BasicDataCard view = (BasicDataCard) View
        .inflate(context, R.layout.balance_basis_data_card, null);
    // init is called on the inflated view before it is tagged and added to the card.
    view.init();
    view.setTag("BasicDataCard");
    view.setLayoutParams(param);
    addContent(view, param);
  }

  @Override
  public void fillContent(String jsonData) {

  }
}
