package com.iflytek.pushclient.util;

public class CharSequenceUtils {

    /**
     * Compares length chars of cs from thisStart with substring from start; false when the region
     * runs past either sequence.
     */
    public static boolean regionMatches(CharSequence cs, boolean ignoreCase, int thisStart,
            CharSequence substring, int start, int length) {
        // Bad offsets give false up front. For example, cs "abc" with thisStart 2 and length 2
        // gives 4 > 3, so the result is false.
        if (thisStart < 0 || start < 0 || thisStart + length > cs.length()
                || start + length > substring.length()) {
            return false;
        }
        // The String version does the per-char compare and honours ignoreCase.
        return cs.toString().regionMatches(ignoreCase, thisStart, substring.toString(), start, length);
    }
}
