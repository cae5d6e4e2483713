/*
 * Builds a signed request URL of the form url/action?timestamp=..&nonce=..&sign=.., where sign is
 * the lowercase hex SHA-256 of "timestamp|nonce|apiSecret". getUrl takes the current time in
 * seconds and a fresh 8-character nonce, then passes both with the secret to getSign. A receiver
 * that knows the secret can recompute the hash from the two query values, and the secret itself is
 * never put in the URL.
 */
package com.tencent.southpole.fanji.net;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class NetUtil {


    public static String getUrl(String url, String action, String apiSecret) {
        // Whole seconds, not milliseconds: 5999 ms becomes 5.
        long timestamp = System.currentTimeMillis() / 1000L;
        String nonce = getNonce();
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("/");
        sb.append(action);
        sb.append("?timestamp=");
        sb.append(timestamp);
        sb.append("&nonce=");
        sb.append(nonce);
        sb.append("&sign=");
        sb.append(getSign(timestamp, nonce, apiSecret));
        return sb.toString();


    }

    /**
     * Each character is drawn on its own from the 36 lowercase letters and digits, so 8 characters
     * give 36^8 possible nonces.
     */
    private static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            buffer.append(base.charAt(number));
        }
        return buffer.toString();
    }

    private static String getNonce() {
        return getRandomString(8);
    }

    private static String sha256(String signData) {
        MessageDigest messageDigest;
        byte[] bytesData;
        bytesData = signData.getBytes();
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytesData);
            byte[] bytes = messageDigest.digest();
            return bytes2Hex(bytes);

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Each byte is masked to 0..255 and padded to two digits, so 0x0A gives "0a" rather than "a"
     * and a 32-byte digest gives 64 characters.
     */
    private static String bytes2Hex(byte[] bytes) {
        String hashkey = "";
        for (int i = 0; i < bytes.length; i++) {
            int number = (bytes[i] & 0xFF);
            String str = Integer.toHexString(number);
            if (str.length() == 1) {
                hashkey += "0";
            }
            hashkey += str;
        }
        return hashkey;
    }

    private static String getSign(long timestamp, String nonce, String apiSecret) {

        String timestampStr = String.valueOf(timestamp);
        // Fields are joined in a fixed order with "|", so timestamp 12, nonce "ab12cd34" and
        // secret "s" hash the string "12|ab12cd34|s".
        StringBuffer buffer = new StringBuffer().append(timestampStr).append("|").
                append(nonce).append("|").append(apiSecret);
        return sha256(buffer.toString());


    }
}
