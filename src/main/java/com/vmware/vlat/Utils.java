/*
 * Static helpers used across the tool: timestamped output file names, adapting functions that
 * throw checked exceptions for use in streams, reflective recursive rendering of objects as text,
 * locating a file on disk or on the classpath, and non-empty argument checks. The object rendering
 * keeps a per-thread set of objects that are currently being rendered, so reference cycles stop
 * instead of recursing forever. All state is static, and the class cannot be instantiated.
 */
package com.vmware.vlat;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Utils {

    public static final String USER_DIR = System.getProperty("user.dir");
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");
    public static final String STR_EMPTY = "";
    /**
     * Comma joiner shared by every branch of toString, for array elements, collection items, map
     * entries and object fields.
     */
    public static final Collector<CharSequence, ?, String> CJ = Collectors.joining(",");

    /* This thread local variable is used to keep track of diagnosed instance address and class info
        e.g. when diagnosing class A, which has a field b of type B, A@459005e6(b=B@6bc7c054(a=A@459005e6))
     */
    private static final ThreadLocal<Set<Object>> objCache = ThreadLocal.withInitial(HashSet::new);

    private Utils() {
    }

    /**
     * Same as the two-argument form, with the JVM's user.dir as the directory.
     */
    public static File normalizeFileName(String originalFileName) {
        return normalizeFileName(USER_DIR, originalFileName);
    }

    /**
     * Prefixes the name with the current local date-time in ISO_LOCAL_DATE_TIME form and turns its
     * colons into hyphens, so "report.json" becomes "<yyyy-MM-dd>T<HH-mm-ss...>-report.json" under
     * dir.
     */
    public static File normalizeFileName(String dir, String originalFileName) {
        String normalizedFileName = String.format(
                "%s-%s",
                LocalDateTime.now()
                        .atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                        .replaceAll(":", "-"), // datafile name cannot contain :
                originalFileName);
        // Only builds a File handle; nothing is created or checked on disk.
        return Paths.get(dir, normalizedFileName).toFile();
    }

    /**
     * Lets a lambda that throws checked exceptions be used where a Function is needed: any
     * exception is rethrown as UnsupportedOperationException carrying the original message, which
     * callers such as retrieveLookupServiceAddressInfo catch.
     */
    public static <T, R, E extends Exception> Function<T, R> wrap(FunctionWithException<T, R, E> fe) {
        return arg -> {
            try {
                return fe.apply(arg);
            } catch (Exception ex) {
                throw new UnsupportedOperationException(ex.getMessage());
            }
        };
    }

    @FunctionalInterface
    public static interface FunctionWithException<T, R, E extends Exception> {
        R apply(T arg) throws E;
    }

    /**
     * Renders null, strings and numbers directly, arrays as [..], collections as <..>, maps as
     * {k:v,..}, and other objects either through their own overridden toString or through their
     * declared fields. Elements and field values are rendered recursively. An object already in
     * this thread's objCache is printed with its plain toString, which breaks cycles.
     */
    public static String toString(final Object obj) {
        if (obj == null)
            return "null";
        final Class<?> objClz = obj.getClass();

        /* No need to diagnose object when 1) it's of primitive data type, 2) it's a String,
           3) it is an numerical number such as Integer, Float etc.
         */
        if (objClz.isPrimitive() || obj instanceof String || obj instanceof Number)
            return obj.toString();
        else if (objCache.get().contains(obj))
            return obj.toString();

        // Marks the object as in progress before recursing, so a field that points back to it hits
        // the objCache check above.
        objCache.get().add(obj);
        // Covers primitive arrays too; Array.get boxes each element, and the boxed value then
        // takes the Number branch.
        if (objClz.isArray()) {
            int length = Array.getLength(obj);
            List<String> arrayToStringList = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                arrayToStringList.add(toString(Array.get(obj, i)));
            }
            return "[" + arrayToStringList.stream().collect(CJ) + "]";
        } else if (obj instanceof Collection<?>) {
            return "<" + ((Collection<?>) obj).stream().map(Utils::toString).collect(CJ) + ">";
        } else if (obj instanceof Map<?, ?>) {
            return "{" + ((Map<?, ?>) obj).entrySet().stream().map(
                    entry -> toString(entry.getKey()) + ":" + toString(entry.getValue())).collect(CJ) + "}";
        } else {

            // Rebuilds the text that Object.toString would produce, so the comparison below can
            // tell whether the class overrides toString.
            String objClzName = obj.getClass().getName();
            String hexHashCode = Integer.toHexString(obj.hashCode()); // This is the default hex lexical string after class name obtained from Object.toString().
            String defaultToString = objClzName + "@" + hexHashCode;

            // In case customized toString method is defined, just use it
            if (!obj.toString().equals(defaultToString))
                return obj.toString();

            // Only fields declared on the runtime class itself are read, not inherited ones.
            // Fields that hold null or cannot be read are dropped, and every other field becomes
            // name=value.
            String objString = Stream.of(objClz.getDeclaredFields())
                    .filter(field -> {
                        // The previous accessibility is saved and put back in finally, so the
                        // reflective read does not leave the field opened.
                        boolean accessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            return field.get(obj) != null;
                        } catch (Exception e) {
                            return false;
                        } finally {
                            field.setAccessible(accessible);
                        }
                    })
                    .map((Field field) -> {
                        boolean accessible = field.isAccessible();
                        try {
                            field.setAccessible(true);
                            return String.format("%s=%s", field.getName(), toString(field.get(obj)));
                        } catch (Exception e) {
                            // Unreadable fields are rendered as an empty entry.
                        } finally {
                            field.setAccessible(accessible);
                        }
                        // Reached only when reading the field threw; the entry then appears as an
                        // empty slot between commas.
                        return "";
                    })
                    .collect(CJ);
            // Removing the object once its fields are done lets the same object be rendered in
            // full again when it shows up elsewhere outside a cycle.
            objCache.get().remove(obj);
            // For example, an A whose field b holds a B that points back to the A gives
            // A@h1(b=B@h2(a=A@h1)), where the inner A is cut short by the cache.
            return String.format("%s@%s(%s)", objClzName, hexHashCode, objString);
        }
    }

    /**
     * Tries three places in order: the name as given (absolute, or relative to the process working
     * directory), the name under user.dir, and the context class loader's resource of that name. A
     * directory never counts as found, and FileNotFoundException is thrown when all three fail.
     */
    public static Path fileInWorkingDir(String fileName) throws FileNotFoundException {
        Path canonicalPath = getCanonicalPath(fileName);
        if (canonicalPath != null)
            return canonicalPath;

        // Adds a separator only when user.dir lacks a trailing one, so no doubled separator
        // appears.
        canonicalPath = getCanonicalPath(USER_DIR.endsWith(FILE_SEPARATOR) ?
                String.format("%s%s", USER_DIR, fileName) : String.format("%s%s%s", USER_DIR, FILE_SEPARATOR, fileName));
        if (canonicalPath != null)
            return canonicalPath;

        try {
            // A missing resource throws a message-less FileNotFoundException straight out of this
            // method, because the catch below only handles URISyntaxException.
            canonicalPath = Paths.get(Optional.ofNullable(Thread.currentThread().getContextClassLoader().getResource(fileName))
                    .orElseThrow(FileNotFoundException::new).toURI());
            if (fileExists(canonicalPath))
                return canonicalPath;
        } catch (URISyntaxException ex) {
            // Fall through to the not-found error.
        }

        throw new FileNotFoundException("File not found: " + fileName);
    }

    private static Path getCanonicalPath(String fileName) {
        Path path = Paths.get(fileName);
        return fileExists(path) ? path : null;
    }

    /**
     * True only for a path that exists and is not a directory.
     */
    private static boolean fileExists(Path path) {
        return Files.exists(path) && !Files.isDirectory(path);
    }

    /**
     * Rejects null, strings that are empty after trimming, zero-length arrays, empty collections
     * and empty maps, always with NullPointerException. Any other non-null value passes.
     */
    public static void requireNonEmpty(Object obj) {
        if (obj == null)
            throw new NullPointerException();
        if (obj instanceof String && ((String) obj).trim().isEmpty())
            throw new NullPointerException("String is empty");
        if (obj.getClass().isArray() && Array.getLength(obj) == 0)
            throw new NullPointerException("Array is empty");
        if (obj instanceof Collection<?> && ((Collection<?>) obj).isEmpty())
            throw new NullPointerException("Collection is empty");
        if (obj instanceof Map<?, ?> && ((Map<?, ?>) obj).isEmpty())
            throw new NullPointerException("Map is empty");
    }
}
