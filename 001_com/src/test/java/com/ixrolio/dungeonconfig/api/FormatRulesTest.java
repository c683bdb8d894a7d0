/*
 * Checks the pure text helpers the config files and screens use: JSON5 trailing-comma removal, the
 * TOML reader that yields a Gson JSON object, label humanising, colour parsing, numeric clamping
 * and list edit text. None of it needs a game folder or files; each assertion pairs an input with
 * its exact output.
 */
package com.ixrolio.dungeonconfig.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixrolio.dungeonconfig.util.Json5;
import com.ixrolio.dungeonconfig.util.Names;
import com.ixrolio.dungeonconfig.util.Toml;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The text rules the config files and screens rest on: JSON5 commas, TOML values, labels, colours, clamping, list edit text. */
class FormatRulesTest {
    @Test
    void trailingCommasGoOnlyOutsideStringsAndComments() {
        // Only the comma itself is removed and the space after it stays, so "[1, 2, ]" becomes
        // "[1, 2 ]".
        assertEquals("{\"a\": [1, 2 ] }", Json5.stripTrailingCommas("{\"a\": [1, 2, ], }"));
        // The ",}" inside the string and inside the // comment is left alone; only the real
        // trailing comma before the comment goes.
        assertEquals("{\"a\": \",}\" // x,}\n}", Json5.stripTrailingCommas("{\"a\": \",}\", // x,}\n}"));
        // Single-quoted strings with an escaped quote, and block comments, are skipped the same
        // way.
        assertEquals("['a\\',]' /* ,] */ ]", Json5.stripTrailingCommas("['a\\',]', /* ,] */ ]"));
        // # also starts a comment, so the comma inside it stays.
        assertEquals("[1 # c,\n]", Json5.stripTrailingCommas("[1, # c,\n]"));
        // A lone / that starts no comment counts as plain text, so the comma after "1 / 2" is
        // still removed.
        assertEquals("{\"a\": 1 / 2 }", Json5.stripTrailingCommas("{\"a\": 1 / 2, }"));
    }

    @Test
    void tomlTablesArraysAndErrors() {
        var json = Toml.parse("""
                a.b = 0x1F
                [t]
                s = 'lit\\n'
                list = [1, 2.5, "x"]
                [[arr]]
                n = 1
                [[arr]]
                n = 2
                """);
        // The dotted key a.b builds a nested object, and the hex 0x1F reads as 31.
        assertEquals(31, json.getAsJsonObject("a").get("b").getAsInt());
        // A single-quoted literal keeps its backslash as written instead of turning it into a
        // newline.
        assertEquals("lit\\n", json.getAsJsonObject("t").get("s").getAsString());
        assertEquals(3, json.getAsJsonObject("t").getAsJsonArray("list").size());
        // Each [[arr]] header adds one object to the array arr; the second one holds n = 2.
        assertEquals(2, json.getAsJsonArray("arr").get(1).getAsJsonObject().get("n").getAsInt());
        // A key with no value after the equals sign is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Toml.parse("x = \n"));
    }

    @Test
    void labelsColoursAndClamping() {
        assertEquals("Fog Distance", Names.humanize("fogDistance"));
        // Leading underscores and dashes are dropped, and both camelCase and dashed words come out
        // split and capitalised.
        assertEquals("Fog Distance", Names.humanize("__fog-distance"));
        // Without alpha, six hex digits get alpha FF; with alpha, eight digits are read as alpha
        // first, then red, green and blue.
        assertEquals(0xFF112233, ConfigEntry.parseColor("#112233", false));
        assertEquals(0x80112233, ConfigEntry.parseColor("#80112233", true));
        ConfigEntry<Double> ratio = new ConfigEntry<>("ratio", "", "General", 0.5, Double.class, 0.0, 1.0);
        // Any Number is taken: the int 7 clamps to the max 1.0, and the float 0.25 comes back as
        // the double 0.25.
        assertEquals(1.0, ratio.clampedValue(7));
        assertEquals(0.25, ratio.clampedValue(0.25f));
        ConfigEntry<Long> big = new ConfigEntry<>("big", "", "General", 1L, Long.class);
        // With no range set, a Long entry keeps only the whole part: -5.9 becomes -5, truncated
        // toward zero.
        assertEquals(-5L, big.clampedValue(-5.9));
    }

    @Test
    void listEditTextKeepsItemsThatHoldCommas() {
        ConfigEntry<List> rules = new ConfigEntry<>("rules", "", "General", List.of(), List.class)
                .withElementType(String.class).withListAllowEmpty(true)
                .withElementValidator(o -> o.toString().split(",").length == 3);
        // Each item here holds commas the validator needs (three parts each), and both come
        // through whole rather than cut at every comma.
        rules.setFromEditText("a,b,c, d,e,f");
        assertEquals(List.of("a,b,c", "d,e,f"), rules.getValue());
        rules.setFromEditText("a,b,c");
        assertEquals(List.of("a,b,c"), rules.getValue());
        ConfigEntry<List> ids = new ConfigEntry<>("ids", "", "General", List.of(), List.class)
                .withElementType(String.class).withListAllowEmpty(true)
                .withElementValidator(o -> o.toString().matches("[a-z:]+"));
        // These items hold no commas, so each comma-separated part is one item, and "B" fails the
        // validator and is dropped.
        ids.setFromEditText("a,b, c,B");
        assertEquals(List.of("a", "b", "c"), ids.getValue());
    }
}
