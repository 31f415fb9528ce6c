/*
 * Lets the user choose a gender by tapping either the male or the female picture, or one of its
 * two labels. selectMan and selectWoman store 1 or 0 in gender and restyle both sides, so the
 * chosen side shows the pressed drawable and text color and the other side the plain ones. Each
 * new view starts with male selected, and getGender returns the stored value.
 */
package com.quarinor.phicare.ui.me.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicare.R;
import com.quarinor.phicare.ui.BaseFragment;

public class InfoGenderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stored codes: 1 for male, 0 for female.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 0;

    /**
     * Holds 0, the female code, until onCreateView calls selectMan.
     */
    int gender;

    ImageView manImage;
    TextView manText1;
    TextView manText2;

    ImageView womanImage;
    TextView womanText1;
    TextView womanText2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.info_gender, container, false);

        manImage = (ImageView) view.findViewById(R.id.info_man_img);
        manText1 = (TextView) view.findViewById(R.id.info_man_text1);
        manText2 = (TextView) view.findViewById(R.id.info_man_text2);

        womanImage = (ImageView) view.findViewById(R.id.info_woman_img);
        womanText1 = (TextView) view.findViewById(R.id.info_woman_text1);
        womanText2 = (TextView) view.findViewById(R.id.info_woman_text2);

        // All six views share this one listener, and onClick tells them apart by id.
        manImage.setOnClickListener(this);
        manText1.setOnClickListener(this);
        manText2.setOnClickListener(this);
        womanImage.setOnClickListener(this);
        womanText1.setOnClickListener(this);
        womanText2.setOnClickListener(this);

        // Male is the default, and it is set again each time the view is made, so an earlier
        // choice is not kept when the view is re-created.
        selectMan();

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other id does nothing.
        switch (v.getId()) {
            case R.id.info_man_img:
            case R.id.info_man_text1:
            case R.id.info_man_text2:
                selectMan();
                break;

            case R.id.info_woman_img:
            case R.id.info_woman_text1:
            case R.id.info_woman_text2:
                selectWoman();
                break;
            default:
                break;
        }
    }

    /**
     * Touches the views found in onCreateView, so it must be called only after that.
     */
    public void selectMan() {

        gender = GENDER_MALE;

        manImage.setImageResource(R.drawable.login_button_man_pre);
        manText1.setTextColor(getResources().getColor(
                R.color.text_color_pressed));
        manText2.setTextColor(getResources().getColor(
                R.color.text_color_pressed));

        womanImage.setImageResource(R.drawable.login_button_girl);
        womanText1.setTextColor(getResources().getColor(R.color.back_color));
        womanText2.setTextColor(getResources().getColor(R.color.back_color));
    }

    public void selectWoman() {

        gender = GENDER_FEMALE;

        womanImage.setImageResource(R.drawable.login_button_girl_pre);
        womanText1.setTextColor(getResources().getColor(
                R.color.text_color_pressed));
        womanText2.setTextColor(getResources().getColor(
                R.color.text_color_pressed));

        manImage.setImageResource(R.drawable.login_button_man);
        manText1.setTextColor(getResources().getColor(R.color.back_color));
        manText2.setTextColor(getResources().getColor(R.color.back_color));
    }

    public int currentGender() {
        return gender;
    }

    /**
     * Gives the same result as currentGender: 1 for male or 0 for female.
     */
    public int getGender() {
        return currentGender();
    }
}
