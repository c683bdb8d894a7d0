/*
 * Calls the Windows SetThreadStackGuarantee function through the foreign function API, asking for
 * a 65,536-byte guarantee on the calling thread. A per-thread flag limits each thread to one
 * attempt. A volatile handle is resolved once and shared by all threads. A volatile broken flag
 * turns every later call into a no-op after any failure, and on other systems ensure returns at
 * once.
 */
package com.ixrolio.dungeonconfig.client;

import com.ixrolio.dungeonconfig.DungeonConfigMod;

import java.lang.foreign.Arena;
import java.lang.foreign.FunctionDescriptor;
import java.lang.foreign.Linker;
import java.lang.foreign.MemorySegment;
import java.lang.foreign.SymbolLookup;
import java.lang.foreign.ValueLayout;
import java.lang.invoke.MethodHandle;
import java.util.Locale;

/**
 * Raises the stack guarantee of shader-compiling threads on Windows through
 * {@code SetThreadStackGuarantee}, once per thread.
 */
public final class StackGuard {
    private static final int GUARANTEE = 65_536;

    /**
     * When os.name is absent, the default value fails the prefix test, so the class behaves as on
     * a non-Windows system.
     */
    private static final boolean WINDOWS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).startsWith("windows");

    private static final ThreadLocal<Boolean> DONE = ThreadLocal.withInitial(() -> Boolean.FALSE);

    private static volatile MethodHandle setGuarantee;
    private static volatile boolean broken;

    private StackGuard() {
    }

    /** Call on the thread whose stack guarantee should be raised. */
    public static void ensure() {
        if (!WINDOWS || broken || DONE.get()) return;

        // The flag is set before the native call, so a thread whose call failed or was refused is
        // never retried.
        DONE.set(Boolean.TRUE);
        try {
            MethodHandle h = handle();
            try (Arena arena = Arena.ofConfined()) {
                // The native function takes a pointer to the size, so the value lives in a
                // confined arena that is freed when the try block ends.
                MemorySegment size = arena.allocate(ValueLayout.JAVA_INT);
                size.set(ValueLayout.JAVA_INT, 0, GUARANTEE);

                // A zero result means the request was refused; it is only logged at debug level
                // and, unlike an exception, does not mark the class broken.
                int ok = (int) h.invokeExact(size);
                if (ok == 0) DungeonConfigMod.LOGGER.debug(
                        "[DungeonConfig] SetThreadStackGuarantee refused on {}",
                        Thread.currentThread().getName());
            }
        } catch (Throwable t) {
            // Stop trying after the first failure.
            broken = true;
            DungeonConfigMod.LOGGER.warn(
                    "[DungeonConfig] Couldn't widen the shader compiler's stack guard: {}",
                    t.toString());
        }
    }

    private static MethodHandle handle() {
        MethodHandle h = setGuarantee;
        // Double-checked locking: the volatile read skips the lock once the handle exists, and the
        // second read inside the lock stops two threads from linking the function twice.
        if (h == null) synchronized (StackGuard.class) {
            if ((h = setGuarantee) == null) {
                // orElseThrow throws when the symbol is missing, and ensure catches that and sets
                // broken.
                MemorySegment fn = SymbolLookup.libraryLookup("kernel32", Arena.global())
                        .find("SetThreadStackGuarantee")
                        .orElseThrow();

                h = Linker.nativeLinker().downcallHandle(fn,
                        FunctionDescriptor.of(ValueLayout.JAVA_INT, ValueLayout.ADDRESS));
                setGuarantee = h;
            }
        }
        return h;
    }
}
