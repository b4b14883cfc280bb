/*
 * Api client for the auth API whose getService returns the remote FirebaseAuthService and can
 * throw DeadObjectException.
 */
package auth.api.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;

public interface AuthServiceClient
  extends Api.Client
{
  FirebaseAuthService getService()
    throws DeadObjectException;
}
