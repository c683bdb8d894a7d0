/*
 * Lets code read a tadpole's FrogFamily whatever its concrete class.
 */
package com.ixrolio.morefrogs.entities;

public interface MFTadpole {
    FrogFamily family();
}
