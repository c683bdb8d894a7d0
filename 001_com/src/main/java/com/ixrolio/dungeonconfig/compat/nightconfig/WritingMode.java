package com.ixrolio.dungeonconfig.compat.nightconfig;

/**
 * How a config file is written.
 */
public enum WritingMode {
    REPLACE,
    REPLACE_ATOMIC,
    APPEND
}
