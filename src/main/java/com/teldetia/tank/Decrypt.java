package com.teldetia.tank;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the game file's decryption: it decodes nothing and writes out as a byte-for-byte
 * copy of in. Throws an IOException when in can't be read.
 */
public class Decrypt {

	public static void decryptFile(String in, String out) throws IOException {
		try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
			byte[] data = new byte[2048];
			int n;
			while ((n = is.read(data)) != -1) {
				os.write(data, 0, n);
			}
		}
	}
}
