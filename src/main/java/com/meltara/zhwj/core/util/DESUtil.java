/*
 * Encrypts and decrypts with DES in CBC mode with PKCS5 padding, using a key taken from a string
 * and an IV built from a constant string. The String methods wrap code. encrypt turns text into
 * UTF-8 bytes and Base64-encodes the cipher output. decrypt reverses both steps, so it only
 * recovers strings that encrypt produced with the same key.
 */
package com.meltara.zhwj.core.util;

import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESUtil {
	
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
	public static final String CHARSET_NAME = "UTF-8";
	
	/**
	 * DES算法，加密或解密
	 * 
	 * @param opmode
	 *            Cipher 的加密或解密模式
	 * @param pKey
	 *            私钥，长度不能够小于8位
	 * @param pBytes
	 *            待处理的数据
	 * @return 处理后的字节数组
	 * @throws Exception
	 */
	private static byte[] code(int opmode,String pKey, byte[] pBytes)
			throws Exception {
		// DESKeySpec uses only the first 8 bytes of the UTF-8 key, so longer keys that share those
		// bytes act alike, and a key shorter than 8 bytes throws.
		DESKeySpec dks = new DESKeySpec(pKey.getBytes(CHARSET_NAME));
		// 实例化秘密密钥工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 生成密钥
		Key secretKey = keyFactory.generateSecret(dks);
		// 初始化向量参数
		AlgorithmParameterSpec paramSpec = new IvParameterSpec("wangding".getBytes(CHARSET_NAME)); 
		// 实例化Cipher对象，它用于完成实际的加密操作
		Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
		// 按 opmode 初始化Cipher对象
		cipher.init(opmode, secretKey, paramSpec);
		// PKCS5 padding always adds 1 to 8 bytes, so the output is the input rounded up to the
		// next multiple of 8, e.g. 5 bytes become 8 and 8 bytes become 16.
		return cipher.doFinal(pBytes);
	}
	
	public static String encrypt(String pKey, String pData) throws Exception{
		return encrypt(pKey, pData.getBytes(CHARSET_NAME));
	}
	
	public static String encrypt(String pKey, byte[] pBytes) throws Exception{
		byte[] bytes = code(Cipher.ENCRYPT_MODE, pKey, pBytes);
		// 加密结果以Base64编码返回
		return Base64.encode(bytes);
	}

	/**
	 * DES算法，解密
	 * @param pData
	 *            待解密数据
	 * @param pKey
	 *            解密私钥，长度不能够小于8位
	 * @return 解密后的字节数组
	 * @throws Exception
	 *             异常
	 */
	public static byte[] decrypt(String pKey, byte[] pData) throws Exception {
		return code(Cipher.DECRYPT_MODE, pKey, pData);
	}
	
	public static String decrypt(String pKey, String pData) throws Exception{
		// Base64 decoding must come first because encrypt returns Base64 text, not raw cipher
		// bytes.
		byte[] datas = decrypt(pKey,Base64.decode(pData));
		return new String(datas, CHARSET_NAME);
	}

	

}
