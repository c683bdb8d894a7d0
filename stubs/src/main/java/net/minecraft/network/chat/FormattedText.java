/*
 * Stand-in for Minecraft's FormattedText: text that can be measured and cut; components are one.
 */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    /** The parts one after the other. */
    static FormattedText composite(FormattedText... parts) {
        return () -> {
            StringBuilder out = new StringBuilder();
            for (FormattedText part : parts) out.append(part.getString());
            return out.toString();
        };
    }
}
