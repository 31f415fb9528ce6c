package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * 转译器
 * 
 */
abstract class CharSequenceTranslator {

    /**
     * Uppercase hex, e.g. 255 gives "FF". The English locale keeps the case mapping independent of
     * the device locale.
     */
    public static String toHex(int codePoint) {
        return Integer.toHexString(codePoint).toUpperCase(Locale.ENGLISH);
    }

    public final String translate(CharSequence input) {
    	if (input == null) {
            return null;
    	}
    	try {
            StringWriter writer = new StringWriter(input.length() * 2);
            translateTo(input, writer);
            return writer.toString();
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }

    public final void translateTo(CharSequence input, Writer out) throws IOException {
        if (out==null)
        	throw new IllegalArgumentException("The Writer must not be null");
	    if (input == null)
	    	return;
	    int pos = 0;
	    int len = input.length();
	    while (pos < len) {
	        int consumed = translateAt(input, pos, out);
	        // Zero means nothing applied, so the whole code point is copied as is and a surrogate
	        // pair is never split.
	        if (consumed == 0) {
	            char[] c = Character.toChars(Character.codePointAt(input, pos));
	            out.write(c);
	            pos+= c.length;
	        } else {
	            // The consumed count is in code points, not chars, so each step advances by one or
	            // two chars.
	            for (int i = 0; i < consumed; i++) {
	                pos += Character.charCount(Character.codePointAt(input, pos));
	            }
	        }
	    }
    }

    public abstract int translateAt(CharSequence input, int index, Writer out) throws IOException;

    /**
     * Returns a chain with this translator first, then the given ones in their order.
     */
    public final CharSequenceTranslator with(CharSequenceTranslator... translators) {
        CharSequenceTranslator[] newArray = new CharSequenceTranslator[translators.length + 1];
        newArray[0] = this;
        System.arraycopy(translators, 0, newArray, 1, translators.length);
        return new ChainedTranslator(newArray);
    }
}
