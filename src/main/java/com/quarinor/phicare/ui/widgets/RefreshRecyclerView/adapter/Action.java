/*
 * Callback taking no arguments and returning nothing, fired to run one action.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter;

public interface Action {
    void onAction();
}
