package com.ixrolio.dungeonconfig.util;

/** The parts of JSON5 that the lenient JSON parser doesn't take by itself. */
public final class Json5 {

  private Json5() {}

  /**
   * Drops each comma that only whitespace and comments separate from a following {@code }} or
   * {@code ]}. Commas inside strings and comments stay.
   */
  public static String stripTrailingCommas(String text) {
    StringBuilder out = new StringBuilder(text.length());
    int n = text.length();
    for (int i = 0; i < n; i++) {
      char c = text.charAt(i);
      if (c == '"' || c == '\'') {
        int end = skipString(text, i);
        out.append(text, i, end);
        i = end - 1;
      } else if (skipComment(text, i) > i) {
        int end = skipComment(text, i);
        out.append(text, i, end);
        i = end - 1;
      } else if (c == ',') {
        int j = i + 1;
        while (j < n) {
          int end = skipComment(text, j);
          if (Character.isWhitespace(text.charAt(j))) j++;
          else if (end > j) j = end;
          else break;
        }
        if (j >= n || (text.charAt(j) != '}' && text.charAt(j) != ']')) out.append(c);
      } else {
        out.append(c);
      }
    }
    return out.toString();
  }

  private static int skipString(String text, int start) {
    char quote = text.charAt(start);
    for (int i = start + 1; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\') i++;
      else if (c == quote) return i + 1;
    }
    return text.length();
  }

  /** The index just past a comment starting at {@code start}, or {@code start} when none does. */
  private static int skipComment(String text, int start) {
    if (text.startsWith("//", start) || text.charAt(start) == '#') {
      int end = text.indexOf('\n', start);
      return end < 0 ? text.length() : end;
    }
    if (text.startsWith("/*", start)) {
      int end = text.indexOf("*/", start + 2);
      return end < 0 ? text.length() : end + 2;
    }
    return start;
  }
}
