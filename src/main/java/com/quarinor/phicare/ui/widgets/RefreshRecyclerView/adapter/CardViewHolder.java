/*
 * Holder wrapping a BaseCard: each bind stores the item through the base class, then hands the
 * item's content to the card's fillContent to render it.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter;

import android.util.Log;

import com.quarinor.phicare.data.model.card.CardData;
import com.quarinor.phicare.ui.widgets.cardwidgets.BaseCard;

public class CardViewHolder extends BaseViewHolder<CardData> {
    private static final String TAG = "CardViewHolder";
    private BaseCard mCardView;

    public CardViewHolder(BaseCard cardView) {
        super(cardView);
        mCardView = cardView;
        Log.d(TAG, "CardViewHolder()");
    }

    @Override
    public void setData(CardData data) {
        super.setData(data);
        mCardView.fillContent(data.getContent());
        Log.d(TAG, "setData()");
    }
}
