package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import com.belrazo.util.Log;

import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stores database passwords in the isdk_lock preferences, encrypted with AES-CBC. Each entry is
 * saved as "a=<module id>,b=<IV>,c=<ciphertext>," with the values in Base64.
 */
public class KeyChainStore implements com.belrazo.isdk.core.KeyChainStore {
    private static final String TAG = "f";

    private final CipherModule cipherModule;
    private final SharedPreferences preferences;
    private final Context context;

    public KeyChainStore(final Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE);

        CipherModule cipherModule = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                cipherModule = new AndroidKeyStoreModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // From Android M on, keys come from AndroidKeyStore. Before M, or if the keystore fails to
        // load, a key built from the package name and alias is used instead.
        this.cipherModule = cipherModule != null ? cipherModule : new PackageNameModule(context);
    }

    /**
     * Returns "" on any failure, never null. Decryption uses the module recorded with the entry,
     * not the current one, so entries written under the other module can still be read.
     */
    @Override
    public String getDBPassFromKeyChain(final String key) {
        String result = "";

        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
        } else {
            final String stringPreference = preferences.getString(key, null);
            if (TextUtils.isEmpty(stringPreference)) {
                Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", key);
            } else {
                final Map<String, String> stringMapPreferences = parseMap(stringPreference);

                final String moduleId = stringMapPreferences.get("a");
                final CipherModule module = getCipherModule(moduleId);
                if (module != null) {
                    final String ivString = stringMapPreferences.get("b");
                    if (TextUtils.isEmpty(ivString)) {
                        Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", key);
                    } else {
                        final String valueString = stringMapPreferences.get("c");
                        if (TextUtils.isEmpty(valueString)) {
                            Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", key);
                        } else {
                            final SecretKey secretKey = module.getKey(key);
                            if (secretKey == null) {
                                Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", key);
                            } else {
                                try {
                                    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                                    // The IV stored at write time must be supplied here, since CBC
                                    // needs the same IV to decrypt.
                                    cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(fromBase64(ivString)));
                                    result = new String(cipher.doFinal(fromBase64(valueString)), "UTF-8");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
                }
            }
        }

        // the password itself is not written to the log
        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): {}", key, TextUtils.isEmpty(result) ? "" : "******");
        return result;
    }

    /**
     * An empty value stores nothing and returns false. Saving overwrites any earlier entry for the
     * same key.
     */
    @Override
    public boolean setDBPassToKeyChain(final String key, final String value) {
        boolean result = false;
        if (!TextUtils.isEmpty(value)) {
            final SecretKey secretKey = cipherModule.getKey(key);
            if (secretKey != null) {
                final android.support.v4.util.ArrayMap<String, String> addPreferences = new android.support.v4.util.ArrayMap<String, String>();

                addPreferences.put("a", cipherModule.getModuleId());

                try {
                    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    // No IV is passed, so the cipher creates a fresh random one, which is read
                    // back by getIV and stored. Keystore keys built by generateKey reject a
                    // caller-supplied IV for encryption by default.
                    cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                    final byte[] ivBytes = cipher.getIV();
                    addPreferences.put("b", toBase64(ivBytes));
                    final byte[] valueBytes = cipher.doFinal(value.getBytes("UTF-8"));
                    addPreferences.put("c", toBase64(valueBytes));

                    // apply() writes asynchronously, so true means the entry was queued, not that
                    // it is on disk.
                    preferences.edit().putString(key, encodeMap(addPreferences)).apply();
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // the plain text is not written to the log
        Log.d(TAG, "SetDBPassToKeyChain(alias={}, plainText={}): {}", key, "******", result);
        return result;
    }

    /**
     * With no stored entry there is no module id, so nothing is removed and false is returned.
     * Otherwise the preference is removed first, and the result reflects only deleteKey.
     */
    @Override
    public boolean removeDBPassFromKeyChain(final String key) {
        boolean result = false;

        if (TextUtils.isEmpty(key)) {
            Log.d(TAG, "get cipher(alias={}) failed: empty key.", key);
        } else {
            final String stringPreference = preferences.getString(key, null);
            final Map<String, String> stringMapPreferences = parseMap(stringPreference);
            final String moduleId = stringMapPreferences.get("a");

            final CipherModule module = getCipherModule(moduleId);
            if (module != null) {
                preferences.edit().remove(key).apply();
                result = module.deleteKey(key);
            } else {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", key);
            }
        }

        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", key, result);
        return result;
    }

    /**
     * Splits "k=v," pairs and skips any pair without exactly one "=". The trailing comma yields no
     * empty pair, because split drops trailing empty strings.
     */
    private static Map<String, String> parseMap(final String input) {
        final Map<String, String> result = new android.support.v4.util.ArrayMap<String, String>();
        if (!TextUtils.isEmpty(input)) {
            final String[] pairsString = input.split(",");
            if (pairsString.length != 0) {
                for (final String pairString : pairsString) {
                    final String[] split = pairString.split("=");
                    if (split.length == 2) {
                        result.put(split[0], split[1]);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Every pair gets a trailing comma; for example, {a=100} gives "a=100,".
     */
    private static String encodeMap(final Map<String, String> input) {
        final StringBuilder stringBuilder = new StringBuilder();

        for (final String key : input.keySet()) {
            stringBuilder.append(key);
            stringBuilder.append("=");
            stringBuilder.append(input.get(key));
            stringBuilder.append(",");
        }

        return stringBuilder.toString();
    }

    /**
     * "100" maps to PackageNameModule and "200" to AndroidKeyStoreModule. Unknown ids, or "200"
     * before M, give null.
     */
    private CipherModule getCipherModule(final String moduleId) {
        CipherModule module = null;
        if ("100".equals(moduleId)) {
            try {
                return new PackageNameModule(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("200".equals(moduleId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    return new AndroidKeyStoreModule();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return module;
    }

    /**
     * Padding and line breaks are left out, so stored values contain no "=" or newline to break
     * parseMap. Base64 output never contains ",".
     */
    private static String toBase64(final byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] fromBase64(final String in) {
        return Base64.decode(in, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private interface CipherModule {
        String getModuleId();

        SecretKey getKey(final String key);

        boolean deleteKey(final String key);
    }

    private static class PackageNameModule implements CipherModule {
        private final String packageName;

        PackageNameModule(final Context context) {
            this.packageName = context.getPackageName();
        }

        /**
         * Repeats packageName + key until it is at least 16 characters long, then keeps the first
         * 16 as the key bytes. For example, "abc" grows to 6, 12, then 24 characters and is cut to
         * 16.
         */
        @Override
        public SecretKey getKey(final String key) {
            final StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(packageName);
            stringBuilder.append(key);

            while (stringBuilder.length() < 16) {
                stringBuilder.append(stringBuilder.toString());
            }

            return new SecretKeySpec(stringBuilder.substring(0, 16).getBytes(), "AES");
        }

        @Override
        public String getModuleId() {
            return "100";
        }

        /**
         * Always succeeds, because the key is derived on each call and nothing is stored to
         * delete.
         */
        @Override
        public boolean deleteKey(String keyAlias) {
            return true;
        }
    }

    private static class AndroidKeyStoreModule implements CipherModule {
        private final KeyStore keyStore;

        /**
         * load(null) is required before AndroidKeyStore entries can be read.
         */
        AndroidKeyStoreModule() throws Exception {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }

        @Override
        public SecretKey getKey(final String key) {
            SecretKey result = null;

            try {
                final KeyStore.SecretKeyEntry entry = (KeyStore.SecretKeyEntry) keyStore.getEntry(key, null);
                if (entry != null) {
                    result = entry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing alias gets a newly generated key, so the first write creates it.
            return result != null ? result : generateKey(key);
        }

        @Override
        public boolean deleteKey(String keyAlias) {
            try {
                keyStore.deleteEntry(keyAlias);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        private SecretKey generateKey(final String key) {
            SecretKey result = null;

            try {
                final KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // CBC and PKCS7 here must match the "AES/CBC/PKCS7Padding" transformation used
                // above, or cipher init fails.
                keyGenerator.init(new KeyGenParameterSpec.Builder(key,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                result = keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getModuleId() {
            return "200";
        }
    }
}
