/*
 * Emptiness checks for lists that count null as empty.
 */
package sharedata.mobiletransfer.copyfile.utils;

import java.util.List;

/**
 * A null list counts as empty.
 */
public final class ListUtils {

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmpty(List<?> list) {
        // Negates isEmpty, so null gives false.
        return !isEmpty(list);
    }
}
