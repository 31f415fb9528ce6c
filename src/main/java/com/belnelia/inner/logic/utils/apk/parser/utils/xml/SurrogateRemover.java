package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.Writer;

class SurrogateRemover extends CodePointTranslator {
	@Override
	public boolean translateCodePoint(int codePoint, Writer out)
			throws IOException {
		// A lone surrogate matches and writes nothing, so it is dropped. A valid pair arrives as
		// one supplementary code point, which is outside this range.
		if(codePoint>=0xD800 && codePoint<=0xDFFF){
			return true;
		}
		return false;
	}
    
}
