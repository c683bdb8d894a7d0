/*
 * Parses TOML text into a Gson object tree with a recursive-descent reader that moves one shared
 * cursor, pos, through the text. document() reads one statement per line, sending headers to
 * openTable or appendArrayTable and key/value lines through keyPath and value() into the current
 * table. value() picks a reader by the first character: string(), array(), inlineTable(), a
 * boolean, or a raw token passed to number(). Each reader leaves pos just past what it consumed,
 * and endOfLine then allows only spaces or a comment before the line break.
 */
package com.ixrolio.dungeonconfig.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * A small TOML reader that turns a document into a Gson {@link JsonObject}.
 *
 * <p>It reads tables, nested tables, inline tables, arrays and arrays of tables, dotted keys,
 * quoted keys, booleans, numbers (including hex, octal and binary integers, inf and nan), basic,
 * literal and multi-line strings, and comments. Dates and times are kept as strings. Errors name
 * the line they were found on. It does not write.
 */
public final class Toml {

  private final String text;
  /**
   * Shared by every reader; the small skip methods only move it forward.
   */
  private int pos;

  private Toml(String text) {
    this.text = text;
  }

  public static JsonObject parse(String text) {
    // A leading byte-order mark is dropped, because keyPath would reject it as the first key
    // character.
    return new Toml(text.startsWith("\uFEFF") ? text.substring(1) : text).document();
  }

  private JsonObject document() {
    JsonObject root = new JsonObject();
    // Plain key lines go into this table; each header replaces it, so keys after [a] land in a.
    JsonObject table = root;
    while (true) {
      skipBlankLines();
      if (pos >= text.length()) {
        return root;
      }
      if (peek() == '[') {
        boolean arrayTable = text.startsWith("[[", pos);
        pos += arrayTable ? 2 : 1;
        List<String> path = keyPath();
        expect(arrayTable ? "]]" : "]");
        table = arrayTable ? appendArrayTable(root, path) : openTable(root, path);
      } else {
        List<String> path = keyPath();
        skipSpaces();
        expect("=");
        skipSpaces();
        JsonElement value = value();
        // A dotted key such as b.c = 1 opens or creates b under the current table and stores c
        // there.
        JsonObject parent = openTable(table, path.subList(0, path.size() - 1));
        parent.add(path.get(path.size() - 1), value);
      }
      // endOfLine leaves the line break unconsumed; the next skipBlankLines eats it.
      endOfLine();
    }
  }

  /** Walks (creating as needed) to the table {@code path} names, descending into arrays' last entry. */
  private static JsonObject openTable(JsonObject from, List<String> path) {
    JsonObject current = from;
    for (String key : path) {
      JsonElement next = current.get(key);
      // Descending into the last element makes [fruit.variety] after a second [[fruit]] fill that
      // second fruit entry.
      if (next instanceof JsonArray array && !array.isEmpty() && array.get(array.size() - 1).isJsonObject()) {
        current = array.get(array.size() - 1).getAsJsonObject();
      } else if (next instanceof JsonObject obj) {
        current = obj;
      } else {
        JsonObject created = new JsonObject();
        current.add(key, created);
        current = created;
      }
    }
    return current;
  }

  /** Starts a new entry in the array of tables at {@code path} and returns it. */
  private static JsonObject appendArrayTable(JsonObject root, List<String> path) {
    // For [[a.b]], a is opened and b's array is reused if present, so repeated headers append
    // entries in order.
    JsonObject parent = openTable(root, path.subList(0, path.size() - 1));
    String last = path.get(path.size() - 1);
    JsonArray array = parent.get(last) instanceof JsonArray existing ? existing : new JsonArray();
    parent.add(last, array);
    JsonObject table = new JsonObject();
    array.add(table);
    return table;
  }

  /** A possibly dotted, possibly quoted key: {@code a.b.c}. */
  private List<String> keyPath() {
    List<String> parts = new ArrayList<>();
    while (true) {
      skipSpaces();
      char c = peek();
      if (c == '"' || c == '\'') {
        parts.add(string());
      } else {
        int start = pos;
        // Character.isLetterOrDigit also accepts non-ASCII letters and digits in bare keys.
        while (pos < text.length() && (Character.isLetterOrDigit(peek()) || peek() == '_' || peek() == '-')) {
          pos++;
        }
        if (start == pos) {
          throw error("expected a key");
        }
        parts.add(text.substring(start, pos));
      }
      skipSpaces();
      // Spaces are skipped on both sides of a dot, so a . b reads as [a, b].
      if (pos < text.length() && peek() == '.') {
        pos++;
      } else {
        return parts;
      }
    }
  }

  private JsonElement value() {
    char c = peek();
    if (c == '"' || c == '\'') {
      return new JsonPrimitive(string());
    }
    if (c == '[') {
      return array();
    }
    if (c == '{') {
      return inlineTable();
    }
    if (text.startsWith("true", pos)) {
      pos += 4;
      return new JsonPrimitive(true);
    }
    if (text.startsWith("false", pos)) {
      pos += 5;
      return new JsonPrimitive(false);
    }
    // a number, or a date/time, which is read as a string
    int start = pos;
    // Spaces do not end the token, so a date-time such as 1979-05-27 07:32:00 stays whole; trim
    // removes spaces left before a comment.
    while (pos < text.length()) {
      char ch = peek();
      if (ch == ',' || ch == ']' || ch == '}' || ch == '#' || ch == '\n' || ch == '\r') {
        break;
      }
      pos++;
    }
    String raw = text.substring(start, pos).trim();
    if (raw.isEmpty()) {
      throw error("expected a value");
    }
    return number(raw);
  }

  private static JsonElement number(String raw) {
    // Underscores are digit separators: 1_000 becomes 1000.
    String s = raw.replace("_", "");
    try {
      if (s.startsWith("0x")) {
        return new JsonPrimitive(Long.parseLong(s.substring(2), 16));
      }
      if (s.startsWith("0o")) {
        return new JsonPrimitive(Long.parseLong(s.substring(2), 8));
      }
      if (s.startsWith("0b")) {
        return new JsonPrimitive(Long.parseLong(s.substring(2), 2));
      }
      // Checked after the radix prefixes; inf and +inf give positive infinity, -inf negative.
      if (s.endsWith("inf")) {
        return new JsonPrimitive(s.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY);
      }
      if (s.endsWith("nan")) {
        return new JsonPrimitive(Double.NaN);
      }
      // A whole number that fits an int is stored as int, else long: 3000000000 exceeds 2147483647
      // and stays long.
      if (s.matches("[+-]?\\d+")) {
        long l = Long.parseLong(s.startsWith("+") ? s.substring(1) : s);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE
            ? new JsonPrimitive((int) l)
            : new JsonPrimitive(l);
      }
      // When this parse fails too, the catch returns the raw text with its underscores kept.
      return new JsonPrimitive(Double.parseDouble(s));
    } catch (NumberFormatException dateOrTime) {
      return new JsonPrimitive(raw); // dates and times keep their text
    }
  }

  private JsonArray array() {
    pos++;
    JsonArray array = new JsonArray();
    while (true) {
      // Arrays may span lines and hold comments. After a comma the loop checks for ] first, so a
      // trailing comma is accepted.
      skipWhitespaceAndComments();
      if (peek() == ']') {
        pos++;
        return array;
      }
      array.add(value());
      skipWhitespaceAndComments();
      if (peek() == ',') {
        pos++;
      } else if (peek() == ']') {
        // closed next iteration
      } else {
        throw error("expected , or ] in array");
      }
    }
  }

  private JsonObject inlineTable() {
    pos++;
    JsonObject table = new JsonObject();
    // Only spaces and tabs are skipped here, so an inline table must fit on one line.
    skipSpaces();
    if (peek() == '}') {
      pos++;
      return table;
    }
    while (true) {
      List<String> path = keyPath();
      skipSpaces();
      expect("=");
      skipSpaces();
      JsonElement value = value();
      // Dotted keys inside braces create nested objects within this inline table.
      openTable(table, path.subList(0, path.size() - 1)).add(path.get(path.size() - 1), value);
      skipSpaces();
      if (peek() == ',') {
        pos++;
        continue;
      }
      expect("}");
      return table;
    }
  }

  private String string() {
    char quote = peek();
    // Three matching quotes start a multi-line string. A line break right after the opening
    // delimiter is dropped.
    boolean multiline = text.startsWith(String.valueOf(quote).repeat(3), pos);
    String delimiter = multiline ? String.valueOf(quote).repeat(3) : String.valueOf(quote);
    pos += delimiter.length();
    if (multiline && pos < text.length() && peek() == '\n') {
      pos++;
    } else if (multiline && text.startsWith("\r\n", pos)) {
      pos += 2;
    }
    StringBuilder out = new StringBuilder();
    while (true) {
      if (pos >= text.length()) {
        throw error("unterminated string");
      }
      if (text.startsWith(delimiter, pos)) {
        pos += delimiter.length();
        return out.toString();
      }
      char c = text.charAt(pos++);
      // Escapes apply only to double-quoted strings; in single-quoted literals a backslash is kept
      // as is.
      if (c == '\\' && quote == '"') {
        char e = text.charAt(pos++);
        switch (e) {
          case 'b' -> out.append('\b');
          case 't' -> out.append('\t');
          case 'n' -> out.append('\n');
          case 'f' -> out.append('\f');
          case 'r' -> out.append('\r');
          case '"' -> out.append('"');
          case '\\' -> out.append('\\');
          case 'u' -> {
            out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
            pos += 4;
          }
          case 'U' -> {
            out.appendCodePoint(Integer.parseInt(text.substring(pos, pos + 8), 16));
            pos += 8;
          }
          default -> {
            // In a multi-line basic string, a backslash followed by whitespace removes all
            // whitespace, newlines included, up to the next visible character.
            if (multiline && Character.isWhitespace(e)) {
              // line-ending backslash: swallow the whitespace that follows
              while (pos < text.length() && Character.isWhitespace(peek())) {
                pos++;
              }
            } else {
              throw error("bad escape \\" + e);
            }
          }
        }
      } else if (!multiline && (c == '\n' || c == '\r')) {
        // Single-line strings may not contain a raw line break.
        throw error("line break in string");
      } else {
        out.append(c);
      }
    }
  }

  private void endOfLine() {
    skipSpaces();
    if (pos < text.length() && peek() == '#') {
      skipComment();
    }
    // Anything other than a line break or the end of text after a statement is an error, so two
    // statements cannot share a line.
    if (pos < text.length() && peek() != '\n' && peek() != '\r') {
      throw error("expected end of line");
    }
  }

  private void skipBlankLines() {
    skipWhitespaceAndComments();
  }

  private void skipWhitespaceAndComments() {
    while (pos < text.length()) {
      char c = peek();
      if (Character.isWhitespace(c)) {
        pos++;
      } else if (c == '#') {
        skipComment();
      } else {
        return;
      }
    }
  }

  private void skipComment() {
    // Stops before the newline, so a later whitespace skip or endOfLine sees it.
    while (pos < text.length() && peek() != '\n') {
      pos++;
    }
  }

  private void skipSpaces() {
    while (pos < text.length() && (peek() == ' ' || peek() == '\t')) {
      pos++;
    }
  }

  private void expect(String s) {
    if (!text.startsWith(s, pos)) {
      throw error("expected " + s);
    }
    pos += s.length();
  }

  private char peek() {
    // Returns 0 past the end, which matches no delimiter, so callers can peek without checking
    // bounds.
    return pos < text.length() ? text.charAt(pos) : 0;
  }

  private IllegalArgumentException error(String message) {
    int line = 1;
    // The line number is one plus the count of newlines before pos; Math.min guards a pos past the
    // end.
    for (int i = 0; i < Math.min(pos, text.length()); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return new IllegalArgumentException("TOML line " + line + ": " + message);
  }
}
