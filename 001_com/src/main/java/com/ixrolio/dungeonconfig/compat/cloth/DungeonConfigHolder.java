/*
 * Scans a config class reflectively and mirrors each of its leaf fields as an entry in an engine
 * config. The constructor flattens the field tree into leaves with their category and section, and
 * counts field names to pick unique keys. It then creates one entry per leaf and records a Binding
 * from the field chain to that entry. After construction every operation goes through those
 * bindings: pull, push and validate loop over them. The construction order is entries, migration,
 * hooks, the optional load, pull, then validate.
 */
package com.ixrolio.dungeonconfig.compat.cloth;

import com.ixrolio.dungeonconfig.DungeonConfigMod;
import com.ixrolio.dungeonconfig.api.DungeonConfig;
import com.ixrolio.dungeonconfig.api.DungeonConfigs;
import com.ixrolio.dungeonconfig.api.RestartType;
import com.ixrolio.dungeonconfig.util.Names;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Nullable;

/**
 * One ported config. Owns the scanned class instance, its mirror DungeonConfig,
 * and the synchronization between them:
 * <ul>
 *   <li>{@code pull()} copies engine values into the instance after loads,
 *       saves, resets and server pushes.</li>
 *   <li>{@code push()} copies changed instance values into the engine.</li>
 *   <li>A wholesale {@code setConfig} copies every value into the instance,
 *       then pushes.</li>
 * </ul>
 */
final class DungeonConfigHolder<T extends ConfigData> implements ConfigHolder<T> {

    /**
     * Path of fields from the root instance down to one leaf; it always holds at least one field
     * because collect builds it with append.
     */
    private record Binding(Field[] chain, com.ixrolio.dungeonconfig.api.ConfigEntry<Object> entry) {
        Field field() {
            return chain[chain.length - 1];
        }
    }

    /**
     * Intermediate record from collect; keys can only be chosen once every leaf is known, because
     * a name shared by two leaves switches both to dotted paths.
     */
    private record Leaf(Field[] chain, String category, @Nullable String section) {
    }

    private final Class<T> type;
    /**
     * The single live instance returned by getConfig; pull mutates it in place and it is never
     * replaced, so references held by callers see every update.
     */
    private final T config;
    private final DungeonConfig dungeonConfig;
    private final List<Binding> bindings = new ArrayList<>();
    private final List<ConfigSerializeEvent.Save<T>> saveListeners = new CopyOnWriteArrayList<>();
    private final List<ConfigSerializeEvent.Load<T>> loadListeners = new CopyOnWriteArrayList<>();

    DungeonConfigHolder(Class<T> type, Config definition, String modId, @Nullable String legacyFile) {
        this.type = type;
        this.config = instantiate(type);

        // A separate instance that only supplies default values and nested objects for scanning,
        // so later edits to config never change an entry's default.
        T defaults = instantiate(type);
        DungeonConfig existing = DungeonConfigs.get(modId);
        // When another config already uses this mod id, the entries are added to it, and the load
        // below is skipped.
        boolean owned = existing == null;
        this.dungeonConfig = owned
                ? DungeonConfig.builder(modId).build()
                : existing;

        // Borrowing an existing modid prefixes keys with the sanitized config name;
        // owning it starts from flat keys and uses dotted paths only for duplicate names.
        String prefix = owned ? "" : definition.name().replaceAll("[^A-Za-z0-9_.-]", "_") + ".";
        String defaultCategory = owned ? "General" : Names.humanize(definition.name());

        List<Leaf> leaves = new ArrayList<>();
        collect(type, defaults, new Field[0], defaultCategory, null, leaves);

        Map<String, Integer> nameCounts = new HashMap<>();
        for (Leaf leaf : leaves) {
            nameCounts.merge(leaf.chain()[leaf.chain().length - 1].getName(), 1, Integer::sum);
        }
        for (Leaf leaf : leaves) {
            Field field = leaf.chain()[leaf.chain().length - 1];
            boolean unique = nameCounts.get(field.getName()) == 1;
            // Example, owned: leaves a.speed, b.speed and size give keys "a.speed", "b.speed" and
            // "size". Borrowed under the name "My Config", the key for size becomes
            // "My_Config.size".
            String name = prefix + (unique ? field.getName() : dottedPath(leaf.chain()));

            com.ixrolio.dungeonconfig.api.ConfigEntry<Object> entry = createEntry(name, leaf, read(defaults, leaf.chain()));
            // Any prefixed or dotted key gets a label from the field name alone, so the screen
            // doesn't show the full key.
            if (!name.equals(field.getName())) {
                entry.withLabel(Names.humanize(field.getName()));
            }
            dungeonConfig.add(entry);
            bindings.add(new Binding(leaf.chain(), entry));
        }

        // Runs only after every entry has been added, and before the load below.
        if (legacyFile != null) dungeonConfig.migrateFrom(legacyFile);

        // A successful save in this holder triggers this callback via notifySaved, so save
        // listeners see the instance after values are mirrored and validated.
        dungeonConfig.onSaved(() -> {
            pull();
            validate();
            for (ConfigSerializeEvent.Save<T> listener : saveListeners) {
                listener.onSave(this, config);
            }
        });
        // Server-sent values change the entries directly; mirror them into the instance.
        dungeonConfig.onServerValues(this::pull);

        // A borrowed config is not loaded here; its current entry values are pulled as they stand.
        if (owned) dungeonConfig.load();
        pull();
        validate();
    }

    @Override
    public Class<T> getConfigClass() {
        return type;
    }

    @Override
    public T getConfig() {
        return config;
    }

    @Override
    public synchronized void setConfig(T newConfig) {
        // Only bound fields are copied; transient, static and excluded fields of config keep their
        // values, and nested objects of config are reused rather than replaced.
        for (Binding binding : bindings) {
            write(config, binding.chain(), read(newConfig, binding.chain()));
        }
        push();
    }

    @Override
    public synchronized void save() {
        // Pushing first makes instance edits reach the engine before it writes. Listeners are
        // notified only when the engine's save returns true.
        push();
        if (dungeonConfig.save()) dungeonConfig.notifySaved();
    }

    @Override
    public synchronized boolean load() {
        // Reload when already loaded, otherwise do the first load.
        if (dungeonConfig.isLoaded()) dungeonConfig.reload(); else dungeonConfig.load();
        pull();
        boolean valid = validate();
        // Listeners run even when validation failed, and then they see the reset defaults.
        for (ConfigSerializeEvent.Load<T> listener : loadListeners) {
            listener.onLoad(this, config);
        }
        return valid;
    }

    @Override
    public synchronized void resetToDefault() {
        // Resets entries in memory only; nothing is saved or validated here.
        for (Binding binding : bindings) binding.entry().resetToDefault();
        pull();
    }

    @Override
    public void registerSaveListener(ConfigSerializeEvent.Save<T> listener) {
        saveListeners.add(listener);
    }

    @Override
    public void registerLoadListener(ConfigSerializeEvent.Load<T> listener) {
        loadListeners.add(listener);
    }

    @Override
    public DungeonConfig dungeonConfig() {
        return dungeonConfig;
    }

    private synchronized void pull() {
        for (Binding binding : bindings) {
            // Converts engine representations back to the field's type, e.g. a Long 5 entry bound
            // to an int field becomes Integer 5, which Field.set unboxes.
            write(config, binding.chain(), toFieldValue(binding.entry().get(), binding.field().getType()));
        }
    }

    private void push() {
        for (Binding binding : bindings) {
            Object value = toEntryValue(read(config, binding.chain()));
            // Only changed values are set. Collections are compared as ArrayList copies, so a
            // List.of("a") field equal to an entry list ["a"] is left alone.
            if (!Objects.equals(value, binding.entry().get())) {
                binding.entry().setValue(value);
            }
        }
    }

    private boolean validate() {
        try {
            config.validatePostLoad();
            // The push after the check carries into the engine any field that validatePostLoad
            // changed.
            push();
            return true;
        } catch (ConfigData.ValidationException e) {
            DungeonConfigMod.LOGGER.error(
                    "[DungeonConfig] {} failed validation, using the defaults: {}", type.getName(), e.getMessage());
            // On failure both sides are reset and pulled, so no push is needed: instance and
            // engine already agree.
            for (Binding binding : bindings) binding.entry().resetToDefault();
            pull();
            return false;
        }
    }

    /**
     * Flattens the field tree into leaves. Nested object fields flatten unless
     * leaf-typed (primitives, enums, arrays, records, interfaces, java.*, javax.*,
     * com.google.*, net.minecraft.*, Collections, Maps); {@code @TransitiveObject}
     * keeps a nested object's fields in the parent's section.
     */
    private static void collect(Class<?> cls, Object defaults, Field[] chain, String category,
                                @Nullable String section, List<Leaf> out) {
        for (Field field : fieldsOf(cls)) {
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic()
                    || field.isAnnotationPresent(ConfigEntry.Gui.Excluded.class)) continue;
            field.setAccessible(true);

            Field[] path = append(chain, field);
            ConfigEntry.Category cat = field.getAnnotation(ConfigEntry.Category.class);
            // The category applies to this field and, because it is passed down, to everything
            // nested under it unless they declare their own.
            String fieldCategory = cat != null ? Names.humanize(cat.value()) : category;

            if (isLeaf(field.getType())) {
                out.add(new Leaf(path, fieldCategory, section));
                continue;
            }

            Object child;
            try {
                // Nested defaults come from the defaults instance; a null nested object is
                // replaced by a fresh one so its own field initializers supply the defaults.
                child = field.get(defaults);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (child == null) child = instantiate(field.getType());

            // Nested sections join the humanized parent names with " - "; a transitive object adds
            // no level, so its fields share the parent's section.
            String childSection = field.isAnnotationPresent(ConfigEntry.Gui.TransitiveObject.class)
                    ? section
                    : section == null
                            ? Names.humanize(field.getName())
                            : section + " - " + Names.humanize(field.getName());
            collect(field.getType(), child, path, fieldCategory, childSection, out);
        }
    }

    /** Inherited fields first, so subclass knobs land below their parent's. */
    private static List<Field> fieldsOf(Class<?> cls) {
        List<Class<?>> hierarchy = new ArrayList<>();
        // Inserting at index 0 puts the root-most class first while walking up to Object.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) hierarchy.add(0, c);
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : hierarchy) fields.addAll(List.of(c.getDeclaredFields()));
        return fields;
    }

    private static boolean isLeaf(Class<?> c) {
        // Records and interfaces are stored whole as one entry rather than flattened.
        if (c.isPrimitive() || c.isEnum() || c.isArray() || c.isRecord() || c.isInterface()) return true;
        if (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)) return true;
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.google.")
                || name.startsWith("net.minecraft.");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static com.ixrolio.dungeonconfig.api.ConfigEntry<Object> createEntry(String name, Leaf leaf, Object defaultValue) {
        Field field = leaf.chain()[leaf.chain().length - 1];
        Comment comment = field.getAnnotation(Comment.class);
        String text = comment != null ? comment.value() : "";
        Class<?> fieldType = boxed(field.getType());

        com.ixrolio.dungeonconfig.api.ConfigEntry entry;
        ConfigEntry.BoundedDiscrete bounds = field.getAnnotation(ConfigEntry.BoundedDiscrete.class);
        // Every Collection, a Set included, is stored as a List entry; toFieldValue rebuilds a
        // LinkedHashSet for Set fields.
        if (Collection.class.isAssignableFrom(fieldType)) {
            entry = new com.ixrolio.dungeonconfig.api.ConfigEntry(
                    name, text, leaf.category(), toEntryValue(defaultValue), List.class);
            Class<?> element = elementType(field.getGenericType());
            if (element != null) entry.withElementType(element);
            // Collections may be emptied.
            entry.withListAllowEmpty(true);
        } else if (bounds != null && fieldType == Integer.class) {
            entry = new com.ixrolio.dungeonconfig.api.ConfigEntry(
                    name, text, leaf.category(), defaultValue, Integer.class,
                    (int) bounds.min(), (int) bounds.max());
        } else if (bounds != null && fieldType == Long.class) {
            entry = new com.ixrolio.dungeonconfig.api.ConfigEntry(
                    name, text, leaf.category(), defaultValue, Long.class, bounds.min(), bounds.max());
        } else {
            // Stored as its boxed type.
            entry = new com.ixrolio.dungeonconfig.api.ConfigEntry(name, text, leaf.category(), defaultValue, fieldType);
        }
        if (leaf.section() != null) entry.withSection(leaf.section());

        ConfigEntry.Gui.RequiresRestart restart = field.getAnnotation(ConfigEntry.Gui.RequiresRestart.class);
        // Only an annotation with value true marks the entry as needing a game restart.
        if (restart != null && restart.value()) entry.withRestart(RestartType.GAME);
        return entry;
    }

    @Nullable
    private static Class<?> elementType(Type generic) {
        // List<String> gives String and List<List<Integer>> gives List; a wildcard or type
        // variable argument gives null, so no element type is set.
        if (generic instanceof ParameterizedType p && p.getActualTypeArguments().length == 1) {
            Type arg = p.getActualTypeArguments()[0];
            if (arg instanceof Class<?> c) return c;
            if (arg instanceof ParameterizedType inner && inner.getRawType() instanceof Class<?> c) return c;
        }
        return null;
    }

    /** List entries are mutable ArrayLists; field collections may be immutable (List.of()). */
    private static Object toEntryValue(Object value) {
        // Entries hold mutable ArrayList copies so engine edits never touch the field's own
        // collection.
        return value instanceof Collection<?> c ? new ArrayList<Object>(c) : value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toFieldValue(Object value, Class<?> fieldType) {
        if (value instanceof Collection<?> c) {
            if (Set.class.isAssignableFrom(fieldType)) return new LinkedHashSet<Object>(c);
            return new ArrayList<Object>(c);
        }
        if (value instanceof Number n) {
            Class<?> boxed = boxed(fieldType);
            if (boxed == Integer.class) return n.intValue();
            if (boxed == Long.class) return n.longValue();
            if (boxed == Double.class) return n.doubleValue();
            if (boxed == Float.class) return n.floatValue();
            if (boxed == Short.class) return n.shortValue();
            if (boxed == Byte.class) return n.byteValue();
        }
        return value;
    }

    private static Object read(Object root, Field[] chain) {
        try {
            Object current = root;
            for (Field field : chain) {
                // A null intermediate object yields null instead of failing.
                if (current == null) return null;
                current = field.get(current);
            }
            return current;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object root, Field[] chain, Object value) {
        try {
            Object current = root;
            for (int i = 0; i < chain.length - 1; i++) {
                Object next = chain[i].get(current);
                // Missing intermediate objects are created and stored, so writing into a nulled
                // nested object repairs the path.
                if (next == null) {
                    next = instantiate(chain[i].getType());
                    chain[i].set(current, next);
                }
                current = next;
            }
            Field last = chain[chain.length - 1];
            // A null value for a primitive leaf is skipped, keeping the field's previous value.
            if (value == null && last.getType().isPrimitive()) return;
            last.set(current, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            DungeonConfigMod.LOGGER.warn("[DungeonConfig] Couldn't set {}: {}", dottedPath(chain), e.toString());
        }
    }

    private static <C> C instantiate(Class<C> cls) {
        try {
            Constructor<C> constructor = cls.getDeclaredConstructor();
            // Private no-arg constructors are allowed; a class without one fails construction of
            // the holder.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cls.getName() + " needs a constructor without parameters", e);
        }
    }

    private static Class<?> boxed(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        if (c == char.class) return Character.class;
        return c;
    }

    private static Field[] append(Field[] chain, Field field) {
        // Each leaf gets its own array, so sibling chains never share or overwrite entries.
        Field[] out = Arrays.copyOf(chain, chain.length + 1);
        out[chain.length] = field;
        return out;
    }

    private static String dottedPath(Field[] chain) {
        // Example: a chain of fields graphics then shadows gives "graphics.shadows".
        StringBuilder out = new StringBuilder();
        for (Field field : chain) {
            if (!out.isEmpty()) out.append('.');
            out.append(field.getName());
        }
        return out.toString();
    }
}
