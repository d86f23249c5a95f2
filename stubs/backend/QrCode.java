/*
 * Stand-in for the app's own server (see Backend.java): the QR codes it hands out as Base64 PNG images
 * (receipt codes, 云闪付 application codes). A plain QR encoder: byte mode, error correction level M, versions 1-10,
 * mask pattern 0; black modules on white with a 4-module quiet zone.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

final class QrCode {
	/** level M: EC codewords per block and number of blocks, by version (index 0 unused) */
	private static final int[] ECC_PER_BLOCK = {0, 10, 16, 26, 18, 24, 16, 18, 22, 22, 26};
	private static final int[] BLOCKS = {0, 1, 1, 1, 2, 2, 4, 4, 4, 5, 5};
	private static final int SCALE = 6, QUIET = 4;

	private final int version, size;
	private final boolean[][] dark, function;

	private QrCode(int version) {
		this.version = version;
		size = version * 4 + 17;
		dark = new boolean[size][size];
		function = new boolean[size][size];
	}

	/** the QR code of text as a Base64 PNG */
	static String base64Png(String text) {
		QrCode qr = encode(text.getBytes(StandardCharsets.UTF_8));
		int px = (qr.size + QUIET * 2) * SCALE;
		BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_BYTE_GRAY);
		for (int y = 0; y < px; y++)
			for (int x = 0; x < px; x++) {
				int mx = x / SCALE - QUIET, my = y / SCALE - QUIET;
				boolean d = mx >= 0 && my >= 0 && mx < qr.size && my < qr.size && qr.dark[my][mx];
				img.setRGB(x, y, d ? 0xFF000000 : 0xFFFFFFFF);
			}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static QrCode encode(byte[] data) {
		for (int v = 1; v < ECC_PER_BLOCK.length; v++) {
			int capacity = dataCodewords(v) * 8;
			int needed = 4 + (v < 10 ? 8 : 16) + data.length * 8;
			if (needed <= capacity) {
				QrCode qr = new QrCode(v);
				qr.draw(data);
				return qr;
			}
		}
		throw new IllegalArgumentException("text too long for a QR code: " + data.length + " bytes");
	}

	private void draw(byte[] data) {
		// data codewords: mode 0100, count, bytes, terminator, pad
		int cap = dataCodewords(version) * 8;
		Bits bits = new Bits();
		bits.add(4, 4);
		bits.add(data.length, version < 10 ? 8 : 16);
		for (byte x : data) bits.add(x & 0xFF, 8);
		bits.add(0, Math.min(4, cap - bits.n));
		bits.add(0, (8 - bits.n % 8) % 8);
		for (int pad = 0xEC; bits.n < cap; pad ^= 0xEC ^ 0x11) bits.add(pad, 8);

		functionPatterns();
		byte[] all = interleave(bits.bytes(cap / 8));
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) right = 5;
			for (int vert = 0; vert < size; vert++)
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					boolean upward = ((right + 1) & 2) == 0;
					int y = upward ? size - 1 - vert : vert;
					if (!function[y][x] && i < all.length * 8) {
						dark[y][x] = ((all[i >>> 3] >>> (7 - (i & 7))) & 1) != 0;
						i++;
					}
				}
		}
		// mask 0: invert where (x + y) is even
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				if (!function[y][x] && (x + y) % 2 == 0) dark[y][x] = !dark[y][x];
		formatBits(0);
	}

	private void set(int x, int y, boolean d) {
		dark[y][x] = d;
		function[y][x] = true;
	}

	private void functionPatterns() {
		for (int i = 0; i < size; i++) {
			set(6, i, i % 2 == 0);
			set(i, 6, i % 2 == 0);
		}
		finder(3, 3);
		finder(size - 4, 3);
		finder(3, size - 4);
		int[] pos = alignmentPositions();
		int n = pos.length;
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++) {
				if (i == 0 && j == 0 || i == 0 && j == n - 1 || i == n - 1 && j == 0) continue;
				for (int dy = -2; dy <= 2; dy++)
					for (int dx = -2; dx <= 2; dx++)
						set(pos[i] + dx, pos[j] + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
			}
		formatBits(0); // reserves the format areas; drawn again after masking
		if (version >= 7) {
			int rem = version;
			for (int i = 0; i < 12; i++) rem = (rem << 1) ^ ((rem >>> 11) * 0x1F25);
			long v = (long) version << 12 | rem;
			for (int i = 0; i < 18; i++) {
				boolean bit = ((v >>> i) & 1) != 0;
				int a = size - 11 + i % 3, b = i / 3;
				set(a, b, bit);
				set(b, a, bit);
			}
		}
	}

	private void finder(int cx, int cy) {
		for (int dy = -4; dy <= 4; dy++)
			for (int dx = -4; dx <= 4; dx++) {
				int x = cx + dx, y = cy + dy, dist = Math.max(Math.abs(dx), Math.abs(dy));
				if (x >= 0 && x < size && y >= 0 && y < size) set(x, y, dist != 2 && dist != 4);
			}
	}

	private int[] alignmentPositions() {
		if (version == 1) return new int[0];
		int n = version / 7 + 2;
		int step = (version * 4 + n * 2 + 1) / (n * 2 - 2) * 2;
		int[] pos = new int[n];
		pos[0] = 6;
		for (int i = n - 1, p = size - 7; i >= 1; i--, p -= step) pos[i] = p;
		return pos;
	}

	/** level M (format bits 00) with the mask */
	private void formatBits(int mask) {
		int data = mask;
		int rem = data;
		for (int i = 0; i < 10; i++) rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) set(8, i, bit(bits, i));
		set(8, 7, bit(bits, 6));
		set(8, 8, bit(bits, 7));
		set(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) set(14 - i, 8, bit(bits, i));
		for (int i = 0; i < 8; i++) set(size - 1 - i, 8, bit(bits, i));
		for (int i = 8; i < 15; i++) set(8, size - 15 + i, bit(bits, i));
		set(8, size - 8, true);
	}

	private static boolean bit(int x, int i) {
		return ((x >>> i) & 1) != 0;
	}

	private static int rawModules(int v) {
		int result = (16 * v + 128) * v + 64;
		if (v >= 2) {
			int n = v / 7 + 2;
			result -= (25 * n - 10) * n - 55;
			if (v >= 7) result -= 36;
		}
		return result;
	}

	private static int dataCodewords(int v) {
		return rawModules(v) / 8 - ECC_PER_BLOCK[v] * BLOCKS[v];
	}

	/** splits data into blocks, appends each block's Reed-Solomon codewords and interleaves them */
	private byte[] interleave(byte[] data) {
		int blocks = BLOCKS[version], ecc = ECC_PER_BLOCK[version], raw = rawModules(version) / 8;
		int shortBlocks = blocks - raw % blocks, shortLen = raw / blocks;
		byte[] divisor = divisor(ecc);
		byte[][] b = new byte[blocks][];
		for (int i = 0, k = 0; i < blocks; i++) {
			int len = shortLen - ecc + (i < shortBlocks ? 0 : 1);
			byte[] block = new byte[shortLen + 1];
			System.arraycopy(data, k, block, 0, len);
			k += len;
			byte[] rem = remainder(data, k - len, len, divisor);
			System.arraycopy(rem, 0, block, shortLen + 1 - ecc, ecc);
			b[i] = block;
		}
		byte[] out = new byte[raw];
		int o = 0;
		for (int i = 0; i < shortLen + 1; i++)
			for (int j = 0; j < blocks; j++)
				if (i != shortLen - ecc || j >= shortBlocks) out[o++] = b[j][i];
		return out;
	}

	private static byte[] divisor(int degree) {
		byte[] result = new byte[degree];
		result[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				result[j] = (byte) multiply(result[j] & 0xFF, root);
				if (j + 1 < degree) result[j] ^= result[j + 1];
			}
			root = multiply(root, 0x02);
		}
		return result;
	}

	private static byte[] remainder(byte[] data, int from, int len, byte[] divisor) {
		byte[] result = new byte[divisor.length];
		for (int i = from; i < from + len; i++) {
			int factor = (data[i] ^ result[0]) & 0xFF;
			System.arraycopy(result, 1, result, 0, result.length - 1);
			result[result.length - 1] = 0;
			for (int j = 0; j < result.length; j++) result[j] ^= (byte) multiply(divisor[j] & 0xFF, factor);
		}
		return result;
	}

	private static int multiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	private static final class Bits {
		private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		private int cur, n;

		void add(int value, int len) {
			for (int i = len - 1; i >= 0; i--) {
				cur = cur << 1 | ((value >>> i) & 1);
				n++;
				if (n % 8 == 0) {
					buf.write(cur);
					cur = 0;
				}
			}
		}

		byte[] bytes(int count) {
			byte[] b = buf.toByteArray();
			return b.length == count ? b : java.util.Arrays.copyOf(b, count);
		}
	}
}
