package com.ixrolio.dungeonconfig.util;

/** Readable labels made from config keys. */
public final class Names {

    private Names() {
    }

    /** Derives a readable name from a config key: "miningRange" → "Mining Range", "mine_range" → "Mine Range". */
    public static String humanize(String key) {
        StringBuilder out = new StringBuilder();
        boolean upper = true;
        for (int i = 0; i < key.length(); i++) {
            char ch = key.charAt(i);
            if (ch == '_' || ch == '-' || ch == '.' || ch == ' ') {
                // Runs of separators collapse into a single space, and leading separators add
                // nothing: "__a" becomes "A".
                if (!out.isEmpty() && out.charAt(out.length() - 1) != ' ') {
                    out.append(' ');
                }
                upper = true;
                continue;
            }
            // A space is only inserted at a lower-to-upper change, so "miningRange" becomes
            // "Mining Range", while "HTTPPort" stays "HTTPPort".
            if (i > 0 && Character.isUpperCase(ch) && Character.isLowerCase(key.charAt(i - 1))
                    && out.charAt(out.length() - 1) != ' ') {
                out.append(' ');
            }
            // Only the first letter of each word is raised; the rest keeps its case.
            out.append(upper ? Character.toUpperCase(ch) : ch);
            upper = false;
        }
        return out.toString().trim();
    }
}
