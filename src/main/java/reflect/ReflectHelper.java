/*
 * Wraps reflective lookups on a target class by invoking java.lang.reflect.Method handles to
 * lookup methods of Class itself, rather than calling those lookups directly. A static block
 * resolves six such handles once from decoded names. Each instance method then invokes one handle
 * on the clazz field, marks what it finds accessible, and returns null on any failure. Callers
 * must set clazz before using an instance method, and may get it from load.
 */
package reflect;

import app.core.common.StringDecoder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectHelper<T> {

    public boolean checkAccess = true;
    public boolean forceAccess = true;
    private static final String EMPTY_STRING = "";
    public T target;
    public Class clazz;

    /**
     * These are filled only by the static block; a handle left null makes the methods that use it
     * throw inside their try, so they return null.
     */
    public static Method getDeclaredMethodWithParams;
    public static Method getDeclaredMethods;
    public static Method getDeclaredField;
    public static Method getDeclaredFields;
    public static Method getDeclaredConstructorWithParams;
    public static Method getDeclaredConstructors;

    static {
        // A NoSuchMethodException on any lookup skips every later assignment in this block, so the
        // order of the lookups decides which handles get set.
        try {
            getDeclaredMethodWithParams = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}),String.class,Class[].class);
            getDeclaredMethods = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}));
            getDeclaredField = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}),String.class);
            getDeclaredFields = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}));
            getDeclaredConstructorWithParams = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}),Class[].class);
            getDeclaredConstructors = Class.class.getDeclaredMethod(
                    StringDecoder.decode(new byte[]{},new byte[]{}));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public static final Class load(String clsName) {
        // Delegates with logging off, so a class that cannot be found yields null silently.
        return load(clsName,false);
    }
    public Method[] getMethods() {
        try {
            // Invoking the handle with clazz as the receiver returns clazz's declared methods; if
            // clazz is null, invoke throws and the method returns null.
            Method[] methodList = (Method[]) getDeclaredMethods.invoke(clazz);
            for (Method method : methodList) {
                // Each returned method is made accessible here, so callers can invoke private
                // members without calling setAccessible themselves.
                method.setAccessible(true);
            }
            return methodList;
        } catch (Exception e) {

        }
        return null;
    }
    public Method getMethod(String methodName, Class[] paramsClass) {
        try {
            Method method ;
            // A null or empty parameter array both become a null Class[] argument, which a
            // declared-method lookup treats as no parameters.
            if (paramsClass == null || paramsClass.length == 0) {
                method = (Method) getDeclaredMethodWithParams.invoke(clazz, methodName, null);
            }else{
                method = (Method) getDeclaredMethodWithParams.invoke(clazz, methodName, paramsClass);
            }
            if(method!=null){
                method.setAccessible(true);
            }
            return method;
        } catch (Exception e) {
        }
        return null;
    }
    public Field getField(String fieldName) {
        try {
            // A failed lookup, such as no field with that name, surfaces as an exception and
            // yields null.
            Field field = (Field) getDeclaredField.invoke(clazz,fieldName);
            if(field!=null){
                field.setAccessible(true);
            }
            return field;
        } catch (Exception e) {
        }
        return null;
    }
    public Constructor[] getConstructors() {
        try {
            Constructor[] constructors = (Constructor[]) getDeclaredConstructors.invoke(clazz);
            for (Constructor constructor : constructors) {
                constructor.setAccessible(true);
            }
            return constructors;
        } catch (Exception e) {
        }
        return null;
    }

    public Field[] getFields() {
        try {
            Field[] fieldList = (Field[]) getDeclaredFields.invoke(clazz);
            for (Field field : fieldList) {
                field.setAccessible(true);
            }
            return fieldList;
        } catch (Exception e) {
        }
        return null;
    }
    public Field getAccessibleField(String fieldName) {
        try {
            // If getField returns null, the setAccessible call throws NullPointerException, which
            // is caught and turned into null.
            Field field = getField(fieldName);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
        }
        return null;
    }

    public Constructor getConstructor(Class[] paramsClass){
        try {
            Constructor con ;
            if (paramsClass == null || paramsClass.length == 0) {
                // The null is wrapped in an Object array so that invoke receives one argument, a
                // null Class[] asking for the no-argument constructor, rather than reading null as
                // an empty argument list.
                con = (Constructor) getDeclaredConstructorWithParams.invoke(clazz, new Object[]{null});
            }else{
                // Wrapping keeps invoke from spreading the Class[] into separate arguments, since
                // a Class[] is also an Object[].
                con = (Constructor) getDeclaredConstructorWithParams.invoke(clazz, new Object[]{paramsClass});
            }
            if(con!=null){con.setAccessible(true);}
            return con;
        } catch (Exception e) {
            // Unlike the other lookups here, a failure is printed before null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public static final Class load(String clsName,boolean showLog) {
        try {
            // Resolves the name through the loader that defined Class, not the caller's loader;
            // any failure, including a null loader, ends in the catch and returns null.
            return Class.class.getClassLoader().loadClass(clsName);
        } catch (Exception e) {
            if (showLog) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
