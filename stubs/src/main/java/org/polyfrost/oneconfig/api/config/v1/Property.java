/*
 * Stand-in for OneConfig's Property (another mod, org.polyfrost): one value of a config tree, of a given
 * type, that checks added by its mod may refuse to change, and whether it is shown, hidden or disabled.
 */
package org.polyfrost.oneconfig.api.config.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class Property<T> extends Node {
    public enum Display {
        SHOWN, HIDDEN, DISABLED
    }

    public final Class<T> type;
    private @Nullable T value;
    private Display display = Display.SHOWN;
    private final List<Predicate<T>> refusals = new ArrayList<>();

    public Property(String id, @Nullable String title, @Nullable String description, @Nullable T value, Class<T> type) {
        super(id, title, description);
        this.value = value;
        this.type = type;
    }

    public @Nullable T get() {
        return value;
    }

    /**
     * Takes the value unless a check refuses it.
     *
     * @return {@code true} when the value was refused and the old one kept.
     */
    public boolean set(@Nullable T value) {
        for (Predicate<T> refused : refusals) {
            if (refused.test(value)) return true;
        }
        this.value = value;
        return false;
    }

    /** Refuses every new value that {@code refused} answers {@code true} for. */
    public Property<T> refuseWhen(Predicate<T> refused) {
        refusals.add(refused);
        return this;
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        this.display = display;
    }
}
