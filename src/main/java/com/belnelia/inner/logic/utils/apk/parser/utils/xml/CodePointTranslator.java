package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * 转译器
 * 
 */
abstract class CodePointTranslator extends CharSequenceTranslator {

    @Override
	public final int translateAt(CharSequence input, int index, Writer out)
	throws IOException {
    	// Reads the full code point at the index. A true result counts as one consumed code point.
    	return translateCodePoint(Character.codePointAt(input, index), out)?1:0;
    }

    public abstract boolean translateCodePoint(int codePoint, Writer out) throws IOException;
}
