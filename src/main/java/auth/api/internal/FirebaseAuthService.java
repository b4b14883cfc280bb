/*
 * Binder interface of the remote auth service, reached by request classes through
 * AuthServiceClient.getService. The deprecated methods take plain strings, credentials or a zzfy,
 * while the current methods take a single request object. Every method also receives the
 * FirebaseAuthCallbacks that the service reports to. The request classes call the deprecated form
 * when their legacy flag is set and the current form otherwise.
 */
package auth.api.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.internal.firebase_auth.zzcn;
import com.google.android.gms.internal.firebase_auth.zzcr;
import com.google.android.gms.internal.firebase_auth.zzct;
import com.google.android.gms.internal.firebase_auth.zzcv;
import com.google.android.gms.internal.firebase_auth.zzdh;
import com.google.android.gms.internal.firebase_auth.zzdj;
import com.google.android.gms.internal.firebase_auth.zzdn;
import com.google.android.gms.internal.firebase_auth.zzdp;
import com.google.android.gms.internal.firebase_auth.zzdr;
import com.google.android.gms.internal.firebase_auth.zzfy;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public interface FirebaseAuthService extends IInterface {
    @Deprecated
    void linkPhoneCredentialLegacy(String str, PhoneAuthCredential phoneAuthCredential, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void fetchSignInMethods(zzcr request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void signInWithEmailLegacy(String str, String str2, String str3, FirebaseAuthCallbacks callbacks) throws RemoteException;

    /**
     * LinkPhoneCredentialRequest builds this zzcv from user.Z() and the stored credential.
     */
    void linkPhoneCredential(zzcv request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void signOutLegacy(FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void verifyEmailCredentialLegacy(EmailAuthCredential credential, FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void verifyCredentialLegacy(zzfy request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void verifyCredential(zzdj request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void verifyPassword(zzdn request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    /**
     * The zzct is built from user.Z() and the same zzfy that the legacy form receives unwrapped.
     */
    void linkFederatedCredential(zzct request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void linkFederatedCredentialLegacy(String str, zzfy request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    /**
     * SignInWithPhoneNumberRequest passes the f() value of its zzdr here.
     */
    @Deprecated
    void signInWithPhoneNumberLegacy(PhoneAuthCredential phoneAuthCredential, FirebaseAuthCallbacks callbacks) throws RemoteException;

    /**
     * Receives the string taken from the zzcn's f(), whereas getAccessToken receives the zzcn
     * itself.
     */
    @Deprecated
    void getAccessTokenLegacy(String str, FirebaseAuthCallbacks callbacks) throws RemoteException;

    /**
     * Receives the zzdr holding both the credential and the tenant value.
     */
    void signInWithPhoneNumber(zzdr request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    @Deprecated
    void confirmPasswordResetLegacy(String str, String str2, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void createUser(zzdh request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void verifyEmailCredential(zzdp request, FirebaseAuthCallbacks callbacks) throws RemoteException;

    void getAccessToken(zzcn request, FirebaseAuthCallbacks callbacks) throws RemoteException;
}
