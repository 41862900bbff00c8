package com.fennolor.sdk.util;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the app key, which is the server's public key as Base64 of its X.509 encoding.
 * Passwords go to the server encrypted with it; short server texts encrypted with the private key
 * are read back with it.
 */
public class RSAUtil {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * Base64 of data (UTF-8) encrypted in PKCS#1 blocks; "" on failure.
     */
    public static String RSAEncode(String key, String data) {
        try {
            Key publicKey = publicKey(key);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] plain = data.getBytes("UTF-8");
            int block = ((RSAKey) publicKey).getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < plain.length; i += block) {
                out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
            }
            return Base64.encode(out.toByteArray());
        } catch (Exception e) {
            LogUtil.LogE("RSAEncode error " + e.getMessage());
            return "";
        }
    }

    /**
     * Reads one block the server encrypted with its private key; "" on failure.
     */
    public static String RSAShortDecode(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, publicKey(key));
            return new String(cipher.doFinal(Base64.decode(data)), "UTF-8");
        } catch (Exception e) {
            LogUtil.LogE("RSAShortDecode error " + e.getMessage());
            return "";
        }
    }

    /**
     * The password digest with the current time in epoch seconds: "digest_seconds".
     */
    public static String getPasswordWithTime(String pwd) {
        return pwd + "_" + (System.currentTimeMillis() / 1000);
    }

    private static Key publicKey(String key) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key)));
    }
}
