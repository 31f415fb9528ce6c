package com.quarinor.phicare.card.cache;

import android.content.Context;

import com.quarinor.phicare.data.model.card.CardData;
import com.quarinor.phicare.ui.widgets.cardwidgets.BaseCard;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Card view manager.
 */
public class CardManager {

    private static CardManager instance;
    private List<CardData> cards;

    public CardManager() {
        cards = new ArrayList<>();
    }

    /**
     * get current card manager instance.
     *
     * @return instance
     */
    public static CardManager getInstance() {
        // Created on first call and reused afterwards, so every caller shares one card list.
        if (instance == null) {
            instance = new CardManager();
        }
        return instance;
    }

    /**
     * return mapped class name according to resource key.
     *
     * @param key resource key
     * @return String class name.
     */
    public static String getMappedClassName(String key) {
        // An unknown key gives an empty string rather than null.
        Map<String, String> mapping = CardMapping.getInstance().getMapping();
        if (mapping.containsKey(key)) {
            return mapping.get(key);
        } else {
            return "";
        }
    }

    /**
     * create card instance with class name.
     *
     * @param context view context
     * @param name card name
     * @return BaseCard
     */
    public static BaseCard createCard(Context context, String name) {
        // Stays null if the class is missing, has no public (Context) constructor, cannot be
        // instantiated or its constructor throws, so callers must check for null.
        BaseCard card = null;

        try {
            Class classType = Class.forName(name);
            // The card class must declare a public constructor taking exactly one Context.
            Constructor constructor = classType.getConstructor(Context.class);
            card = (BaseCard) constructor.newInstance(context);
        } catch (IllegalAccessException e) {
        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (InstantiationException e) {
        }
        return card;
    }

    /**
     * get all cards.
     *
     * @return List<CardData>
     */
    public List<CardData> getCards() {
        // Returns the stored list itself, so changes made through it change this manager.
        return cards;
    }

    /**
     * set all cards.
     *
     * @param cards cards
     */
    public void setCards(List<CardData> cards) {
        // Keeps the given list by reference.
        this.cards = cards;
    }
}
