package com.quarinor.phicare.ui.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;
import com.quarinor.phicare.ui.BaseActivity;
import com.quarinor.phicare.ui.balance.ChoiceWfcWayActivity;
import com.quarinor.widgets.PhiTitleBar;

/**
 * The guide shown before the first bind of a scale: the steps that get the scale ready, one at a
 * time, then on to the choice of the set-up way. It is marked shown, so that later binds go
 * straight to the choice.
 */
public class GuideActivity extends BaseActivity {

    private static final int[] STEPS = {R.string.guide_step_1, R.string.guide_step_2,
            R.string.guide_step_3};

    private TextView stepIndex;
    private TextView stepText;
    private TextView nextButton;
    private int step;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        DataRepository.getInstance(this).setGuideShowed(true);

        PhiTitleBar titleBar = findViewById(R.id.guide_title_bar);
        titleBar.setLeftImageResource(R.drawable.button_back);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.guide_title);

        stepIndex = findViewById(R.id.guide_step_index);
        stepText = findViewById(R.id.guide_step_text);
        nextButton = findViewById(R.id.guide_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (step < STEPS.length - 1) {
                    step++;
                    showStep();
                } else {
                    startSetUp();
                }
            }
        });
        findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetUp();
            }
        });
        showStep();
    }

    private void showStep() {
        stepIndex.setText(getString(R.string.guide_step_index, step + 1, STEPS.length));
        stepText.setText(STEPS[step]);
        nextButton.setText(step < STEPS.length - 1 ? R.string.guide_next : R.string.guide_start);
    }

    /** On to the choice of the set-up way; the guide is done. */
    private void startSetUp() {
        startActivity(new Intent(this, ChoiceWfcWayActivity.class));
        finish();
    }
}
