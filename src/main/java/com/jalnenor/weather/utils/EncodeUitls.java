/*
 * Encrypts strings with DES in CBC mode with PKCS5 padding under a built-in key and IV and returns
 * Base64 text; decryption reverses those steps. It also computes lowercase hex MD5 digests. The
 * public encrypt and decrypt methods forward to private overloads that rebuild the cipher and key
 * on every call, and both overloads return null when any step inside their try fails. The two MD5
 * methods produce identical output.
 */
package com.jalnenor.weather.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncodeUitls {
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String ALGORITHM      = "DES";
    private static final String KEY            = "PLACEHOLDER_KEY";
    private static final String IVPARAMETERSPEC      = "01020304";

    public  static String desEncryptToBase64String(String data){
        // String.getBytes uses the platform default charset, and decode's new String must use the
        // same charset for text to round-trip.
        return EncodeUitls.encode(KEY,data.getBytes());
    }

    /**
     * 对数据进行DES加密，再进行base64编码，返回字符串
     *
     * @param skey 密钥
     * @param data 待加密的数据
     * @return 加密后的数据
     */
    private static String encode(String skey, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV comes from the bytes of IVPARAMETERSPEC and must be exactly 8 bytes, the DES
            // block size, or init throws and null is returned.
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            byte[] rawKey = skey.getBytes();
            // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer.
            DESKeySpec dks = new DESKeySpec(rawKey);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = factory.generateSecret(dks);
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] b = cipher.doFinal(data);
            // NO_WRAP keeps the Base64 text on one line without newlines.
            return Base64.encodeToString(b, Base64.NO_WRAP);
        } catch (Exception e) {

            return null;
        }
    }

    public  static String decode(String data){
        // Base64.decode runs outside the try, so malformed Base64 throws IllegalArgumentException
        // to the caller instead of returning null.
        return EncodeUitls.decode(KEY,Base64.decode(data,Base64.DEFAULT));
    }

    /**
     * base64解码，再对数据进行DES解密，返回解密后数据
     * @param skey
     *            密钥
     * @param data
     *            待解密的数据
     * @return 解密后的数据
     */
    private static String decode(String skey, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
            byte[] rawKey = skey.getBytes();
            DESKeySpec dks = new DESKeySpec(rawKey);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
            SecretKey key = factory.generateSecret(dks);
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // doFinal checks and strips the PKCS5 padding, so a wrong key or corrupted input
            // usually fails here and yields null.
            byte[] b = cipher.doFinal(data);
            return new String(b);
        } catch (Exception e) {
            return null;
        }
    }



    public static  String getMD5String(String string){
        if(TextUtils.isEmpty(string)){
            return "";
        }
        MessageDigest md5=null;
        String str = "";
        try {

            md5 = java.security.MessageDigest  //获得MD5摘要算法的 MessageDigest 对象
                    .getInstance("MD5");

            byte[] a = md5.digest(string.getBytes());

            for (byte b : a) {
                // Masking with 0xFF treats the byte as unsigned, so -1 becomes "ff". A one-digit
                // value gets a leading zero, so "a" becomes "0a", giving a 32-character result.
                String c = Integer.toHexString(0xFF & b);
                if (c.length() == 1) {
                    str += "0" + c;
                } else {
                    str += c;
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, the exception is thrown before the loop, so an empty string is
        // returned.
        return str;
    }

    public static String EncodeMd5(String src) {
        // Null and empty input both return "" without hashing, as in getMD5String.
        if(TextUtils.isEmpty(src)){
            return "";
        }
        MessageDigest md5=null;
        String str = "";
        try {

            md5 = java.security.MessageDigest  //获得MD5摘要算法的 MessageDigest 对象
                    .getInstance("MD5");

            byte[] a = md5.digest(src.getBytes());

            for (byte b : a) {
                String c = Integer.toHexString(0xFF & b);
                if (c.length() == 1) {
                    str += "0" + c;
                } else {
                    str += c;
                }
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return str;
    }
}
