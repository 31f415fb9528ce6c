/*
 * Builds a map while SAX streams the mapping XML. startElement remembers the first attribute of
 * each priority and classname element, and endElement stores the pair when a priority element
 * closes. The classname must therefore be seen before its priority closes. getMapping returns this
 * live map.
 */
package com.quarinor.phicare.card.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML handler.
 */
public class MappingXmlHandler extends DefaultHandler {

    Map<String, String> mapping;
    /**
     * Both fields carry over between pairs, so a priority with no classname of its own reuses the
     * previous class name, or null for the first one.
     */
    String key;
    String className;

    public MappingXmlHandler() {
        mapping = new HashMap<>();
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
        Iterator it = mapping.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entity = (Map.Entry) it.next();
            String key = (String) entity.getKey();
            String cls = (String) entity.getValue();
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
        if ("priority".equals(qName)) {
            key = attr.getValue(0);
        } else if ("classname".equals(qName)) {
            className = attr.getValue(0);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public Map<String, String> getMapping() {
        return mapping;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if ("priority".equals(qName)) {
            // A repeated key replaces the earlier class name.
            mapping.put(key, className);
        }
    }
}
