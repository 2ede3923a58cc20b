/*
 * Encrypts and decrypts strings with AES in CBC mode and returns Base64 text. The key is the
 * SHA-256 hash of the device's Android ID, so ciphertext decrypts only where that ID is the same.
 * setContext must be called before encrypt or decrypt, because deriveKey reads the ID through the
 * stored context and returns null without one. Each call derives the key again and uses the shared
 * static IV.
 */
package com.jaltalin.common.security;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.jaltalin.common.helpers.AppHelper;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric key encryption helper keyed by the device's Android ID
 * uses :
 *    instance.setContext( context )
 *    instance.encrypt( message )
 *    instance.decrypt( encoded message )
 */
public final class AndroidIdCipher
{
    /**
     * This is static, so every caller of the singleton shares the context that was set last.
     */
    private static Context context;
    private static AndroidIdCipher instance = new AndroidIdCipher();
    /**
     * The same bytes are passed to both the encrypt and decrypt paths. Changing them makes
     * ciphertext produced earlier undecryptable.
     */
    private static final byte[] iv = { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 };

    public static AndroidIdCipher getInstance()
    {
        return instance;
    }

    private AndroidIdCipher() { }

    public void setContext(Context context)
    {
        AndroidIdCipher.context = context;
    }

    /**
     * The 32-byte SHA-256 digest serves directly as a 256-bit AES key.
     */
    private static SecretKeySpec deriveKey() throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // With no context this returns null, and encrypt and decrypt pass that null key straight
        // on to the cipher.
        if(context == null)
        {
            return null;
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = androidId.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        final byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }

    public String encrypt(String text) throws GeneralSecurityException
    {
        try
        {
            // The text is encoded as UTF-8 here, and decrypt decodes with UTF-8, so any string
            // round-trips.
            byte[] binaryText = text.getBytes("UTF-8");
            byte[] encryptedBinaryText = this.encryptBytes(AndroidIdCipher.deriveKey(), iv, binaryText);
            // NO_WRAP produces a single line with no newlines; decrypt decodes with the same flag.
            return Base64.encodeToString(encryptedBinaryText, Base64.NO_WRAP);
        }
        catch (UnsupportedEncodingException e)
        {
            AppHelper.log("UnsupportedEncodingException " + e.getMessage());
            throw new GeneralSecurityException(e);
        }
    }

    public byte[] encryptBytes(SecretKeySpec spec, byte[] iv, byte[] bytes) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        // The padding fills the input up to whole 16-byte blocks. For example, a 5-byte text gives
        // 16 bytes of ciphertext, which is 24 Base64 characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
        return cipher.doFinal(bytes);
    }

    public String decrypt(String encoded) throws GeneralSecurityException
    {
        try
        {
            final SecretKeySpec key = deriveKey();
            // Malformed Base64 makes decode throw an IllegalArgumentException. That is unchecked,
            // so it passes out of this method as is.
            byte[] encryptedBinaryText = Base64.decode(encoded, Base64.NO_WRAP);
            // A different key or corrupted data usually shows up as a BadPaddingException from
            // doFinal, which reaches the caller as a GeneralSecurityException.
            byte[] decryptedBytes = this.decryptBytes(key, iv, encryptedBinaryText);
            return new String(decryptedBytes, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            AppHelper.log("Error", "UnsupportedEncodingException "+e.getMessage());
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * This mirrors encryptBytes and needs the same key and IV that produced the bytes.
     */
    public byte[] decryptBytes(SecretKeySpec spec, byte[] iv, byte[] bytes)  throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv));
        return cipher.doFinal(bytes);
    }

}
