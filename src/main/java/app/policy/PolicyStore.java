/*
 * Keeps string settings in a private SharedPreferences file and encrypts values with a key derived
 * from the device's ANDROID_ID. getInstance stores a Context and builds one shared instance, whose
 * constructor derives the key at once through loadKey. When no ANDROID_ID is available the key is
 * null, and values are written and read as plain text. getPolicy and putPolicy handle storage; the
 * token, device id and carrier id accessors wrap them with fixed preference keys.
 */
package app.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.zenrivio.safeconnect.framework.encryption.AESEncryption;

public class PolicyStore {
    public static Context appContext;
    public String androidId;
    public String encryptionKey;
    public static volatile PolicyStore instance;

    /**
     * Only the first Context is kept; later ones are ignored. Double-checked locking on the
     * volatile instance creates it once, and appContext must be set before that, because the
     * constructor reads it.
     */
    public static PolicyStore getInstance(Context context) {
        if(PolicyStore.appContext==null)
            PolicyStore.appContext=context;
        if (PolicyStore.instance == null)
            synchronized (PolicyStore.class)
            {
                if(PolicyStore.instance == null)
                    PolicyStore.instance = new PolicyStore();
            }
        return PolicyStore.instance;
    }

    /**
     * Calling this directly before getInstance has stored a Context leaves appContext null, and
     * readAndroidId then fails.
     */
    public PolicyStore(){
        loadKey();
    }

    /**
     * Values outside 0 to 15 fall through to '0'.
     */
    public static char hexDigit(int x) {
        switch (x) {
            case 0:
                return '0';
            case 1:
                return '1';
            case 2:
                return '2';
            case 3:
                return '3';
            case 4:
                return '4';
            case 5:
                return '5';
            case 6:
                return '6';
            case 7:
                return '7';
            case 8:
                return '8';
            case 9:
                return '9';
            case 10:
                return 'A';
            case 11:
                return 'B';
            case 12:
                return 'C';
            case 13:
                return 'D';
            case 14:
                return 'E';
            case 15:
                return 'F';

        }
        return '0';
    }

    // Each output digit is (input char + secret char, cycled) modulo 16, as hex.
    public static String xorHexEncode(String encStr, String secStr) {
        // Char codes are added, not XORed. Example: 'U' (85) plus '0' (48) is 133, and 133 % 16 is
        // 5, giving '5'. Output is as long as encStr. An empty secStr makes charAt(0) throw once
        // encStr is non-empty.
        StringBuffer buf = new StringBuffer(encStr.length());
        int idx = 0;
        char[] chArray1 = encStr.toCharArray();
        char ch;

        for (int i = 0; i < chArray1.length; i++) {
            ch = chArray1[i];
            ch += secStr.charAt(idx);
            ch = (char) (ch % 16);
            buf.append(hexDigit(ch));
            idx = ++idx % secStr.length();
        }
        return buf.toString();
    }


    /**
     * A missing or empty ANDROID_ID leaves encryptionKey null, so getPolicy and putPolicy skip
     * encryption. Otherwise the 32-character constant and the id yield a 32-digit hex key.
     */
    public final void loadKey(){
        androidId=readAndroidId(PolicyStore.appContext);
        if(androidId==null || androidId.length()==0){
            encryptionKey=null;
            return;
        }
        encryptionKey=xorHexEncode("U2FmZSBDb25uZWN0IHBvbGljaWVzIGtl",androidId);
    }

    public final String base64Encode(String s) {
        // Base64.DEFAULT appends a line break, so the alternate lookup key ends with one. Bytes
        // come from the platform default charset.
        return Base64.encodeToString(s.getBytes(),Base64.DEFAULT);
    }

    public final String readAndroidId(Context context){
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    // Entries may be stored under the plain key or its Base64 form.
    public final String getPolicy(String key,String defValue){
        // A value is decrypted only when a key exists and the value is non-empty. If decryption
        // throws, defValue is returned.
        SharedPreferences preferences = PolicyStore.appContext.getSharedPreferences("sdk_pref_msc_policies", Context.MODE_PRIVATE);
        String value;
        if(preferences.contains(key))
            value=preferences.getString(key,defValue);
        else if(preferences.contains(base64Encode(key)))
            value=preferences.getString(base64Encode(key),defValue);
        else
            return defValue;

        if(this.encryptionKey!=null && this.encryptionKey.length()>0 && value!=null && value.length()>0)
            try {
                return AESEncryption.decryptString(value,this.encryptionKey);
            } catch (Exception e) {
                return defValue;

            }
        else
            return value;
    }

    /**
     * Always writes under the plain key, never the Base64 form. If encryption throws, the trace is
     * printed and the unencrypted value is stored. apply() writes asynchronously.
     */
    public final void putPolicy(String key,String value){
        SharedPreferences prefs=appContext.getSharedPreferences("sdk_pref_msc_policies", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=prefs.edit();
        if(this.encryptionKey!=null && this.encryptionKey.length()>0)
            try {
                value=AESEncryption.encryptString(value,encryptionKey);

            } catch (Exception e) {
                e.printStackTrace();
            }
        editor.putString(key,value);
        editor.apply();
    }

    public String getEncryptionKey() {
        return this.encryptionKey;
    }

    /**
     * All three accessor pairs follow the putPolicy and getPolicy rules and return an empty string
     * when nothing is stored.
     */
    public void setAccessToken(String accessToken){
        this.putPolicy("user_access_token",accessToken);
    }

    public String getAccessToken(){
        return this.getPolicy("user_access_token","");
    }

    public void setDeviceId(String deviceId){
        this.putPolicy("user_device_id",deviceId);
    }

    public String getDeviceId(){
        return this.getPolicy("user_device_id","");
    }

    public void setCarrierId(String id){
        this.putPolicy("user_carrier_id",id);
    }

    public String getCarrierId(){
        return this.getPolicy("user_carrier_id","");
    }
}
