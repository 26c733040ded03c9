// Stand-in for the iapppay SDK's RSAHelper: a small working replacement that checks a SHA1withRSA signature with the JDK.
package com.iapppay.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class RSAHelper {

	public static boolean verify(String content, String base64PublicKey, String sign) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64PublicKey)));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initVerify(key);
		signature.update(content.getBytes("UTF-8"));
		return signature.verify(Base64.getDecoder().decode(sign));
	}
}
