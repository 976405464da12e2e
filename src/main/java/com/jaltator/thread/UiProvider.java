package com.jaltator.thread;

import com.belrazo.binder.j;
import com.belrazo.binder.ui.app.u;
import com.belrazo.binder.ui.contract.c_2;
import com.belrazo.binder.ui.contract.d;
import com.belrazo.binder.ui.contract.e;
import com.belrazo.binder.ui.contract.i;

/**
 * a() and e() always return null, and every other getter returns a new instance on each call.
 */
public class UiProvider implements u {
    @Override
    public c_2 b() {
        return new e();
    }

    @Override
    public com.belrazo.binder.ui.s.b_2 c() {
        return new com.belrazo.binder.e();
    }

    @Override
    public i d() {
        return new j();
    }

    @Override
    public c_2 a() {
        return null;
    }

    @Override
    public d e() {
        return null;
    }
}
