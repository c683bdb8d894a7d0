package com.ixrolio.dungeonconfig.compat.cloth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link ConfigData} class. {@link #modId()} picks the DungeonConfig
 * the fields are registered under.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Config {

    /** Config name; a leading {@code <modid>} part before {@code -}, {@code _} or {@code /} can name the mod. */
    String name();

    /**
     * The mod id to register under. Empty derives it from the name: the whole
     * name or its leading part when that names a loaded mod, else the
     * sanitized name.
     */
    String modId() default "";

    /**
     * GUI annotations, accepted so ported configs compile unchanged.
     */
    final class Gui {

        private Gui() {
        }

        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.TYPE)
        public @interface Background {
            String value();
        }

        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.TYPE)
        public @interface CategoryBackground {
            String category();
            String background();
        }
    }
}
