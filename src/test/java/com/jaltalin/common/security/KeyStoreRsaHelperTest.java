/*
 * Checks KeyStoreRsaHelper against the Android keystore. A 2048-bit RSA key pair already exists
 * under the device's Android ID alias before the test body runs, and Encrypt and Decrypt
 * round-trip text with it. Decrypt returns null for input that is not Base64 or that was encrypted
 * under another key.
 */
package com.jaltalin.common.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.jaltalin.common.helpers.AppHelper;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreRsaHelperTest {

    @Test
    public void startMakesTheDeviceKeyPairUnderTheAndroidId() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore type must be loaded before use and takes no stream, hence null.
        keyStore.load(null);
        assertTrue(keyStore.containsAlias(AppHelper.getAndroidId()));
        RSAPublicKey key = (RSAPublicKey) keyStore.getCertificate(AppHelper.getAndroidId()).getPublicKey();
        assertEquals(2048, key.getModulus().bitLength());

        String sealed = KeyStoreRsaHelper.Encrypt("Secret-42");
        assertEquals("Secret-42", KeyStoreRsaHelper.Decrypt(sealed));
    }

    @Test
    public void textNotSealedWithTheDeviceKeyReadsAsNull() throws Exception {
        assertNull(KeyStoreRsaHelper.Decrypt("not base64 at all!"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A new 1024-bit key gives well-formed Base64 ciphertext, so the null below comes from the
        // key mismatch, not from bad encoding.
        Cipher otherKey = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        otherKey.init(Cipher.ENCRYPT_MODE, generator.generateKeyPair().getPublic());
        String sealedElsewhere = Base64.encodeToString(otherKey.doFinal("Secret-42".getBytes()), Base64.NO_WRAP);
        assertNull(KeyStoreRsaHelper.Decrypt(sealedElsewhere));
    }
}
