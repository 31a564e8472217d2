package collection;

import java.util.List;

/**
 * List帮助类
 */

public class ListUtils {
    /**
     * Returns true for a null list as well as an empty one, without throwing.
     */
    public static <T> boolean isNullOrEmpty(List<T> t) {
        if (t == null)
            return true;
        else
            return t.isEmpty();
    }
}
