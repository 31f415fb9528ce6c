/*
 * Card subclass that adds no content view of its own: its initView only reads a dimension and
 * creates layout params, and fillContent ignores the JSON it receives.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.widget.LinearLayout;

import com.quarinor.phicare.R;

public class HealthCard extends BaseCard {

  private DefaultHeader mHeader;

  public HealthCard(Context context) {
    super(context);
    initView(context);
  }
  private void initView(Context context) {
    int height = getResources().getDimensionPixelOffset(R.dimen.balance_capture_mask_top_height);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public void fillContent(String jsonData) {

  }
}
