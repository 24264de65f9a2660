// Stand-in for the maker's crypto library (oms.mmc.crypto): RSA encryption (PKCS#1 v1.5 padding).
package oms.mmc.crypto;

import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.crypto.Cipher;

public class RsaCipher {
    public static byte[] encrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
