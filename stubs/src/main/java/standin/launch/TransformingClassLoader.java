/*
 * Part of the stand-in host's launcher: loads the game, the loaders and the mods child-first from the
 * class path, passing every class through the Mixin transformer. The JDK, Mixin, ASM and the served
 * libraries the woven code links against come from the parent, so there is one copy of each.
 */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class TransformingClassLoader extends ClassLoader {
    private static final String[] PARENT_FIRST = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "com.llamalad7.mixinextras.",
        "org.objectweb.asm.", "com.google.", "org.slf4j.", "org.lwjgl.", "io.netty.", "it.unimi.dsi.",
        "org.joml.", "org.jetbrains.annotations.", "org.jspecify.", "standin.launch.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.",
        "org.w3c.", "org.xml.", "org.ietf." // the JDK's own org.* packages (DOM, SAX, GSS)
    };

    static {
        registerAsParallelCapable();
    }

    final Set<String> invalid = ConcurrentHashMap.newKeySet();
    IMixinTransformer transformer;

    public TransformingClassLoader(ClassLoader parent) {
        super("standin-game", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_FIRST) {
            if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) c = findClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (invalid.contains(name)) throw new ClassNotFoundException(name + " (registered invalid by Mixin)");
        byte[] raw = rawBytes(name);
        byte[] bytes = transformer != null ? transformer.transformClassBytes(name, name, raw) : raw;
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** The class file as it is on the class path, or null. */
    byte[] rawBytes(String name) {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }
}
