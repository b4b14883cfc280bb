/*
 * Binder interface through which the remote auth service reports outcomes back to a request. The
 * outcomes cover sign-in with a result and response, user and profile updates, verification,
 * password reset, phone code sending and retrieval, status, errors, link results and completion.
 * FirebaseAuthCallbacksStub maps incoming transaction codes onto these methods. Adding a method
 * here also needs a matching case there.
 */
package auth.api.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeh;
import com.google.android.gms.internal.firebase_auth.zzej;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.PhoneAuthCredential;

public interface FirebaseAuthCallbacks extends IInterface {
    /**
     * The stub reads the zzff before the zzew for this callback.
     */
    void onUserSignedIn(zzff result, zzew response) throws RemoteException;

    void onUserUpdated(zzem result) throws RemoteException;

    void onProfileChanged(zzej result) throws RemoteException;

    void onVerifyResult(zzfm result) throws RemoteException;

    void onPasswordReset() throws RemoteException;

    void onTokenResult(zzff result) throws RemoteException;

    void onCodeSent() throws RemoteException;

    void onCodeRetrieved(String result) throws RemoteException;

    void onErrorMessage(String error) throws RemoteException;

    void onProviderResult(zzeh result) throws RemoteException;

    void onStatus(Status status) throws RemoteException;

    /**
     * The stub reads the Status before the PhoneAuthCredential for this callback.
     */
    void onPhoneStatus(Status status, PhoneAuthCredential phoneCredential) throws RemoteException;

    void onLinkResult(String result) throws RemoteException;

    void onPhoneCredential(PhoneAuthCredential phoneCredential) throws RemoteException;

    void onCompleted() throws RemoteException;
}
