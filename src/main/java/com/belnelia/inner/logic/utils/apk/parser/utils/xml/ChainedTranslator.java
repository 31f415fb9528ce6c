package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * 拼装转译器
 * 
 *
 */
class ChainedTranslator extends CharSequenceTranslator {
    private final CharSequenceTranslator[] translators;

    public ChainedTranslator(CharSequenceTranslator... translators) {
        this.translators = translators;
    }

    /**
     * The first translator that returns nonzero wins, so earlier entries override later ones. Zero
     * means none of them matched.
     */
    @Override
    public int translateAt(CharSequence input, int index, Writer out)
	throws IOException {
        for (CharSequenceTranslator translator: translators) {
            int consumed = translator.translateAt(input, index, out);

            if (consumed != 0)
                return consumed;
        }

        return 0;
    }
}
