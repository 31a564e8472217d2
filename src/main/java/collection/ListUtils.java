/*
 * Null-safe emptiness check for lists, where a null list counts as empty.
 */
package collection;

import java.util.List;

/**
 * List帮助类
 */

public class ListUtils {
    public static <T> boolean isNullOrEmpty(List<T> list) {
        if (list == null)
            return true;
        else
            return list.isEmpty();
    }
}
