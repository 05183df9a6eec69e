/*
 * Builds an RSA public key from Base64 X.509 text and checks an RSA-PSS signature over a string
 * with SHA-256. getPublicKey produces the key that verify expects.
 */
package com.lorriria.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtil {


    /**
     * 根据Base64编码的PublicKey内容获得PublicKey对象
     * @param key Base64编码的 X.509 公钥
     * @return 对应的PublicKey对象
     */
    public static PublicKey getPublicKey(String key) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] keyBytes = Base64.decode(key.getBytes(), Base64.DEFAULT);
        PublicKey pk = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
        return pk;
    }

    //使用publickey验签
    public static boolean verify(String plantText, PublicKey publickey, String signature) throws Exception {
        byte[] keyBytes = publickey.getEncoded();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // The key is re-encoded and rebuilt through an RSA KeyFactory, so only keys with an X.509
        // encoding that parses as RSA are accepted.
        PublicKey pubkey = keyFactory.generatePublic(keySpec);
        Signature signChecker = Signature.getInstance("SHA256withRSA/PSS");
        signChecker.initVerify(pubkey);
        // Appending "" turns a null plantText into the text "null" instead of throwing. The bytes
        // use the platform default charset.
        String sourceStr = plantText+"";
        signChecker.update(sourceStr.getBytes());
        return signChecker.verify(Base64.decode(signature.getBytes(), Base64.DEFAULT));
    }
}
