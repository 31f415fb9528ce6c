/*
 * Adapter that turns each CardData item into a card view that CardManager builds from the item's
 * card class name. getBaseViewType records the class name under the view type and
 * onCreateBaseViewHolder reads it back, so the type lookup must come before holder creation.
 * Holder creation also captures the basic-data card and the chart card so they can be linked, and
 * passes balance-list dialog dismissals on to a registered listener.
 */
package com.quarinor.phicare.ui.widgets.RefreshRecyclerView.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.quarinor.phicare.card.cache.CardManager;
import com.quarinor.phicare.data.model.card.CardData;
import com.quarinor.phicare.ui.widgets.balance.BasicDataCard;
import com.quarinor.phicare.ui.widgets.balance.WeightChartCard;
import com.quarinor.phicare.ui.widgets.cardwidgets.BalanceDataListCard;
import com.quarinor.phicare.ui.widgets.cardwidgets.BaseCard;

import java.util.HashMap;
import java.util.Map;

public class CardAdapter extends RecyclerAdapter<CardData> {
    private onChangeBalanceDataListCard mOnChangeBalanceDataListCard;
    /**
     * Keyed by the hash of the card type, so two types with the same hash share one entry and the
     * last class name written wins.
     */
    private Map<Integer, String> mCardTypeMap = new HashMap<>();

    public CardAdapter(Context context) {
        super(context);
    }

    @Override
    public int getBaseViewType(int position) {
        CardData cardData;
        int type = 0, size = this.getData().size();

        // Positions outside the data list give view type 0 and store nothing.
        if (position >= 0 && position < size) {
            cardData = this.getData().get(position);
            type = cardData.getType().hashCode();
            String className = cardData.getCardName();
            mCardTypeMap.put(type, className);
        }
        return type;
    }

    /**
     * Captured from the first child of a WeightBasicDataCard and kept for later holders; nothing
     * here clears it.
     */
    BasicDataCard basicDataCard;

    public BasicDataCard getBasicDataCard() {
        return basicDataCard;
    }

    WeightChartCard mWeightChartCard;

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
        String className = mCardTypeMap.get(viewType);
        Log.v("hao", "card className : " + className);
        BaseCard baseCard;
        baseCard = CardManager.createCard(getContext(), className);
        // The checks compare full class names, and any other name gets the plain card with no
        // extra wiring.
        if (className.equals("com.quarinor.phicare.ui.widgets.cardwidgets.WeightBasicDataCard")) {
            Log.v("hao", "WeightBasicDataCard count : " + baseCard.getChildCount());
            View basic = baseCard.getChildAt(0).findViewWithTag("BasicDataCard");
            if (basic instanceof BasicDataCard) {
                basicDataCard = (BasicDataCard) basic;
            }
        } else if (className.equals("com.quarinor.phicare.ui.widgets.cardwidgets.WeightLineChartCard")) {
            Log.v("hao", "WeightLineChartCard count : " + baseCard.getChildCount());
            View basic = baseCard.getChildAt(0).findViewWithTag("WeightChartCard");
            if (basic instanceof WeightChartCard) {
                mWeightChartCard = (WeightChartCard) basic;
            }
        } else if (className.equals("com.quarinor.phicare.ui.widgets.cardwidgets.BalanceDataListCard")) {
            if (baseCard instanceof BalanceDataListCard) {
                ((BalanceDataListCard) baseCard).setOnDialogDismiss(new BalanceDataListCard.onDialogDismiss() {
                    @Override
                    public void setOnDialogDismiss() {
                        mOnChangeBalanceDataListCard.setOnChangeBalanceDataListCard();
                    }
                });
            }
        }
        // Link the basic data card to the weight chart once both exist
        if (basicDataCard != null && mWeightChartCard != null) {
            Log.v("hao", "contact : " + baseCard.getChildCount());
            basicDataCard.setWeightChartCard(mWeightChartCard);
        }
        return new CardViewHolder(baseCard);
    }

    public interface onChangeBalanceDataListCard {
        void setOnChangeBalanceDataListCard();
    }

    public void setOnChangeBalanceDataListCard(onChangeBalanceDataListCard mOnChangeBalanceDataListCard) {
        this.mOnChangeBalanceDataListCard = mOnChangeBalanceDataListCard;
    }
}
