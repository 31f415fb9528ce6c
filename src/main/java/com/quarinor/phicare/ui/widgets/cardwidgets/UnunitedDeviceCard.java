/*
 * Card holding a button that opens the scale-binding flow, shown or hidden by the string passed to
 * fillContent. On the first press, going by the repository flag, the guide screen opens instead of
 * the connection-choice screen and the flag is set; the result returns to MainPageActivity under
 * AppConfig.bindScaleRequestCode.
 */
package com.quarinor.phicare.ui.widgets.cardwidgets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarinor.phicare.AppConfig;
import com.quarinor.phicare.PhiCareApp;
import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.MainPageActivity;
import com.quarinor.phicare.ui.balance.ChoiceWfcWayActivity;
import com.quarinor.phicare.ui.guide.GuideActivity;

public class UnunitedDeviceCard extends BaseCard {

  private View mInflate;
  /**
   * Kept so that the click handler can cast it to MainPageActivity to start the activity for a
   * result; the card must therefore be built with that activity as its context.
   */
  private Context mContext;

  public UnunitedDeviceCard(Context context) {
    super(context);
    this.mContext = context;
    init(context);
  }

  private void init(Context context) {
    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    mInflate = View.inflate(context, R.layout.ununited_device_card_layout, null);
    mInflate.setLayoutParams(param);
    addContent(mInflate, param);
  }

  @Override
  public void fillContent(String jsonData) {
    // The listener is set again on every fillContent call, replacing the previous one.
    Button button = (Button) mInflate.findViewById(R.id.bt_unconnect_device);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(), ChoiceWfcWayActivity.class);
        DataRepository dataRepository = DataRepository.getInstance(PhiCareApp.getInstance());
        // Once setGuideShowed(true) has been stored, later presses go straight to the
        // connection-choice screen.
        if (!dataRepository.isGuideShowed()) {
          intent = new Intent(getContext(), GuideActivity.class);
          dataRepository.setGuideShowed(true);
        }
        ((MainPageActivity) mContext)
            .startActivityForResult(intent, AppConfig.bindScaleRequestCode);
      }
    });
    // Only the exact string "false" shows the card; any other value hides it, and jsonData must
    // not be null.
    if (jsonData.equals("false")) {
      mInflate.setVisibility(View.VISIBLE);
    } else {
      mInflate.setVisibility(View.GONE);
    }
  }
}
