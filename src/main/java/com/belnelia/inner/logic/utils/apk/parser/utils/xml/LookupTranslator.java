package com.belnelia.inner.logic.utils.apk.parser.utils.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * 转译器
 * 
 */
class LookupTranslator extends CharSequenceTranslator {
    private final HashMap<String, CharSequence> lookup = new HashMap<String, CharSequence>();
    private final int maxLength;
    private final int minLength;

    /**
     * Each pair maps seq[0] to seq[1], and a repeated key keeps the last value. The shortest and
     * longest keys bound the search.
     */
    public LookupTranslator(CharSequence[]... lookups) {
         int max = 0;
         int min = Integer.MAX_VALUE;
         if (lookups != null) {
             for (CharSequence[] seq: lookups) {
                 this.lookup.put(seq[0].toString(), seq[1]);
                 int len = seq[0].length();
                 if (len < min)
                     min = len;
                 if (len > max)
                     max = len;
             }
         }

         minLength = min;
         maxLength = max;
    }

    @Override
    public int translateAt(CharSequence input, int index, Writer out)
	throws IOException {
        int max = maxLength;
        // Clamps the longest candidate so it never runs past the end of the input.
        if (index + maxLength>input.length())
            max = input.length() - index;

        // descend so as to get a greedy algorithm
        for (int i = max; i >= minLength; i--) {
            // With no lookups, minLength stays Integer.MAX_VALUE, so this loop never runs and
            // nothing matches.
            CharSequence subSeq = input.subSequence(index, index + i);
            CharSequence result = lookup.get(subSeq.toString());

            if (result != null) {
                out.write(result.toString());
                return i;
            }
        }
        return 0;
    }
}
