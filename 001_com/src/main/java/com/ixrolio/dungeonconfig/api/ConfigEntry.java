/*
 * Holds one configuration option: its default, its current local value, and display and validation
 * settings set through chained with... calls. Writes pass through setValue, then testValidator,
 * then assign, which calls the change listeners unless runQuietly is active on the thread. For
 * synced entries, getValue can return a server-sent value or a fallback. For entries with a
 * restart type, it freezes the first value read in heldValue until releaseHeldValue clears it.
 * Text and JSON input is converted to the entry's type or list element type before the same
 * validation, and registry-backed entries build a sorted, cached id list.
 */
package com.ixrolio.dungeonconfig.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

public class ConfigEntry<T> implements ConfigValue<T> {

    private final String name;
    /**
     * Volatile because withComment may replace the text after construction while other threads
     * read it.
     */
    private volatile String comment;
    private final String category;
    private final T defaultValue;
    /**
     * The local value; getValue may return something else, since server values and held restart
     * values take priority over it.
     */
    private volatile T value;
    /**
     * Resolved once in the constructor and may differ from the class passed in; see the enum case
     * there.
     */
    private final Class<T> type;

    /**
     * Treated as a range only when both bounds are set (hasRange); clampedValue casts them to
     * Number.
     */
    @Nullable private final T minValue;
    @Nullable private final T maxValue;

    @Nullable private String label;
    @Nullable private String section;
    /**
     * Filled with all constants automatically for enum entries; withChoices replaces it.
     */
    @Nullable private List<T> choices;
    @Nullable private String unit;
    @Nullable private Double step;
    @Nullable private java.util.Map<Object, String> valueNames;
    @Nullable private Predicate<Object> validator;

    @Nullable private Supplier<?> elementSupplier;
    @Nullable private Predicate<Object> elementValidator;
    @Nullable private Predicate<List<?>> sizeValidator;
    /**
     * When false, an empty list read from text or JSON is replaced by a copy of the default list.
     */
    private boolean listAllowEmpty = true;
    @Nullable private Function<Object, T> enumConverter;

    @Nullable private net.minecraft.core.Registry<?> registry;
    @Nullable private Collection<?> registrySubset;
    @Nullable private Predicate<?> registryFilter;
    @Nullable private Integer minEntries;
    @Nullable private Integer maxEntries;
    /**
     * Built lazily by getRegistryIds and cleared by each registry setter so the next call rebuilds
     * it.
     */
    @Nullable private List<String> cachedRegistryIds;

 @Nullable private Class<?> elementType;

    private RestartType restartType = RestartType.NONE;
    /**
     * Holds the value frozen for a restart type; the private HELD_EMPTY marker means nothing is
     * held, so a held null can still be told apart from "nothing held".
     */
    private volatile Object heldValue = HELD_EMPTY;
    private static final Object HELD_EMPTY = new Object();
    private boolean synced;
    private boolean serverOwned;
    /**
     * Set only by syncedOr; tells getValue to return fallback on a remote server before any server
     * value arrives.
     */
    private boolean hasFallback;
    @Nullable private T fallback;
    /**
     * Written by setServerValue; null means no server value has arrived yet.
     */
    @Nullable private volatile T serverValue;

    @Nullable DungeonConfig owner;

    @Nullable private Runnable action;

    @Nullable private String confirmText;

    private boolean note;
    private boolean color;
    private boolean colorAlpha;

    @Nullable private java.util.function.BooleanSupplier enabledWhen;
    @Nullable private String disabledReason;

    @Nullable private java.util.function.BooleanSupplier visibleWhen;

    /**
     * Copy-on-write so listeners added during a change do not disturb the loop in assign.
     */
    private final List<java.util.function.Consumer<ConfigEntry<T>>> changeListeners
            = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ConfigEntry(String name, String comment, String category, T defaultValue, Class<T> type) {
        this(name, comment, category, defaultValue, type, null, null);
    }

    public ConfigEntry(String name, String comment, String category, T defaultValue, Class<T> type,
                        @Nullable T minValue, @Nullable T maxValue) {
        // A null comment becomes "" and a null category becomes "General", so getters for those
        // never return null.
        this.name = Objects.requireNonNull(name, "Config entry name cannot be null");
        this.comment = comment != null ? comment : "";
        this.category = category != null ? category : "General";
        this.defaultValue = defaultValue;
        this.value = defaultValue;
        // With no explicit type, the default's runtime class is used, or Object when the default
        // is also null.
        Class<T> resolved = type != null ? type : (defaultValue != null ? (Class<T>) defaultValue.getClass() : (Class<T>) Object.class);
        // An enum constant with its own body has an anonymous subclass whose isEnum() is false;
        // getDeclaringClass() recovers the real enum so choices and parsing work.
        if (!resolved.isEnum() && defaultValue instanceof Enum<?> e) {
            resolved = (Class<T>) e.getDeclaringClass();
        }
        this.type = resolved;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Enum entries get every constant as a choice, so parseEnum and the UI can match by name
        // or ordinal without extra setup.
        if (isEnum()) {
            T[] constants = this.type.getEnumConstants();
            if (constants != null) this.choices = List.of(constants);
        }
    }

public ConfigEntry<T> withComment(String comment) {
        this.comment = comment != null ? comment : "";
        return this;
    }

    /**
     * The stored String value is only the button text; isStored() is false, and runAction runs the
     * Runnable only while the entry is enabled.
     */
    public static ConfigEntry<String> action(String name, String comment, String category,
                                             String buttonText, Runnable action) {
        ConfigEntry<String> e = new ConfigEntry<>(name, comment, category,
                buttonText == null ? "" : buttonText, String.class);
        e.action = Objects.requireNonNull(action, "action");
        return e;
    }

    /**
     * The note text goes into the comment, the value stays "", and isStored() reports false.
     */
    public static ConfigEntry<String> note(String name, String text, String category) {
        ConfigEntry<String> e = new ConfigEntry<>(name, text, category, "", String.class);
        e.note = true;
        return e;
    }

    public ConfigEntry<T> withColor(boolean alpha) {
        // Colour values are packed ARGB ints, so any other type is refused when the entry is
        // built.
        if (type != Integer.class)
            throw new IllegalStateException("Config entry " + name
                    + ": only Integer options can be colours");
        this.color = true;
        this.colorAlpha = alpha;
        return this;
    }

    public ConfigEntry<T> enabledWhen(java.util.function.BooleanSupplier condition,
                                      @Nullable String reason) {
        this.enabledWhen = condition;
        this.disabledReason = reason;
        return this;
    }

    public ConfigEntry<T> visibleWhen(java.util.function.BooleanSupplier condition) {
        this.visibleWhen = condition;
        return this;
    }

    public ConfigEntry<T> onLocalChange(java.util.function.Consumer<ConfigEntry<T>> listener) {
        changeListeners.add(java.util.Objects.requireNonNull(listener));
        return this;
    }

    /**
     * Skips the validator and listeners and leaves heldValue as it is.
     */
    public void setLocalValueQuietly(T value) {
        this.value = value;
    }

    /**
     * Per-thread flag read by assign; true suppresses change listeners on that thread only.
     */
    private static final ThreadLocal<Boolean> QUIET =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    static void runQuietly(Runnable task) {
        // The previous flag is restored, not cleared, so nested runQuietly calls keep the outer
        // call quiet.
        boolean was = QUIET.get();
        QUIET.set(true);
        try {
            task.run();
        } finally {
            QUIET.set(was);
        }
    }

    /**
     * The value is always written. Listeners run only when it actually changes, the thread is not
     * quiet and listeners exist. Each listener's exception is logged, and the remaining listeners
     * still run.
     */
    private void assign(T newValue) {
        T old = value;
        value = newValue;
        if (Objects.equals(old, newValue) || changeListeners.isEmpty() || QUIET.get()) return;
        for (java.util.function.Consumer<ConfigEntry<T>> l : changeListeners) {
            try {
                l.accept(this);
            } catch (RuntimeException e) {
                com.ixrolio.dungeonconfig.DungeonConfigMod.LOGGER.error(
                        "[DungeonConfig] A change listener of {} failed", name, e);
            }
        }
    }

    public ConfigEntry<T> withConfirm(@Nullable String question) {
        // A blank question counts as none, so getConfirmText returns null and callers can test for
        // null alone.
        this.confirmText = (question == null || question.isBlank()) ? null : question;
        return this;
    }

    @Nullable public String getConfirmText() { return confirmText; }

    public boolean isAction() { return action != null; }

    public void runAction() {
        if (action != null && isEnabled()) action.run();
    }

    public boolean isNote() { return note; }

    /**
     * Actions and notes have no value of their own, so only other entries count as stored.
     */
    public boolean isStored() { return action == null && !note; }

    public boolean isColor() { return color; }

    public boolean hasAlpha() { return colorAlpha; }

    public boolean isKeybind() { return type == KeyCombo.class; }

    public boolean isEnabled() {
        // The field is read once into a local so a concurrent enabledWhen call cannot swap it
        // between the null check and the call.
        java.util.function.BooleanSupplier condition = enabledWhen;
        if (condition == null) return true;
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            // A condition that throws leaves the entry enabled rather than locking it.
            return true;
        }
    }

    @Nullable public String getDisabledReason() { return disabledReason; }

    public boolean isVisible() {
        java.util.function.BooleanSupplier condition = visibleWhen;
        if (condition == null) return true;
        try {
            return condition.getAsBoolean();
        } catch (RuntimeException e) {
            // As with isEnabled, a failing condition keeps the entry shown.
            return true;
        }
    }

    public boolean hasVisibilityCondition() { return visibleWhen != null; }

    public ConfigEntry<T> withLabel(String label) { this.label = label; return this; }
    public ConfigEntry<T> withSection(String section) { this.section = section; return this; }
    @SafeVarargs
public final ConfigEntry<T> withChoices(T... values) { this.choices = List.of(values); return this; }
    public ConfigEntry<T> withChoices(Collection<T> values) { this.choices = new ArrayList<>(values); return this; }
    public ConfigEntry<T> withUnit(String unit) { this.unit = unit; return this; }

    public ConfigEntry<T> withValueName(T value, String name) {
        // Insertion-ordered map; getValueName looks names up by equals on the value, and returns
        // null for a null value or an entry with no names.
        if (valueNames == null) valueNames = new java.util.LinkedHashMap<>();
        valueNames.put(value, name);
        return this;
    }

    @Nullable
    public String getValueName(@Nullable Object value) {
        return valueNames == null || value == null ? null : valueNames.get(value);
    }
    public ConfigEntry<T> withStep(double step) {
        // A step of zero or below is refused because the UI moves values by this amount.
        if (step <= 0)
            throw new IllegalArgumentException(
                    "Config entry " + name + ": step must be greater than zero");
        this.step = step;
        return this;
    }
    public ConfigEntry<T> withValidator(Predicate<Object> validator) { this.validator = validator; return this; }

    public ConfigEntry<T> withElementSupplier(Supplier<?> supplier) {
        this.elementSupplier = supplier;
        return this;
    }

    public ConfigEntry<T> withElementValidator(Predicate<Object> elementValidator) {
        this.elementValidator = elementValidator;
        return this;
    }

    public ConfigEntry<T> withSizeValidator(Predicate<List<?>> sizeValidator) {
        this.sizeValidator = sizeValidator;
        return this;
    }

    public ConfigEntry<T> withListAllowEmpty(boolean allowEmpty) {
        this.listAllowEmpty = allowEmpty;
        return this;
    }

    public ConfigEntry<T> withEnumConverter(Function<Object, T> converter) {
        this.enumConverter = converter;
        return this;
    }

    public ConfigEntry<T> withRegistry(net.minecraft.core.Registry<?> registry) {
        this.registry = registry;
        this.cachedRegistryIds = null;
        return this;
    }

    public ConfigEntry<T> withRegistry(net.minecraft.core.Registry<?> registry,
                                       Collection<?> allowedObjects) {
        this.registry = registry;
        this.registrySubset = allowedObjects != null ? new ArrayList<>(allowedObjects) : null;
        this.cachedRegistryIds = null;
        return this;
    }

    public ConfigEntry<T> withRegistryFilter(Predicate<?> filter) {
        this.registryFilter = filter;
        this.cachedRegistryIds = null;
        return this;
    }

    public ConfigEntry<T> withMinEntries(int min) {
        // Negative counts are stored as 0; testValidator enforces both limits on lists and
        // strings.
        this.minEntries = Math.max(0, min);
        return this;
    }
    public ConfigEntry<T> withMaxEntries(int max) {
        this.maxEntries = Math.max(0, max);
        return this;
    }

    public ConfigEntry<T> withElementType(Class<?> elementType) {
        this.elementType = elementType;
        return this;
    }

    public ConfigEntry<T> withRestart(RestartType restartType) {
        // Changing the restart type drops any held value so the next getValue captures a fresh
        // one.
        this.restartType = Objects.requireNonNull(restartType);
        this.heldValue = HELD_EMPTY;
        return this;
    }

    public RestartType getRestartType() { return restartType; }

    /**
     * True while a frozen value exists and the local value has moved away from it, e.g. held 5,
     * local 8.
     */
    public boolean isRestartPending() {
        Object held = heldValue;
        return held != HELD_EMPTY && !Objects.equals(held, value);
    }

    void releaseHeldValue(RestartType type) {
        // Only entries whose restart type matches are released; others keep their frozen value.
        if (restartType == type) heldValue = HELD_EMPTY;
    }

    public ConfigEntry<T> synced() { this.synced = true; return this; }

    public ConfigEntry<T> serverOwned() {
        this.synced = true;
        this.serverOwned = true;
        return this;
    }

    public boolean isServerOwned() { return serverOwned; }

    public boolean isLocked() {
        // Locked when server-owned on a remote server, or when enabledWhen currently reports
        // disabled.
        return (serverOwned && com.ixrolio.dungeonconfig.network.ConfigSync.onRemoteServer())
                || !isEnabled();
    }

    public ConfigEntry<T> syncedOr(T valueWithoutServer) {
        this.synced = true;
        this.hasFallback = true;
        this.fallback = valueWithoutServer;
        return this;
    }

    @Override public T get() { return getValue(); }
    @Override public void set(T value) { setValue(value); }
    @Override public T getDefault() { return defaultValue; }
    @Override public String getPath() { return name; }

    /**
     * Priority order: a synced entry on a remote server returns the server value, then the
     * fallback if one was given. Otherwise, a restart entry returns its held value, except a WORLD
     * entry while ConfigSync.inWorld() is false. Otherwise it returns the local value.
     */
    public T getValue() {
        if (synced && com.ixrolio.dungeonconfig.network.ConfigSync.onRemoteServer()) {
            T fromServer = serverValue;
            if (fromServer != null) return fromServer;
            if (hasFallback) return fallback;
        }
        if (restartType != RestartType.NONE
                && !(restartType == RestartType.WORLD
                        && !com.ixrolio.dungeonconfig.network.ConfigSync.inWorld())) {
            Object held = heldValue;
            // The first read captures the local value. Later changes stay invisible to getValue
            // until releaseHeldValue empties the slot, and until then isRestartPending reports
            // them.
            if (held == HELD_EMPTY) {
                held = value;
                heldValue = held;
            }
            return (T) held;
        }
        return value;
    }

    /**
     * Ignores server values and held values; this is what the edit screen text and isDefault
     * compare against.
     */
    public T getLocalValue() { return value; }

    public void setValue(T value) {
        // A value the validator rejects is dropped silently; callers learn of it only by comparing
        // values.
        if (testValidator(value)) assign(value);
    }

    /**
     * Skips the validator, so a value that setValue refused can still be restored, e.g. on undo;
     * listeners still fire.
     */
    public void revertTo(T value) { assign(value); }

@Override
    public void resetToDefault() { assign(defaultValue); }

    @Override
    public boolean isDefault() { return Objects.equals(value, defaultValue); }

    public void setClamped(Number number) {
        // Non-numeric entries ignore the call entirely.
        if (type == Integer.class || type == Long.class || type == Double.class || type == Float.class) setValue(clampedValue(number));
    }

    /** The number converted to this entry's numeric type and, when it has a range, clamped into it. */
    @SuppressWarnings("unchecked")
    public T clampedValue(Number number) {
        // The number is first truncated to the target type, then limited to max, then raised to
        // min. Example: Integer range 1..10 with 15.7 gives intValue 15, then min(10, 15) = 10,
        // then max(1, 10) = 10. If min exceeds max, the result is min.
        if (type == Integer.class) {
            int v = number.intValue();
            if (hasRange()) v = Math.max(((Number) minValue).intValue(), Math.min(((Number) maxValue).intValue(), v));
            return (T) Integer.valueOf(v);
        } else if (type == Long.class) {
            long v = number.longValue();
            if (hasRange()) v = Math.max(((Number) minValue).longValue(), Math.min(((Number) maxValue).longValue(), v));
            return (T) Long.valueOf(v);
        } else if (type == Double.class) {
            double v = number.doubleValue();
            if (hasRange()) v = Math.max(((Number) minValue).doubleValue(), Math.min(((Number) maxValue).doubleValue(), v));
            return (T) Double.valueOf(v);
        } else if (type == Float.class) {
            float v = number.floatValue();
            if (hasRange()) v = Math.max(((Number) minValue).floatValue(), Math.min(((Number) maxValue).floatValue(), v));
            return (T) Float.valueOf(v);
        }
        // Types other than the four handled are returned unchanged, just cast.
        return (T) number;
    }

    public void readEnum(String str) {
        T parsed = parseEnum(str);
        if (parsed != null) setValue(parsed);
    }

    @Nullable
    public T parseEnum(@Nullable String str) {
        if (str == null) return null;
        if (enumConverter != null) {
            T converted = enumConverter.apply(str);
            if (converted != null && testValidator(converted)) return converted;
        }
        for (T choice : getChoices()) {
            if (choice instanceof Enum<?> e
                    && (e.name().equalsIgnoreCase(str)
                        || String.valueOf(e.ordinal()).equals(str))
                    && testValidator(choice)) return choice;
        }
        if (type.isEnum()) {
            try {
                T e = (T) Enum.valueOf((Class<Enum>) type, str.toUpperCase(java.util.Locale.ROOT));
                return testValidator(e) ? e : null;
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public void readList(JsonArray array) {
        T parsed = parseList(array);
        if (parsed != null) setValue(parsed);
    }

    @Nullable
    public T parseList(JsonArray array) {
        List<Object> list = new ArrayList<>();
        for (JsonElement el : array) {
            Object item = convertElement(el);
            if (item != null && acceptsElement(item)) list.add(item);
        }
        return checkedList(list, false);
    }

    public void setListFromCommaSeparated(String text) {
        // Non-list entries ignore the call.
        if (!isList()) return;
        List<Object> list = listItems(text, ",");
        // Items that hold commas themselves are refused in pieces, but stay whole when split at
        // the ", " the screen writes between items; the split that keeps more items is taken.
        List<Object> spaced = listItems(text, ", ");
        if (spaced.size() > list.size()) list = spaced;
        T checked = checkedList(list, true);
        if (checked != null) setValue(checked);
    }

    /**
     * The separator is used as a regular expression by String.split; "," and ", " contain no
     * special characters. Blank pieces are skipped.
     */
    private List<Object> listItems(String text, String separator) {
        List<Object> list = new ArrayList<>();
        for (String part : text.split(separator)) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            Object item = convertElement(new JsonPrimitive(trimmed));
            if (item != null && acceptsElement(item)) list.add(item);
        }
        return list;
    }

    private boolean acceptsElement(Object item) {
        return elementValidator == null || elementValidator.test(item);
    }

    @Nullable
    private T checkedList(List<Object> list, boolean capAtMax) {
        if (list.isEmpty() && !listAllowEmpty && defaultValue instanceof List<?> def) {
            list = new ArrayList<>(def);
        }
        if (capAtMax && maxEntries != null && list.size() > maxEntries) {
            list = new ArrayList<>(list.subList(0, maxEntries));
        }
        if (sizeValidator != null && !sizeValidator.test(list)) return null;
        if (!testValidator(list)) return null;
        return (T) list;
    }

    @Nullable
    private Class<?> elementType() {
        if (elementType != null) return elementType;
        if (defaultValue instanceof List<?> list) {
            for (Object item : list) if (item != null) return item.getClass();
        }
        if (elementSupplier != null) {
            try {
                Object item = elementSupplier.get();
                return item == null ? null : item.getClass();
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    private Object convertElement(JsonElement el) {
        Class<?> target = elementType();
        try {
            if (el.isJsonPrimitive()) {
                JsonPrimitive p = el.getAsJsonPrimitive();
                // With no known element type, JSON booleans stay Boolean, numbers become Integer,
                // Long or Double by wholeOrDecimal, and everything else becomes its string.
                if (target == null) {
                    if (p.isBoolean()) return p.getAsBoolean();
                    if (p.isNumber()) return wholeOrDecimal(p.getAsNumber());
                    return p.getAsString();
                }
                String text = p.getAsString().trim();
                // Strings keep their surrounding spaces; only the numeric, boolean and enum
                // branches use the trimmed text.
                if (target == String.class) return p.getAsString();
                if (target == Integer.class) return p.isNumber() ? p.getAsInt() : Integer.parseInt(text);
                if (target == Long.class) return p.isNumber() ? p.getAsLong() : Long.parseLong(text);
                if (target == Double.class) return p.isNumber() ? p.getAsDouble() : Double.parseDouble(text);
                if (target == Float.class) return p.isNumber() ? p.getAsFloat() : Float.parseFloat(text);
                if (target == Short.class) return p.isNumber() ? p.getAsShort() : Short.parseShort(text);
                if (target == Byte.class) return p.isNumber() ? p.getAsByte() : Byte.parseByte(text);
                if (target == Boolean.class) {
                    if (p.isBoolean()) return p.getAsBoolean();
                    return text.equalsIgnoreCase("true") ? Boolean.TRUE
                            : text.equalsIgnoreCase("false") ? Boolean.FALSE : null;
                }
                // Enum elements match by case-insensitive constant name only; ordinals are not
                // accepted here.
                if (target.isEnum()) {
                    for (Object constant : target.getEnumConstants()) {
                        if (((Enum<?>) constant).name().equalsIgnoreCase(text)) return constant;
                    }
                    return null;
                }
            }
            // Arrays and objects with no type or a String type keep their JSON text; anything else
            // goes to Gson for the target class.
            if (target == null || target == String.class) {
                return el.isJsonPrimitive() ? el.getAsString() : el.toString();
            }
            return GSON.fromJson(el, target);
        } catch (RuntimeException notConvertible) {
            return null;
        }
    }

    private static Number wholeOrDecimal(Number n) {
        // Whole numbers become Integer when they fit, otherwise Long; others stay Double.
        // Examples: 3.0 gives 3, 5e9 gives 5000000000L, 2.5 gives 2.5. NaN fails the rint test and
        // stays Double.
        double d = n.doubleValue();
        if (d == Math.rint(d) && !Double.isInfinite(d)) {
            long l = n.longValue();
            if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) return (int) l;
            return l;
        }
        return d;
    }

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    public String toEditText() {
        // Uses the local value, not getValue. Lists are joined with ", ", the separator
        // setListFromCommaSeparated also splits on, so the text reads back to the same items.
        Object v = value;
        if (color && v instanceof Integer argb) return formatColor(argb, colorAlpha);
        if (v instanceof List<?> list) {
            List<String> parts = new ArrayList<>();
            for (Object item : list) parts.add(String.valueOf(item));
            return String.join(", ", parts);
        }
        if (v == null) return "";
        if (v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Enum) {
            return String.valueOf(v);
        }
        return GSON.toJson(v);
    }

    public boolean setFromEditText(String text) {
        // Returns true only when the local value actually changed. Unparseable text and rejected
        // values both return false. Example: Integer range 0..100, text "250" clamps to 100 and
        // returns true unless the value was already 100.
        T before = value;
        try {
            if (color) {
                Integer argb = parseColor(text, colorAlpha);
                if (argb != null) setValue((T) argb);
            } else if (isList()) {
                setListFromCommaSeparated(text);
            } else if (type == String.class) {
                setValue((T) text);
            } else if (isEnum()) {
                readEnum(text.trim());
            } else if (type == Boolean.class) {
                String t = text.trim();
                // Only the exact words true or false, in any case, are accepted; other text leaves
                // the value as it is.
                if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
                    setValue((T) Boolean.valueOf(t));
                }
            } else if (type == Integer.class) {
                setClamped(Integer.parseInt(text.trim()));
            } else if (type == Long.class) {
                setClamped(Long.parseLong(text.trim()));
            } else if (type == Float.class) {
                setClamped(Float.parseFloat(text.trim()));
            } else if (type == Double.class) {
                setClamped(Double.parseDouble(text.trim()));
            } else {
                T parsed = GSON.fromJson(text, type);
                if (parsed != null) setValue(parsed);
            }
        } catch (RuntimeException unreadable) {
            return false;
        }
        return !Objects.equals(before, value);
    }

    public static String formatColor(int argb, boolean alpha) {
        // Without alpha the top byte is masked off: 0x80FF0000 prints as "#FF0000", and with alpha
        // as "#80FF0000".
        return alpha ? String.format(java.util.Locale.ROOT, "#%08X", argb)
                     : String.format(java.util.Locale.ROOT, "#%06X", argb & 0xFFFFFF);
    }

    @Nullable
    public static Integer parseColor(String text, boolean alpha) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        else if (hex.regionMatches(true, 0, "0x", 0, 2)) hex = hex.substring(2);
        if (hex.length() == 3) {
            hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                    + hex.charAt(2) + hex.charAt(2);
        }
        if (hex.length() != 6 && hex.length() != 8) return null;
        try {
            // Parsed as long because eight hex digits above 7FFFFFFF overflow int; the int cast
            // keeps the same 32 bits.
            long parsed = Long.parseLong(hex, 16);
            int argb = hex.length() == 6 ? (int) (0xFF000000L | parsed) : (int) parsed;
            return alpha ? argb : (argb | 0xFF000000);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean testValidator(Object val) {
        // Entry counts apply to lists (their size) and strings (0 if blank, otherwise 1); other
        // values skip the count check and go straight to the custom validator.
        if (minEntries != null || maxEntries != null) {
            int count = -1;
            if (val instanceof List<?> l) count = l.size();
            else if (val instanceof String s) count = s.trim().isEmpty() ? 0 : 1;
            if (count >= 0) {
                if (minEntries != null && count < minEntries) return false;
                if (maxEntries != null && count > maxEntries) return false;
            }
        }
        return validator == null || validator.test(val);
    }

    public boolean isSynced() { return synced; }

    @Nullable public T getServerValue() { return serverValue; }

    public boolean isServerControlled() {
        // Uses the same condition as the first branch of getValue, so it is true exactly when
        // getValue ignores the local and held values.
        return synced && com.ixrolio.dungeonconfig.network.ConfigSync.onRemoteServer()
                && (serverValue != null || hasFallback);
    }

    /**
     * Package-private; passing null makes getValue fall back again.
     */
    void setServerValue(@Nullable T value) { this.serverValue = value; }

    public String getName() { return name; }
    public String getComment() { return comment; }
    public String getCategory() { return category; }
    public T getDefaultValue() { return defaultValue; }
    public Class<T> getType() { return type; }
    @Nullable public T getMinValue() { return minValue; }
    @Nullable public T getMaxValue() { return maxValue; }
    @Nullable public String getLabel() { return label; }
    @Nullable public String getSection() { return section; }
    @Nullable public String getUnit() { return unit; }
    @Nullable public Predicate<Object> getValidator() { return validator; }
    @Nullable public Supplier<?> getElementSupplier() { return elementSupplier; }
    @Nullable public Predicate<Object> getElementValidator() { return elementValidator; }
    @Nullable public Predicate<List<?>> getSizeValidator() { return sizeValidator; }
    public boolean isListAllowEmpty() { return listAllowEmpty; }
    /**
     * Checks the default as well as the type, so an entry built with type Object still counts by
     * its default value.
     */
    public boolean isEnum() { return type.isEnum() || defaultValue instanceof Enum; }
    public boolean isList() { return List.class.isAssignableFrom(type) || defaultValue instanceof List; }

    public boolean isNumber() { return Number.class.isAssignableFrom(type) || defaultValue instanceof Number; }

    public double getStep() {
        if (step != null) return step;
        // Without an explicit step, floating types move by 0.1 and all others by 1.
        return (type == Double.class || type == Float.class) ? 0.1 : 1.0;
    }
    @Nullable public DungeonConfig getOwner() { return owner; }

    /**
     * Never null, so callers can loop without a check.
     */
    public List<T> getChoices() { return choices == null ? List.of() : choices; }
    public boolean hasChoices() { return choices != null && !choices.isEmpty(); }
    public boolean hasRange() { return minValue != null && maxValue != null; }
    public boolean hasRegistry() { return registry != null; }
    @Nullable public net.minecraft.core.Registry<?> getRegistry() { return registry; }
    @Nullable public Collection<?> getRegistrySubset() { return registrySubset; }
    @Nullable public Predicate<?> getRegistryFilter() { return registryFilter; }
    @Nullable public Integer getMinEntries() { return minEntries; }
    @Nullable public Integer getMaxEntries() { return maxEntries; }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized List<String> getRegistryIds() {
        if (cachedRegistryIds != null) return cachedRegistryIds;
        if (registry == null) return List.of();
        List<String> list = new ArrayList<>();
        if (registrySubset != null && !registrySubset.isEmpty()) {
            for (Object obj : registrySubset) {
                if (obj == null) continue;
            if (obj instanceof String s) {
                    list.add(s);
                } else {
                    Object key = ((net.minecraft.core.Registry) registry).getKey(obj);
                    list.add(key != null ? key.toString() : obj.toString());
                }
            }
        } else {
            Predicate filter = registryFilter;
            for (Object key : registry.keySet()) {
                if (key == null) continue;
                boolean matches;
                try {
                    matches = filter == null || accepts(filter, key) || accepts(filter, key.toString());
                    if (!matches) {
                        Object obj = registryValue(key);
                        matches = obj != null && accepts(filter, obj);
                    }
                } catch (Exception e) {
                    matches = true;
                }
                if (matches) list.add(key.toString());
            }
        }
        // Case-insensitive order so the picker list reads alphabetically regardless of case.
        list.sort(String.CASE_INSENSITIVE_ORDER);
        cachedRegistryIds = Collections.unmodifiableList(list);
        return cachedRegistryIds;
    }

    /** Whether {@code filter} accepts {@code value}; a filter typed for another kind of value does not. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean accepts(Predicate filter, Object value) {
        try {
            return filter.test(value);
        } catch (ClassCastException e) {
            return false;
        }
    }

    @Nullable
    private Object registryValue(Object key) {
        for (String method : new String[]{"getValue", "get"}) {
            try {
                return registry.getClass().getMethod(method, key.getClass()).invoke(registry, key);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }
}
