package com.qualarex.baby.utils;

/**
 * The number followed by the plural form that Russian grammar gives it.
 */
public class DeclensionManager {

    public static String declension(int n, String one, String few, String many) {
        int n10 = n % 10, n100 = n % 100;
        if (n10 == 1 && n100 != 11) {
            return n + " " + one;
        } else if (n10 >= 2 && n10 <= 4 && (n100 < 12 || n100 > 14)) {
            return n + " " + few;
        }
        return n + " " + many;
    }
}
