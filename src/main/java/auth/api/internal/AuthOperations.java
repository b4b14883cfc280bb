/*
 * Builds Firebase Auth requests and runs them against API clients that are loaded once in the
 * background. The constructor submits a ModuleLoaderTask on a default-priority executor and keeps
 * the resulting Future. Each public operation configures a request object with the app, the user
 * where one applies, and a callback. It then runs the request through executeWrite or executeRead
 * and passes the resulting Task to wrapTask, which chains a TaskListener holding this instance and
 * the request. buildUser turns a server response into the user object that several request classes
 * hand to their token manager.
 */
package auth.api.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzew;
import com.google.android.gms.internal.firebase_auth.zzfj;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzn;
import com.google.firebase.auth.internal.zzp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import authinternal.AppSettings;
import authinternal.ProviderInfoUtils;
import authinternal.UserCallback;

import authmodel.TokenResult;

import authshared.ExecutorFactory;
import authshared.ExecutorPriority;

import tasks.Task;
import tasks.Tasks;

import util.Preconditions;

public final class AuthOperations extends ApiOperation<ApiOptions> {
    public final Context appContext;
    public final ApiOptions authOptions;
    /**
     * Filled once by the constructor and returned by every later getApiFuture call, so the loader
     * task is submitted once per instance.
     */
    public final Future<AuthResult<ApiOptions>> pendingFuture;

    public AuthOperations(Context context, ApiOptions options) {
        this.appContext = context;
        this.authOptions = options;
        // getApiFuture still sees pendingFuture as null at this point. This call therefore submits
        // the loader task, and its Future becomes the cached value.
        pendingFuture = getApiFuture();
    }

    @Override
    public final Future<AuthResult<ApiOptions>> getApiFuture() {
        Future<AuthResult<ApiOptions>> future = pendingFuture;
        if (future != null) {
            return future;
        }
        Context context = appContext;
        ApiOptions options = authOptions;
        ModuleLoaderTask loaderTask = new ModuleLoaderTask(options, context);
        return ExecutorFactory.getInstance().newExecutor(ExecutorPriority.DEFAULT).submit(loaderTask);
    }

    public final Task<Object> signInWithCredential(FirebaseApp firebaseApp, AuthCredential authCredential, String str, AppSettings settings) {
        // The settings object serves as the callback. No user is set here, unlike the link and
        // reauth paths.
        AuthRequestBase<Object, AppSettings> requestBase =  new SignInWithCredentialRequest(authCredential, str).setFirebaseApp(firebaseApp).setCallback(settings);
        // Every operation in this class uses executeWrite except fetchAccessToken, which uses
        // executeRead.
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    public final Task<Object> signInWithEmail(FirebaseApp firebaseApp, EmailAuthCredential emailAuthCredential, AppSettings settings) {
        AuthRequestBase<Object, AppSettings> requestBase =  new SignInWithEmailRequest(emailAuthCredential).setFirebaseApp(firebaseApp).setCallback(settings);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    /**
     * Chooses the request by credential class. An EmailAuthCredential gives the link or reauth
     * email request depending on S(). A PhoneAuthCredential gives LinkPhoneCredentialRequest.
     * Every other credential falls through to LinkFederatedCredentialRequest. In all cases the
     * same object is set as both callback and user callback.
     */
    public final Task<Object> linkCredential(FirebaseApp firebaseApp, FirebaseUser firebaseUser, AuthCredential authCredential, UserCallback userCallback) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(firebaseUser);
        Preconditions.checkNotNull(userCallback);
        // A null list from zza() skips the duplicate-provider check and lets the link go ahead.
        List<String> list = firebaseUser.zza();
        // The credential's provider is already linked to this user.
        if (list != null && list.contains(authCredential.f())) {
            // Returns an already failed Task, so no request is built or executed.
            return Tasks.forException(StatusExceptions.toException(new Status(17015)));
        }
        Object requestBase;
        if (authCredential instanceof EmailAuthCredential) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
            // S() false selects the link request and S() true the reauth request. The builder
            // chain is the same either way.
            if (!emailAuthCredential.S()) {
                requestBase =  new LinkEmailAuthCredentialOperation(emailAuthCredential).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
                // The casts let one object serve as both the executed request and the TaskCallback
                // that wrapTask expects.
                return wrapTask(executeWrite((AuthRequestBase<Object, AppSettings>)requestBase), (TaskCallback<AuthServiceClient, Object>)requestBase);
            } else {
                requestBase =  new ReauthWithEmailRequest(emailAuthCredential).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
                return wrapTask(executeWrite((AuthRequestBase<Object, AppSettings>)requestBase), (TaskCallback<AuthServiceClient, Object>)requestBase);
            }
        }
        if (authCredential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) authCredential;

            requestBase =  new LinkPhoneCredentialRequest(phoneAuthCredential).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
            return wrapTask(executeWrite((AuthRequestBase<Object, AppSettings>)requestBase), (TaskCallback<AuthServiceClient, Object>)requestBase);
        }

        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(firebaseUser);
        Preconditions.checkNotNull(userCallback);

        LinkFederatedCredentialRequest request = (LinkFederatedCredentialRequest) new LinkFederatedCredentialRequest(authCredential).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
        return wrapTask(executeWrite(request), request);
    }

    public final Task<TokenResult> fetchAccessToken(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String str, UserCallback userCallback) {

        // GetAccessTokenRequest runs checkNotEmpty on the string in its constructor, before
        // anything is executed.
        GetAccessTokenRequest accessTokenRequest = (GetAccessTokenRequest) new GetAccessTokenRequest(str).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
        // The only read path here, typed as TokenResult rather than Object.
        return wrapTask(executeRead(accessTokenRequest), accessTokenRequest);
    }

    public final Task<Object> signInWithPhone(FirebaseApp firebaseApp, PhoneAuthCredential phoneAuthCredential, String str, AppSettings settings) {
        // str goes into the request's zzdr next to the credential and is not checked here.
        SignInWithPhoneNumberRequest signInWithPhoneNumberRequest = (SignInWithPhoneNumberRequest) new SignInWithPhoneNumberRequest(phoneAuthCredential, str).setFirebaseApp(firebaseApp).setCallback(settings);

        return wrapTask(executeWrite(signInWithPhoneNumberRequest), signInWithPhoneNumberRequest);
    }

    public final Task<Object> sendPhoneCode(FirebaseApp firebaseApp, AppSettings appSettings, String str) {

        // Only an app and settings are attached; there is no user for this request.
        SendPhoneCodeRequest sendPhoneCodeRequest = (SendPhoneCodeRequest) new SendPhoneCodeRequest(str).setFirebaseApp(firebaseApp).setCallback(appSettings);
        return wrapTask(executeWrite(sendPhoneCodeRequest), sendPhoneCodeRequest);
    }

    @NonNull
    @VisibleForTesting
    public final <ResultT> Task<ResultT> wrapTask(Task<ResultT> task, TaskCallback<AuthServiceClient, ResultT> requestCallback) {
        return task.continueWithTask(new TaskListener(this, requestCallback));
    }

    public final Task<Object> reauthWithCredential(FirebaseApp app, FirebaseUser user, AuthCredential provider, String str, UserCallback userCallback) {
        // The credential and str are both passed to the reauth request, which gets the same user
        // callback twice, as on the link paths.
        AuthRequestBase<Object, AppSettings> requestBase = (ReauthenticateWithCredentialOperation) new ReauthenticateWithCredentialOperation(provider, str).setFirebaseApp(app).setFirebaseUser(user).setCallback(userCallback).setUserCallback(userCallback);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    public final Task<Object> reauthWithEmail(FirebaseApp firebaseApp, FirebaseUser firebaseUser, EmailAuthCredential emailAuthCredential, UserCallback userCallback) {
        AuthRequestBase<Object, AppSettings> requestBase = (ReauthenticateWithEmailLinkOperation) new ReauthenticateWithEmailLinkOperation(emailAuthCredential).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    public final Task<Object> reauthWithPhone(FirebaseApp firebaseApp, FirebaseUser firebaseUser, PhoneAuthCredential phoneAuthCredential, String str, UserCallback userCallback) {
        ReauthWithPhoneRequest requestBase = (ReauthWithPhoneRequest) new ReauthWithPhoneRequest(phoneAuthCredential, str).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    public final Task<Object> changeEmailWithCode(FirebaseApp firebaseApp, FirebaseUser firebaseUser, String str, String str2, String str3, UserCallback userCallback) {
        // The three strings are passed to ChangeEmailRequest in the order received.
        AuthRequestBase<Object, AppSettings> requestBase = (ChangeEmailRequest) new ChangeEmailRequest(str, str2, str3).setFirebaseApp(firebaseApp).setFirebaseUser(firebaseUser).setCallback(userCallback).setUserCallback(userCallback);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    public final Task<Object> sendEmailLink(FirebaseApp firebaseApp, String str, String str2, String str3, AppSettings appSettings) {
        // No user is attached; the three strings go to the request in order.
        AuthRequestBase<Object, AppSettings> requestBase = (SendEmailLinkRequest) new SendEmailLinkRequest(str, str2, str3).setFirebaseApp(firebaseApp).setCallback(appSettings);
        return wrapTask(executeWrite(requestBase), requestBase);
    }

    @VisibleForTesting
    @NonNull
    public static zzn buildUser(FirebaseApp firebaseApp, zzew response) {
        Preconditions.checkNotNull(firebaseApp);
        Preconditions.checkNotNull(response);
        List userInfos = new ArrayList<>();
        userInfos.add(new zzj(response, "firebase"));
        List<zzfj> providerUserInfoList = response.U();
        if (providerUserInfoList != null && !providerUserInfoList.isEmpty()) {

            for (int i = 0; i < providerUserInfoList.size(); i++) {
                userInfos.add(new zzj(providerUserInfoList.get(i)));
            }
        }

        // The values from S() and Q() are combined into one zzp. T(), V() and W() are applied
        // next, with W() first converted by ProviderInfoUtils.toProviders.
        zzn newUser = new zzn(firebaseApp, userInfos);
        newUser.c0(new zzp(response.S(), response.Q()));
        newUser.e0(response.T());
        newUser.d0(response.V());
        newUser.V(ProviderInfoUtils.toProviders(response.W()));
        return newUser;
    }
}
