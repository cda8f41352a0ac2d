/*
 * Fetches ciphers by name from CryptoService and round-trips a fixed message through each one. It
 * also checks that an unknown name raises MareException.
 */
package es.calteto.mare.common.mii.services.cryptoservice;

import static org.junit.Assert.*;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.MareTopic;

import java.util.Arrays;

import org.junit.Test;

import cryptix.provider.key.RawSecretKey;
import xjava.security.Cipher;

/** CryptoService serves Cryptix ciphers; a name no provider serves raises MareException. */
public class CryptoServiceTest {

	@Test
	public void cryptixCiphersRoundTrip() throws Exception {
		CryptoService crypto = (CryptoService) MareMii.getService(new MareTopic("CryptoService"));
		// 16 ASCII bytes, exactly two 8-byte blocks for each of these ciphers.
		byte[] plain = "MARE-16-byte-msg".getBytes("US-ASCII");
		for (String name : new String[] { "IDEA", "CAST5", "DES" }) {
			Cipher cipher = crypto.getCipherInstance(name);
			assertNotNull(name, cipher);
			byte[] raw = "0123456789abcdef".getBytes("US-ASCII");
			// IDEA and CAST5 take the full 16-byte key; DES takes only its first 8 bytes.
			RawSecretKey key = new RawSecretKey(name, name.equals("DES") ? Arrays.copyOf(raw, 8) : raw);
			cipher.initEncrypt(key);
			byte[] secret = cipher.crypt(plain);
			// Encryption must change the bytes, and decrypting with the same key must give them
			// back.
			assertFalse(name, Arrays.equals(plain, secret));
			cipher.initDecrypt(key);
			assertArrayEquals(name, plain, cipher.crypt(secret));
		}
		try {
			crypto.getCipherInstance("NoSuchCipher");
			fail("unknown cipher given as null");
		} catch (MareException expected) {
		}
	}
}
