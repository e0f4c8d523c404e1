/*
 * Two method references into the hidden properties class, each named by class, method name and
 * parameter types: get takes a key, getInt a key and an int.
 */
package app.reflect.methods;

import reflect.MethodRef;

/**
 * System properties, read through the hidden android.os.SystemProperties class.
 */
public final class ReflectMethods {

    private static final String SYSTEM_PROPERTIES = "android.os.SystemProperties";

    public static final MethodRef<String> get = new MethodRef<>(SYSTEM_PROPERTIES, "get", String.class);

    public static final MethodRef<Integer> getInt = new MethodRef<>(SYSTEM_PROPERTIES, "getInt", String.class, int.class);
}
