/*
 * Keeps an RSA key pair in the Android Keystore under an alias equal to the device's Android ID
 * and uses it to encrypt and decrypt short strings as Base64. ensureKeyPair must run first: it
 * creates the pair only when the alias is absent, using the API 23 builder or the older
 * KeyPairGeneratorSpec for API 18 to 22. Encrypt uses the public key of the stored certificate and
 * Decrypt the private key, both through the cipher from newRsaCipher. Each logs any failure and
 * returns null.
 */
package com.jaltalin.common.security;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.jaltalin.common.helpers.AppHelper;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * A helper class for generating RSA keyPair and work with them
 * uses:
 *    KeyStoreRsaHelper.ensureKeyPair( context )
 *    KeyStoreRsaHelper.Encrypt( message )
 *    KeyStoreRsaHelper.Decrypt( encoded message )
 *
 */
@SuppressWarnings("deprecation")
public class KeyStoreRsaHelper
{

    /**
     * This is computed once when the class loads, and all methods use this single alias.
     */
    private final static String keyAlias = AppHelper.getAndroidId();

    public static void ensureKeyPair(Context context) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException
    {
        // Below API 18 no key is made, and hasKeyAlias always reports false, so Encrypt and
        // Decrypt then return null.
        if (!hasKeyAlias(keyAlias))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Passing false means using the key does not require user authentication.
                generateKeyPairApi23(keyAlias, false/*fromBackground*/);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                generateKeyPairApi18(context, keyAlias);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static void generateKeyPairApi18(Context context, String alias) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException
    {
        // The self-signed certificate is valid from now until thirty years from now.
        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode()))) // hashcode can be negative
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        // The generated pair is stored in the keystore under the alias and the returned object is
        // dropped; later calls read the key back by alias.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        gen.initialize(spec);
        gen.generateKeyPair();
    }

    @TargetApi(Build.VERSION_CODES.M)
    static void generateKeyPairApi23(String alias, boolean fromBackground)
    {
        try
        {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            // This sets a 2048-bit modulus with the public exponent F4 (65537). The PKCS1 padding
            // declared here must match newRsaCipher, because the keystore allows the key only with
            // the paddings declared for it.
            builder.setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4)).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setDigests(KeyProperties.DIGEST_SHA256,KeyProperties.DIGEST_SHA384,KeyProperties.DIGEST_SHA512)
                    .setUserAuthenticationRequired(fromBackground);

            generator.initialize(builder.build());
            generator.generateKeyPair();
        }
        catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e)
        {
            // Checked failures are rewrapped as unchecked ones, so on API 23 and newer the
            // exceptions declared by ensureKeyPair never come from this path.
            throw new RuntimeException(e);
        }
    }

    private static boolean hasKeyAlias(String keyAlias)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            try
            {
                KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
                // The Android Keystore is loaded with no stream or password.
                ks.load(null);
                if (ks.containsAlias(keyAlias))
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                // any keystore failure counts as a missing alias
            }
        }
        return false;
    }

    /**
     * Returns null when the alias is missing, when the entry is not a private key entry, or on any
     * keystore error.
     */
    private static KeyStore.PrivateKeyEntry getPrivateKeyEntry(String keyAlias)
    {
        try
        {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry(keyAlias, null);
            if (entry == null) return null;
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) return null;
            return (KeyStore.PrivateKeyEntry) entry;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public  static String Encrypt(String text)
    {
        try
        {
            // If no entry exists, this dereference throws. The catch below turns that into a null
            // result, which is what happens if Encrypt runs before ensureKeyPair.
            PublicKey pubKey = getPrivateKeyEntry( keyAlias ).getCertificate().getPublicKey();

            Cipher inCipher = newRsaCipher();
            inCipher.init(Cipher.ENCRYPT_MODE, pubKey);

            // With a 2048-bit key and PKCS1 padding, the input may be at most 245 bytes and the
            // output is always 256 bytes, which is 344 Base64 characters; longer input fails in
            // doFinal and yields null. getBytes uses the platform charset, which is also what
            // Decrypt decodes with.
            return Base64.encodeToString( inCipher.doFinal(text.getBytes()), Base64.NO_WRAP);
        }
        catch (Exception ex)
        {
            AppHelper.logException(ex);
            return null;
        }
    }

    public static String Decrypt(String encrypted)
    {
        try
        {
            PrivateKey privateKey = getPrivateKeyEntry(keyAlias).getPrivateKey();
            Cipher cipher = newRsaCipher();
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] encryptedBytes;
            try
            {
                encryptedBytes = Base64.decode(encrypted, Base64.NO_WRAP);
            }
            catch (IllegalArgumentException e)
            {
                // The outer catch also catches this, so the wrapping only changes the logged
                // message; the caller still gets null.
                throw new IllegalArgumentException("Invalid encoded ciphertext", e);
            }

            byte[] decrypted = cipher.doFinal(encryptedBytes);
            return new String(decrypted);
        }
        catch (Exception e)
        {
            AppHelper.logException(e);
            return null;
        }
    }

    private static Cipher newRsaCipher() throws NoSuchAlgorithmException, NoSuchPaddingException
    {
        // This builds "RSA/NONE/PKCS1Padding", matching the padding declared when the key was
        // generated.
        return Cipher.getInstance(String.format("%s/%s/%s", KeyProperties.KEY_ALGORITHM_RSA, "NONE", KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1));
    }

}
