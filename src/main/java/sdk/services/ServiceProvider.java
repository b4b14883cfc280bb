/*
 * Source of extra services for named containers and of extra name-to-class registrations used by
 * SdkBuilder; both results must be non-null.
 */
package sdk.services;

import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.Collection;

import framework.Delegable;

public interface ServiceProvider {
    @NonNull
    Collection<Object> getServices(String name);

    @NonNull
    Collection<Pair<String, Class<? extends Delegable>>> getRegistrations();
}
