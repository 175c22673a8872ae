/*
 * Bounds-checked element access for lists and arrays: a null container or an index outside 0 to
 * size-1 returns null instead of throwing, as does a stored null element.
 */
package com.lorrivia.utils.group;

import java.util.List;

public class ArrayUtils {

    private static ArrayUtils sInstance = new ArrayUtils();

    public static ArrayUtils getInstance() {
        return sInstance;
    }

    public <T> T get(List<T> list, int index) {
        if (list == null)
            return null;

        if (index < 0 || index >= list.size())
            return null;

        return list.get(index);
    }

    public <T> T get(T array[], int index) {
        if (array == null)
            return null;

        if (index < 0 || index >= array.length)
            return null;

        return array[index];
    }
}
