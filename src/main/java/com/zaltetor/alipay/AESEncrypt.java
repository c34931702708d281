/*
 * Holds one static helper that reverses AES encryption and returns raw bytes, leaving any text
 * decoding to the caller.
 */
package com.zaltetor.alipay;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {

	/** Decrypts AES/ECB/PKCS5Padding content with the key's UTF-8 bytes (32 of them: AES-256). */
	public static byte[] Decrypt(byte[] content, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// A key whose UTF-8 form is not 16, 24 or 32 bytes fails here with InvalidKeyException.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		return cipher.doFinal(content);
	}

}
