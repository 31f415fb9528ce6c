/*
 * One screen with a back title bar, where a single text view both shows the hotline number and
 * supplies it to the dial intent.
 */
package com.quarinor.phicare.ui.balance;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.util.TitleBarUtils;

/**
 * Reached when a K-code activation fails: shows the customer service hotline; a tap on the number
 * opens the dialer with it.
 */
public class KcodeContactCustomerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcode_contact_customer);
        TitleBarUtils.setupBackTitleBar(this, R.string.kcode_activate_go_hotline);
        final TextView numberView = (TextView) findViewById(R.id.kcode_hotline_number);
        numberView.setText(R.string.quarinor_hotline);
        numberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tel URI is built from the view's current text, which comes from
                // R.string.quarinor_hotline; ACTION_DIAL only fills in the dialer and does not
                // place the call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + numberView.getText()));
                startActivity(intent);
            }
        });
    }
}
