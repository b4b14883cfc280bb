/*
 * Client-side Binder proxy for the auth service. Each method takes a Parcel from the base class,
 * writes its arguments in a fixed order with the FirebaseAuthCallbacks interface always last, and
 * passes the Parcel to sendRequest under a transaction code. The code chooses the remote method.
 * The write order must match the order in which the service reads, so neither may be changed on
 * one side alone. Results come back through the callbacks binder, not as return values. Legacy
 * methods send loose strings or credentials under low codes, and the others send a single request
 * object under codes above 100.
 */
package auth.api.internal;

import android.os.IBinder;
import android.os.Parcel;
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

import authbinder.BaseBinderProxy;
import authbinder.ParcelWriter;

public final class FirebaseAuthServiceProxy extends BaseBinderProxy implements FirebaseAuthService {
    /**
     * The descriptor string names the remote interface that this proxy talks to.
     */
    public FirebaseAuthServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
    }

    /**
     * Legacy phone link: a string, then the phone credential, then the callbacks, sent under code
     * 24.
     */
    @Override
    public final void linkPhoneCredentialLegacy(String str, PhoneAuthCredential phoneAuthCredential, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        ParcelWriter.writeParcelable(parcel, phoneAuthCredential);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(24, parcel);
    }

    /**
     * Sends the zzcr request object and then the callbacks under code 111.
     */
    @Override
    public final void fetchSignInMethods(zzcr zzcr, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzcr);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(111, parcel);
    }

    /**
     * Legacy email sign-in: three strings in argument order, then the callbacks, sent under code
     * 11.
     */
    @Override
    public final void signInWithEmailLegacy(String str, String str2, String str3, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeString(str2);
        parcel.writeString(str3);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(11, parcel);
    }

    /**
     * Phone link with a single zzcv request object, sent under code 124.
     */
    @Override
    public final void linkPhoneCredential(zzcv zzcv, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzcv);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(124, parcel);
    }

    /**
     * Carries only the callbacks binder and no other arguments, sent under code 16.
     */
    @Override
    public final void signOutLegacy(FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(16, parcel);
    }

    /**
     * Sends the bare EmailAuthCredential under code 29. The operations use this in legacy mode in
     * place of verifyEmailCredential.
     */
    @Override
    public final void verifyEmailCredentialLegacy(EmailAuthCredential emailAuthCredential, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, emailAuthCredential);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(29, parcel);
    }

    /**
     * Legacy form of verifyCredential: the zzfy object is written directly instead of a zzdj
     * wrapper, under code 3.
     */
    @Override
    public final void verifyCredentialLegacy(zzfy zzfy, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzfy);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(3, parcel);
    }

    /**
     * Sends the zzdj request under code 103. The credential operations use this when legacy mode
     * is off.
     */
    @Override
    public final void verifyCredential(zzdj zzdj, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzdj);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(103, parcel);
    }

    /**
     * Sends the zzdn request and the callbacks under code 108.
     */
    @Override
    public final void verifyPassword(zzdn zzdn, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzdn);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(108, parcel);
    }

    /**
     * Federated link with a single zzct request object, sent under code 112.
     */
    @Override
    public final void linkFederatedCredential(zzct zzct, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzct);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(112, parcel);
    }

    /**
     * Legacy federated link: a string, then the zzfy object, then the callbacks, sent under code
     * 12.
     */
    @Override
    public final void linkFederatedCredentialLegacy(String str, zzfy zzfy, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        ParcelWriter.writeParcelable(parcel, zzfy);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(12, parcel);
    }

    /**
     * Legacy phone sign-in that sends the phone credential directly under code 23.
     */
    @Override
    public final void signInWithPhoneNumberLegacy(PhoneAuthCredential phoneAuthCredential, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, phoneAuthCredential);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(23, parcel);
    }

    /**
     * Legacy token request: one string and the callbacks, sent under code 1.
     */
    @Override
    public final void getAccessTokenLegacy(String str, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(1, parcel);
    }

    /**
     * Phone sign-in with a zzdr request object, sent under code 123.
     */
    @Override
    public final void signInWithPhoneNumber(zzdr zzdr, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzdr);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(123, parcel);
    }

    /**
     * Legacy password reset: two strings in argument order, then the callbacks, sent under code 8.
     */
    @Override
    public final void confirmPasswordResetLegacy(String str, String str2, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(str);
        parcel.writeString(str2);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(8, parcel);
    }

    /**
     * Sends the zzdh request and the callbacks under code 116.
     */
    @Override
    public final void createUser(zzdh zzdh, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzdh);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(116, parcel);
    }

    /**
     * Sends a zzdp request under code 129. The email-link operations use this when legacy mode is
     * off.
     */
    @Override
    public final void verifyEmailCredential(zzdp zzdp, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzdp);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(129, parcel);
    }

    /**
     * Sends the zzcn request and the callbacks under code 101.
     */
    @Override
    public final void getAccessToken(zzcn zzcn, FirebaseAuthCallbacks firebaseAuthCallbacks) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelWriter.writeParcelable(parcel, zzcn);
        ParcelWriter.writeInterface(parcel, firebaseAuthCallbacks);
        sendRequest(101, parcel);
    }
}
