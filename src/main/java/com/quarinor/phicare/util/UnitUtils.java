/*
 * Converts weights between kilograms and pounds and picks the unit label shown beside them. The
 * choice combines a static imperial flag with the balance-unit setting read from DataRepository's
 * local source.
 */
package com.quarinor.phicare.util;

import android.content.Context;
import android.util.Log;

import com.quarinor.phicare.R;
import com.quarinor.phicare.data.DataRepository;

/**
 * 本工具类操作过程未改变数据库和云端存储的数据
 */
public class UnitUtils {
    private static final String TAG = "UnitUtils";

    /**
     * While this is false, convertForDisplay returns its input unchanged and getBalanceUnitLabel
     * gives the kg label.
     */
    private static boolean useImperialUnit = false;

    /**
     * Any stored unit other than "1" counts as pounds.
     */
    public static boolean isPoundUnit() {
        String balanceUnit = DataRepository.peekInstance().getLocalSource().getBalanceUnit();
        Log.d(TAG, "getKgLbStr balanceUnit: " + balanceUnit);
        return !balanceUnit.equals("1");
    }

    public static float kgToLb(float kgValue){
        // Example: 70 kg times 2.2046225 gives about 154.32 lb.
        return kgValue * 2.2046225f;
    }

    public static float lbToKg(float lbValue) {
        // Example: 10 lb times 0.4535924 gives about 4.536 kg.
        return lbValue * 0.4535924f;
    }

    public static float convertForDisplay(float valueKg){
        // Converts only when useImperialUnit is true and isPoundUnit() is false; in every other
        // case the kg value comes back as it is.
        return !useImperialUnit || isPoundUnit() ? valueKg : kgToLb(valueKg);
    }

    /**
     * Applies the same two checks as convertForDisplay, so the label reads lb exactly when that
     * method converts the number.
     */
    public static String getBalanceUnitLabel(Context context) {
        String unit;

        if(!useImperialUnit) {
            unit = context.getResources().getString(R.string.balance_menu_item_unit_kg);
        } else {
            if(!isPoundUnit()){
                unit =  context.getResources().getString(R.string.balance_menu_item_unit_lb);
            } else {
                unit =  context.getResources().getString(R.string.balance_menu_item_unit_kg);
            }
        }

        return unit;
    }
}
