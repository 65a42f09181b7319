package com.eg;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts the passwords and values that the agent keeps in its configuration files
 * and sends to the manager. Two forms are written: the default one ("{EG}" followed by hex) and
 * the AES one ("{AES}" followed by the hex of IV and cipher text). Mode 1 (set from the
 * EncryptUsingAES agent setting) makes encrypt(String) write the AES form. decrypt reads both
 * forms and returns any other text unchanged, so plain values pass through.
 */
public class EgCrypt
{
	/**
	 * Static: one mode for every caller in the JVM.
	 */
	private static int cryptMode = 0;

	private static final String oldPrefix = "{EG}";
	private static final String aesPrefix = "{AES}";
	private static final String keyText = "agent configuration key";
	private static final String hexDigits = "0123456789abcdef";
	private static SecureRandom random = new SecureRandom();

	/**
	 * 1 selects AES for encrypt(String), any other value the default form.
	 */
	public static void setCryptMode(int mode)
	{
		cryptMode = mode;
	}

	public static String encrypt(String str)
	{
		// Only exactly 1 selects AES.
		return encrypt(str, cryptMode == 1);
	}

	/**
	 * useAES true writes the AES form, false the default form.
	 */
	public static String encrypt(String str, boolean useAES)
	{
		if (str == null)
			return null;
		if (!useAES)
			return oldencrypt(str);
		try
		{
			// A new random IV each call means the same text encrypts differently every time.
			// decrypt takes the IV from the first 16 bytes.
			byte[] iv = new byte[16];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(str.getBytes("UTF-8"));
			byte[] all = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(data, 0, all, iv.length, data.length);
			// "abc" gives one padded 16-byte block; with the IV that is 32 bytes, 64 hex digits
			// after "{AES}".
			return aesPrefix + toHex(all);
		}
		catch (Exception e)
		{
			// When AES cannot be used, the default form is written, and decrypt reads that too.
			return oldencrypt(str);
		}
	}

	/**
	 * Reads either encrypted form; any other text, or a value that does not decode, comes back
	 * unchanged.
	 */
	public static String decrypt(String str)
	{
		if (str == null)
			return null;
		if (str.startsWith(oldPrefix))
			return olddecrypt(str);
		if (!str.startsWith(aesPrefix))
			return str;
		try
		{
			byte[] all = fromHex(str.substring(aesPrefix.length()));
			// 16 bytes or fewer cannot hold an IV plus a cipher block.
			if (all == null || all.length <= 16)
				return str;
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
		}
		catch (Exception e)
		{
			// A wrong key or bad padding also ends here, so the caller cannot tell a failure from
			// plain text.
			return str;
		}
	}

	/**
	 * The default form: the UTF-8 bytes, each combined with the key text, written as hex.
	 */
	public static String oldencrypt(String str)
	{
		if (str == null)
			return null;
		try
		{
			return oldPrefix + toHex(mix(str.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			return str;
		}
	}

	/**
	 * Text that is not in the default form comes back unchanged.
	 */
	public static String olddecrypt(String str)
	{
		if (str == null || !str.startsWith(oldPrefix))
			return str;
		try
		{
			byte[] data = fromHex(str.substring(oldPrefix.length()));
			if (data == null)
				return str;
			return new String(mix(data), "UTF-8");
		}
		catch (Exception e)
		{
			return str;
		}
	}

	private static byte[] mix(byte[] data) throws Exception
	{
		byte[] key = keyText.getBytes("UTF-8");
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			out[i] = (byte) (data[i] ^ key[i % key.length]);
		return out;
	}

	private static SecretKeySpec getKey() throws Exception
	{
		// AES-128 key: the first 16 of the 32 digest bytes. Changing keyText leaves every stored
		// value unreadable, and those values come back unchanged.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes("UTF-8"));
		return new SecretKeySpec(digest, 0, 16, "AES");
	}

	private static String toHex(byte[] data)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			// The & 0xf drops the sign extension of negative bytes: (byte) 0xAB gives "ab".
			buf.append(hexDigits.charAt((data[i] >> 4) & 0xf));
			buf.append(hexDigits.charAt(data[i] & 0xf));
		}
		return buf.toString();
	}

	private static byte[] fromHex(String str)
	{
		// Odd lengths are rejected; Character.digit takes upper- and lower-case hex.
		if (str.length() % 2 != 0)
			return null;
		byte[] out = new byte[str.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int hi = Character.digit(str.charAt(2 * i), 16);
			int lo = Character.digit(str.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				return null;
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
