/*
 * Loads the encrypted configuration stream that SdkBuilder stored in RuntimeRepository, applies
 * and checks a few reserved entries, and stores the rest in the "mfe.qogir" settings, which
 * matches later reads as booleans.
 */
package sdk.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64InputStream;

import com.zenrivio.android.debug.LogTree;
import com.zenrivio.android.security.CipherAttributes;
import com.zenrivio.android.security.ObfuscatedString;
import com.zenrivio.android.security.RsaKeyMaterial;
import com.zenrivio.android.security.SignatureVerifier;
import com.zenrivio.android.utils.RuntimeRepository;

import app.diagnostics.AppLogger;
import features.CachedFeature;
import settings.SettingBatchWriter;
import settings.Settings;
import settings.StorageManagerDelegate;

import java.io.InputStream;
import java.util.Map;

public class RemoteConfigService extends CachedFeature {
    public final RuntimeRepository.Stub stubRef;

    public RemoteConfigService(Context context, RuntimeRepository.Stub inRef) {
        super(context);
        stubRef = inRef;
    }

    @Override
    public void initialize3() {
        // Any failure, including a failed check, is logged and swallowed, and super.initialize3
        // still runs; the remaining items are written only if every check passed.
        try {
            // remove2 takes the stream out of the repository using the stub that SdkBuilder's
            // constructor created.
            InputStream is = (InputStream) RuntimeRepository.getInstance().remove2(stubRef);

            Base64InputStream bis = new Base64InputStream(is, Base64.DEFAULT);
            CipherAttributes stream = new CipherAttributes();

            Map<String, String> items = stream.readEncryptedMap(bis, null, true);

            // Reserved keys are removed from the map so they are not written into settings along
            // with the other items.
            String value = items.remove(new ObfuscatedString("debug").decode());
            if (!TextUtils.isEmpty(value)) {
                LogTree log = AppLogger.getLogger();
                if (log != null)
                    log.setEnabled(Boolean.parseBoolean(value));
            }

            value = items.remove(new ObfuscatedString("pkg_id").decode());
            // An empty or missing value skips this check; otherwise the value must equal this
            // app's package name.
            if (!TextUtils.isEmpty(value) && !getContext().getPackageName().equals(value))
                throw new SecurityException(new ObfuscatedString("Package id doesn't match.").decode());

            value = items.remove(new ObfuscatedString("apk_cer").decode());
            if (!TextUtils.isEmpty(value)) {
                // The value is a Base64 signature that SignatureVerifier checks for this package
                // with RsaKeyMaterial's public key; a false result aborts loading.
                byte[] signature = Base64.decode(value, Base64.DEFAULT);
                final boolean trusted = SignatureVerifier.hasTrustedSignature(getContext(), getContext().getPackageName(), signature, RsaKeyMaterial.getPublicKey(), new ObfuscatedString("SHA256withRSA").decode());
                if (!trusted)
                    throw new SecurityException(new ObfuscatedString("Package certificate doesn't match").decode());
            }

            SettingBatchWriter batch = new SettingBatchWriter(getContext());
            batch.writeMap(items, "mfe.qogir");
            batch.flush();
        } catch (Exception ex) {
            AppLogger.logException("mfe.qogir", "initialize()", ex);
        }

        super.initialize3();
    }


    @Override
    public boolean matches(String key, String value) {
        // Returns false when checkInitialization(true) fails; otherwise it returns the stored
        // boolean for key, or false when that key is absent.
        if (!checkInitialization(true))
            return false;

        StorageManagerDelegate storageManager = new StorageManagerDelegate(getContext());
        Settings settings = (Settings) storageManager.getStorage("mfe.qogir");

        return settings.getBoolean(key, false);
    }
}
