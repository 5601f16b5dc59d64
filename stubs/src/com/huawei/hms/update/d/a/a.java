/*
 * Stand-in for Huawei HMS (not served): the update dialog type that the kept SDK piece
 * com.huawei.hms.update.d.e implements, with its two callbacks (a_2: the dialog's action, b: its
 * cancel).
 */
package com.huawei.hms.update.d.a;

public interface a {

    interface a_2 {
        void a(a dialog);
    }

    interface b {
        void a(a dialog);
    }

    a a(a_2 callback);

    a a(b callback);

    void a(CharSequence message);

    void b();

    void d();
}
