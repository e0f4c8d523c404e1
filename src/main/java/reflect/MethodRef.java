package reflect;

import java.lang.reflect.Method;

/**
 * A static method found by reflection; calling it gives null when it is missing or fails.
 */
public class MethodRef<T> {

    private Method method;

    public MethodRef(String className, String methodName, Class<?>... parameterTypes) {
        try {
            method = Class.forName(className).getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
        } catch (Exception e) {
            method = null;
        }
    }

    @SuppressWarnings("unchecked")
    public T invoke(Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return (T) method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }
}
