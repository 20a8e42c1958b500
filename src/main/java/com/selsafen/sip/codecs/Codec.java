/*
 * Converts between 16-bit linear PCM and G.711 bytes, one byte per sample, using mu-law or A-law
 * as chosen at construction. Encoding computes each byte directly, while decoding looks bytes up
 * in a 256-entry table that init builds on first use.
 */
package com.selsafen.sip.codecs;

/**
 * G.711 at 8000 Hz: PCMU (mu-law) or PCMA (A-law), 16-bit linear samples to one byte each and back.
 */
public class Codec {

	final boolean ulaw;
	short[] decodeTable = null;

	Codec(boolean ulaw) {
		this.ulaw = ulaw;
	}

	public void init() {
		if (decodeTable == null) {
			short[] table = new short[256];
			for (int i = 0; i < 256; i++)
				table[i] = (short) (ulaw ? ulaw2linear(i) : alaw2linear(i));
			decodeTable = table;
		}
	}

	public String userName() {
		return ulaw ? "PCMU" : "PCMA";
	}

	public int samp_rate() {
		return 8000;
	}

	public void encode(short[] lin, int samples, byte[] enc, int offset) {
		for (int i = 0; i < samples; i++)
			enc[offset + i] = (byte) (ulaw ? linear2ulaw(lin[i]) : linear2alaw(lin[i]));
	}

	/** To 16-bit little-endian PCM, two bytes a sample. */
	public void decode(byte[] enc, int offset, int samples, byte[] pcm) {
		// Builds the lookup table on the first decode if init has not been called yet.
		init();
		for (int i = 0; i < samples; i++) {
			short s = decodeTable[enc[offset + i] & 0xFF];
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
	}

	static int linear2ulaw(int pcm) {
		int sign = (pcm < 0) ? 0x80 : 0;
		if (sign != 0)
			pcm = -pcm;
		// Clipping at 32635 keeps the biased value at or below 32767 (32635 + 0x84), so bit 15 is
		// never set.
		if (pcm > 32635)
			pcm = 32635;
		pcm += 0x84;
		int exponent = 7;
		// For example, 1000 is biased to 1132 (0x46C); the first set bit found is 0x400, which
		// gives exponent 3, mantissa (1132 >> 6) & 0xF = 1 and the byte ~0x31 & 0xFF = 0xCE.
		for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1)
			exponent--;
		int mantissa = (pcm >> (exponent + 3)) & 0x0F;
		return ~(sign | (exponent << 4) | mantissa) & 0xFF;
	}

	static int ulaw2linear(int u) {
		u = ~u & 0xFF;
		int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
		return (u & 0x80) != 0 ? 0x84 - t : t - 0x84;
	}

	static int linear2alaw(int pcm) {
		int mask = 0xD5;
		// A-law uses 13 bits, so the low three bits are dropped. A negative value becomes -pcm -
		// 1, and mask 0x55 leaves its sign bit clear, whereas 0xD5 sets it for positives.
		pcm >>= 3;
		if (pcm < 0) {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		while (seg < 8 && pcm >= (0x20 << seg))
			seg++;
		if (seg >= 8)
			return 0x7F ^ mask;
		int aval = seg << 4;
		aval |= (seg < 2) ? (pcm >> 1) & 0x0F : (pcm >> seg) & 0x0F;
		return aval ^ mask;
	}

	static int alaw2linear(int a) {
		a ^= 0x55;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		if (seg == 0)
			t += 8;
		else
			t = (t + 0x108) << (seg - 1);
		return (a & 0x80) != 0 ? t : -t;
	}
}
