/*
 * Decides which auth API clients to build and builds them; AuthOperations submits it on an
 * executor. On the first run, or whenever either cached version is still -1, call probes the
 * module versions and stores both in DynamiteVersionState. It then creates a fallback client if
 * the stored gms version is nonzero and a regular client if the stored auth version is nonzero.
 * Each client is created from a clone of the options with its own fallback value.
 */
package auth.api.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.firebase.FirebaseExceptionMapper;

import java.util.Collections;
import java.util.concurrent.Callable;

import availability.PlayServicesChecker;

public final class ModuleLoaderTask implements Callable {
    public final ApiOptions authOptions;
    public final Context context;

    public ModuleLoaderTask(ApiOptions apiOptions, Context context) {
        this.authOptions = apiOptions;
        this.context = context;
    }

    @NonNull
    public final GoogleApi<ApiOptions> createClient(boolean fallback, Context context) {
        try {
            // The fallback flag is set on the clone, not on authOptions.
            ApiOptions authOptions = (ApiOptions) this.authOptions.clone();
            authOptions.fallback = fallback;

            return new ApiClientResult<>(context, FirebaseAuthApi.FIREBASE_AUTH_API, authOptions, new FirebaseExceptionMapper());
        } catch (Throwable e) {
            // Any failure, checked or unchecked, leaves through rethrowUnchecked without being
            // wrapped.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final Object call() throws Exception {
        // Probing runs only while either cached version is -1. Once both are set, every later call
        // reuses them.
        if (DynamiteVersionState.getAuthModuleVersion() == -1 || DynamiteVersionState.getGmsModuleVersion() == -1) {
            int dynamiteVersion = DynamiteModule.a(context, "com.google.firebase.auth");
            int authModuleVersion;
            // When DynamiteModule.a returns 0, the auth version becomes 1 and no Play services
            // check is made. Example: a gives 0, so auth is 1 and gms is 0, and only the regular
            // client is built.
            if (dynamiteVersion == 0) {

                authModuleVersion = 1;
            } else {
                int gmsAvailable = PlayServicesChecker.getInstance().isGooglePlayServicesAvailable(context, 12451000);
                // For a nonzero result, a check result of 0 or 2 reads the auth version with
                // DynamiteModule.c, and any other result sets it to 0. Example: a gives 5 and the
                // check gives 1, so auth is 0 and gms is 5, and only the fallback client is built.
                if (gmsAvailable == 0 || gmsAvailable == 2) {
                    authModuleVersion = DynamiteModule.c(context, "com.google.android.gms.firebase_auth");
                } else {
                    authModuleVersion = 0;
                }
            }
            DynamiteVersionState.setAuthModuleVersion(authModuleVersion);
            // The result of DynamiteModule.a is stored as the gms version.
            DynamiteVersionState.setGmsModuleVersion(dynamiteVersion);
        }

        GoogleApi<ApiOptions> gmsCoreClient = null;
        GoogleApi<ApiOptions> authClient = null;
        if (DynamiteVersionState.getGmsModuleVersion() != 0) {
            gmsCoreClient = createClient(true, this.context);
        }
        if (DynamiteVersionState.getAuthModuleVersion() != 0) {
            authClient = createClient(false, this.context);
        }

        // Either client may be null. The version info repeats the two cached values with an empty
        // map.
        return new AuthResult<ApiOptions>(authClient, gmsCoreClient, new ModuleVersionInfo(DynamiteVersionState.getAuthModuleVersion(), DynamiteVersionState.getGmsModuleVersion(), Collections.EMPTY_MAP));
    }

    // Rethrows the given throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
