/*
 * RSA helpers that sign text and check signatures over its UTF-8 bytes, with keys and signatures
 * carried as Base64 strings. Each call builds its own Signature, so the two methods share no state
 * and can be called in any order. Both turn checked crypto failures into unchecked ones.
 */
package com.zaltetor.alipay;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SignUtils {

	private static final String ALGORITHM = "RSA";

	/**
	 * Shared by sign and doCheck, because a signature only verifies when both sides use this same
	 * digest with the matching key pair.
	 */
	private static final String SIGN_ALGORITHM = "SHA1withRSA";

	/** Signs content with a Base64 PKCS#8 RSA private key; the signature comes back in Base64. */
	public static String sign(String content, String privateKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(KeyFactory.getInstance(ALGORITHM).generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// NO_WRAP returns the signature as one unbroken Base64 line with no newline
			// characters.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Bad key bytes or an unsupported algorithm reach callers as IllegalArgumentException
			// rather than as a checked exception.
			throw new IllegalArgumentException(e);
		}
	}

	/** Whether sign is content's Base64 signature under a Base64 X.509 RSA public key. */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(KeyFactory.getInstance(ALGORITHM).generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			// A well-formed signature that does not match the content gives false here rather than
			// an exception.
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
