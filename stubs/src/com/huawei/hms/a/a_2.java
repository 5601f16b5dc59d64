/*
 * Stand-in for Huawei HMS (not served): argument checks used by the kept SDK piece
 * com.huawei.hms.update.d.e.
 */
package com.huawei.hms.a;

public class a_2 {

    public static void a(Object o, String message) {
        if (o == null) {
            throw new NullPointerException(message);
        }
    }

    public static void b(Object o, String message) {
        if (o == null) {
            throw new IllegalStateException(message);
        }
    }
}
