/*
 * Implements i7_2 by forwarding each method to the wrapped t2_2 and returning its result
 * unchanged; no state beyond that reference is kept.
 */
package measurement;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.t2_2;

import java.util.List;
import java.util.Map;

import l4.i7_2;

public final class MeasurementDelegate implements i7_2 {

    /**
     * Set once in the constructor and never null-checked, so a null here fails with
     * NullPointerException on the first call.
     */
    public final t2_2 delegate;

    public MeasurementDelegate(t2_2 delegate) {
        this.delegate = delegate;
    }

    /**
     * Method letters do not line up with the target's: a calls n, c calls m, g calls c, and i, j,
     * l and m call F, C, D and E, so check the target name before editing.
     */
    @Override
    public final long a() {
        return delegate.n();
    }

    @Override
    public final List b(String packageName, String propertyName) {
        return delegate.x(packageName, propertyName);
    }

    @Override
    public final int c(String packageName) {
        return delegate.m(packageName);
    }

    @Override
    public final Map d(String packageName, String propertyName, boolean includeInternal) {
        return delegate.y(packageName, propertyName, includeInternal);
    }

    @Override
    public final String e() {
        return delegate.t();
    }

    @Override
    public final String f() {
        return delegate.u();
    }

    @Override
    public final void g(Bundle conditionalUserProperty) {
        delegate.c(conditionalUserProperty);
    }

    @Override
    public final String h() {
        return delegate.w();
    }

    @Override
    public final void i(String packageName, String origin, Bundle eventParams) {
        delegate.F(packageName, origin, eventParams);
    }

    @Override
    public final void j(String propertyName) {
        delegate.C(propertyName);
    }

    @Override
    public final String k() {
        return delegate.v();
    }

    @Override
    public final void l(String packageName, String origin, Bundle properties) {
        delegate.D(packageName, origin, properties);
    }

    @Override
    public final void m(String property) {
        delegate.E(property);
    }

}
