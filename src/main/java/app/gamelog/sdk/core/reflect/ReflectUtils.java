/*
 * Looks up a class by name once and calls one of its public static methods by name and argument
 * count. An unknown class gives a helper whose invoke always returns null. Any failure also
 * returns null, so a failed call and a method that returns null look alike.
 */
package app.gamelog.sdk.core.reflect;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 按类名反射调用静态方法，失败时返回 null
 */
public class ReflectUtils {
    private final Class<?> type;

    private ReflectUtils(Class<?> type) {
        this.type = type;
    }

    public static ReflectUtils forName(String className) {
        try {
            return new ReflectUtils(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return new ReflectUtils(null);
        }
    }

    /**
     * Calls the first static method with this name and number of parameters.
     */
    public Object invoke(String name, Object... args) {
        if (type == null) {
            return null;
        }
        // getMethods lists public methods, inherited ones included, in no set order. With
        // overloads of equal arity the first match is tried; if its argument types do not fit,
        // invoke fails and returns null without trying another overload.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length
                    && Modifier.isStatic(method.getModifiers())) {
                try {
                    return method.invoke(null, args);
                } catch (Exception e) {
                    return null;
                }
            }
        }
        return null;
    }
}
