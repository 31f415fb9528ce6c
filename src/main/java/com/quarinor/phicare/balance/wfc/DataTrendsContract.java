package com.quarinor.phicare.balance.wfc;

import com.quarinor.phicare.data.remote.http.entry.DataTrendsResponse;

import java.util.List;

/**
 * The data trends of the current member: weight, body fat and BMI, one point a day.
 */
public interface DataTrendsContract {

    interface View {
        /** The points, oldest first. */
        void updateChart(List<DataTrendsResponse.Data> dataList);

        void showMessage(int msgResId);

        void showLoading();

        void hideLoading();
    }
}
