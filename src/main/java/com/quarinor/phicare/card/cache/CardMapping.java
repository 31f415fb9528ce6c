/*
 * Loads a key-to-class-name table from the bundled asset card_mapping.xml by a SAX parse through
 * MappingXmlHandler, and hands it out through a lazily created shared instance. Callers must run
 * load before reading the mapping, or they get the empty map made in the constructor.
 */
package com.quarinor.phicare.card.cache;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Card mapping.
 */
public class CardMapping {

    private static CardMapping instance;
    Map<String, String> mapping;

    public CardMapping() {
        mapping = new HashMap<>();
    }

    /**
     * Get card mapping instance.
     *
     * @return CardMapping
     */
    public static CardMapping getInstance() {
        if (instance == null) {
            instance = new CardMapping();
        }
        return instance;
    }

    /**
     * load card mapping by given context.
     *
     * @param context view context
     */
    public void load(Context context) {
        AssetManager assetManager = context.getAssets();
        try {
            InputStream input = assetManager.open("card_mapping.xml");
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            MappingXmlHandler mxh = new MappingXmlHandler();

            parser.parse(input, mxh);

            input.close();
            // The handler's map replaces the old one only after a full parse, so any exception
            // while opening or parsing leaves the previous mapping in place.
            mapping = mxh.getMapping();
        } catch (Exception e1) {
        }
    }

    /**
     * Get all mapping data.
     *
     * @return Map<String, String>
     */
    public Map<String, String> getMapping() {
        return mapping;
    }
}
