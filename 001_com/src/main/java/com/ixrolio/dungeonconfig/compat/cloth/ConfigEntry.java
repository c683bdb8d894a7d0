package com.ixrolio.dungeonconfig.compat.cloth;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field annotations of a {@link Config} class that shape its entries.
 */
public final class ConfigEntry {

    private ConfigEntry() {
    }

    /** The category (tab) the field is listed under. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Category {
        String value();
    }

    /** A whole-number field kept between min and max, shown as a slider. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface BoundedDiscrete {
        long min();

        long max();
    }

    public static final class Gui {

        private Gui() {
        }

        /** Left out of the config. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface Excluded {
        }

        /** An object field whose own fields stay in the parent's section instead of a section of their own. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface TransitiveObject {
        }

        /** A change that takes effect only after a restart of the game. */
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        public @interface RequiresRestart {
            boolean value() default true;
        }
    }
}
