package com.quarinor.phicare.data.model.card;

/**
 * A card of the health home: its type (e.g. "weight_chart"), the card view class that shows it
 * (from card_mapping.xml) and its content (JSON or a flag).
 */
public class CardData {

    private String cardName;
    private String content;
    private String type;

    /** The class name of the card's view. */
    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
