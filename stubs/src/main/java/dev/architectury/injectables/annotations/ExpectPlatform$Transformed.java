/*
 * Stand-in for Architectury's ExpectPlatform.Transformed marker, which its transformer leaves on a
 * method once the body calls the loader's implementation. Written as a top-level annotation with
 * the decompiled name that the transformed source imports.
 */
package dev.architectury.injectables.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ExpectPlatform$Transformed {
}
