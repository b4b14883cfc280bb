/*
 * Turns incoming binder transactions on the callbacks interface into calls on
 * FirebaseAuthCallbacks methods, which subclasses implement. dispatchTransaction switches on the
 * transaction code and reads each argument from the parcel in a fixed order. It then calls the
 * matching method. Known codes return true and unknown codes return false. Arguments are read
 * positionally, so each case's read order must match what the sender wrote.
 */
package auth.api.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzeh;
import com.google.android.gms.internal.firebase_auth.zzej;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfm;
import com.google.firebase.auth.PhoneAuthCredential;

import authshared.BaseStub;
import authshared.ParcelHelper;

public abstract class FirebaseAuthCallbacksStub extends BaseStub implements FirebaseAuthCallbacks {
    public FirebaseAuthCallbacksStub() {
        // Descriptor string handed to BaseStub for this callbacks interface.
        super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // Codes 1 and 2 both start with a zzff. Code 1 sends it to onTokenResult, while
                // code 2 also reads a zzew and calls onUserSignedIn.
                zzff status = (zzff) ParcelHelper.createParcelable(data, zzff.CREATOR);
                onTokenResult(status);
                break;

            case 2:
                // status reuses the variable declared in case 1, which compiles because all cases
                // share one scope. It is assigned here before use.
                status = (zzff) ParcelHelper.createParcelable(data, zzff.CREATOR);
                zzew response = (zzew) ParcelHelper.createParcelable(data, zzew.CREATOR);
                onUserSignedIn(status, response);
                break;

            case 3:
                zzem userResult = (zzem) ParcelHelper.createParcelable(data, zzem.CREATOR);
                onUserUpdated(userResult);
                break;

            case 4:
                zzfm verifyResult = (zzfm) ParcelHelper.createParcelable(data, zzfm.CREATOR);
                onVerifyResult(verifyResult);
                break;

            case 5:
                Status result = (Status) ParcelHelper.createParcelable(data, Status.CREATOR);
                onStatus(result);
                break;

            case 6:
                // Codes 6, 7 and 13 carry no arguments and read nothing from the parcel.
                onPasswordReset();
                break;

            case 7:
                onCodeSent();
                break;

            case 8:
                // Codes 8, 9 and 11 read a single string straight from the parcel rather than
                // through ParcelHelper.
                String codeResult = data.readString();
                onCodeRetrieved(codeResult);
                break;
            case 9:
                String message = data.readString();
                onErrorMessage(message);
                break;
            case 10:
                PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) ParcelHelper.createParcelable(data, PhoneAuthCredential.CREATOR);
                onPhoneCredential(phoneAuthCredential);
                break;

            case 11:
                String result2 = data.readString();
                onLinkResult(result2);
                break;

            case 12:
                // Status is read first, then the credential, matching the parameter order of
                // onPhoneStatus.
                Status phoneStatus = (Status) ParcelHelper.createParcelable(data, Status.CREATOR);
                PhoneAuthCredential phoneCredential = (PhoneAuthCredential) ParcelHelper.createParcelable(data, PhoneAuthCredential.CREATOR);
                onPhoneStatus(phoneStatus, phoneCredential);
                break;

            case 13:
                onCompleted();
                break;

            case 14:
                zzeh indentifierResult = (zzeh) ParcelHelper.createParcelable(data, zzeh.CREATOR);
                onProviderResult(indentifierResult);
                break;

            case 15:
                zzej profileResult = (zzej) ParcelHelper.createParcelable(data, zzej.CREATOR);
                onProfileChanged(profileResult);
                break;

            default:
                // Returning false reports the code as not handled by this stub.
                return false;
        }

        return true;
    }
}
