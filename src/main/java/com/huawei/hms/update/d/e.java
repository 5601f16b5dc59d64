package com.huawei.hms.update.d;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.huawei.hms.update.d.a.a;

/**
 * Base dialog built on a {@link Dialog} created by subclasses.
 */
public abstract class e implements a {

    protected final Context a_4;
    private Dialog b;
    private a.a_2 c;
    private a.b d_2;

    /**
     * Constructs the dialog.
     *
     * @param context the context, must not be null.
     */
    public e(Context context) {
        // Both null checks run before anything else, so a subclass's a() can rely on the field a_4
        // being set when the constructor calls it.
        com.huawei.hms.a.a_2.a(context, "context must not be null.");
        this.a_4 = context;
        // The dialog is created once, here, and never replaced, so b is non-null for the whole
        // life of the object.
        this.b = a();
        com.huawei.hms.a.a_2.b(b, "onCreateDialog must not be return null.");
        // Cancellation is routed through f, so a cancel by back key or by c() reaches the listener
        // logic in one place.
        this.b.setOnCancelListener(new f(this));
    }

    /**
     * Create a dialog.
     *
     * <p>
     * Must not be return null.
     *
     * @return the dialog.
     */
    protected abstract Dialog a();

    @Override
    public a a(a.a_2 callback) {
        this.c = callback;
        return this;
    }

    @Override
    public a a(a.b callback) {
        this.d_2 = callback;
        return this;
    }

    @Override
    public void a(CharSequence message) {
        // Messages are not supported on this base dialog; the call only logs and leaves the dialog
        // unchanged.
        Log.w("CustomDialog", "unsupported.");
    }

    @Override
    public void b() {
        // Touching outside must not cancel the dialog, so it can only be closed by cancel, dismiss
        // or back key.
        b.setCanceledOnTouchOutside(false);
        b.show();
    }

    public void c() {
        if (b != null) {
            b.cancel();
        }
    }

    @Override
    public void d() {
        if (b != null) {
            b.dismiss();
        }
    }

    /**
     * Notifies the callback set by {@link #a(a.a_2)}, if any.
     */
    protected void e() {
        if (c != null) {
            c.a(this);
        }
    }

    /**
     * Notifies the callback set by {@link #a(a.b)}, if any.
     */
    protected void f() {
        if (d_2 != null) {
            d_2.a(this);
        }
    }
}
