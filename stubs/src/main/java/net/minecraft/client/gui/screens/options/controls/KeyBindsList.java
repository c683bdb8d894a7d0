/*
 * Stand-in for Minecraft's KeyBindsList: the rows of the key binds screen, a button per key mapping
 * showing its category, name and key; a click selects the mapping for binding.
 */
package net.minecraft.client.gui.screens.options.controls;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class KeyBindsList {
    private final KeyBindsScreen screen;
    private final List<Row> rows = new ArrayList<>();

    static final class Row extends Button.Plain {
        private final KeyMapping mapping;

        Row(int y, KeyMapping mapping, OnPress onPress) {
            super(0, y, 0, 20, Component.empty(), onPress, narration -> narration.get());
            this.mapping = mapping;
        }
    }

    public KeyBindsList(KeyBindsScreen screen, KeyMapping[] mappings) {
        this.screen = screen;
        int y = 32;
        for (KeyMapping mapping : mappings) {
            rows.add(new Row(y, mapping, button -> {
                screen.selectedKey = mapping;
                resetMappingAndUpdateButtons();
            }));
            y += 24;
        }
        resetMappingAndUpdateButtons();
    }

    List<Row> buttons() {
        return rows;
    }

    /** Rebuilds the key lookup after a change and relabels the rows: "category / name: key", the selected one "> key <". */
    public void resetMappingAndUpdateButtons() {
        KeyMapping.resetMapping();
        for (Row row : rows) {
            Component key = row.mapping.getTranslatedKeyMessage();
            String shown = row.mapping == screen.selectedKey ? "> " + key.getString() + " <" : key.getString();
            row.setMessage(row.mapping.getCategory().label().append(" / ").append(Component.translatable(row.mapping.getName())).append(": " + shown));
            row.setRectangle(300, 20, screen.width / 2 - 150, row.getY());
        }
    }
}
