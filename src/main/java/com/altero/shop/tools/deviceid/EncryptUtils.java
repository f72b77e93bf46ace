/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text through BASE64. The bytes of the key string serve as both key and IV, so a value
 * from encryptDES can be read back only with the same key string.
 */
package com.altero.shop.tools.deviceid;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
	public static String encryptDES(String encryptString, String encryptKey)
			throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		DESKeySpec dks = new DESKeySpec(encryptKey.getBytes("UTF-8"));
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(dks),
				new IvParameterSpec(encryptKey.getBytes()));
		byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
		return new String(BASE64.encode(encryptedData));
	}


	public static String decryptDES(String decryptString, String decryptKey)
			throws Exception {
		IvParameterSpec iv = new IvParameterSpec(decryptKey.getBytes());
		SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		// The Base64 text is turned back into raw ciphertext before doFinal strips the padding.
		byte[] decryptedData = cipher.doFinal(BASE64.decode(decryptString
				.toCharArray()));

		return new String(decryptedData);
	}

}
