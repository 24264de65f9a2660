/*
 * Decrypts a Base64 string with Triple DES in ECB mode with PKCS5 padding. The key is the UTF-8
 * bytes of the given string, and the plain bytes come back as a string decoded with the platform
 * default charset.
 */
package oms.mmc.xiuxingzhe.util;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import oms.mmc.codec.Base64Coder;

public class TripleDesUtils {

    public static String decryptDesede(String base64EncodedString, String key) throws IOException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // 1. decode base 64
        byte[] base64Bytes = Base64Coder.decode(base64EncodedString);

        // 2. decode des
        DESedeKeySpec desEdeKeySpec = new DESedeKeySpec(key.getBytes("UTF-8"));
        // DESedeKeySpec uses the first 24 key bytes and throws InvalidKeyException when fewer are
        // given.
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DESede");
        SecretKey key2 = secretKeyFactory.generateSecret(desEdeKeySpec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key2);
        // A wrong key or damaged data usually makes doFinal throw BadPaddingException; input whose
        // length is not a multiple of 8 gives IllegalBlockSizeException.
        byte[] desDecryptedBytes = cipher.doFinal(base64Bytes);
        return new String(desDecryptedBytes);
    }

}
