package com.selsafen.sip.codecs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.zoolu.sdp.SessionDescriptor;

public class CodecsTest {

	/**
	 * Encodes one 16-bit sample and reads the byte as 0 to 255 so it compares with the tables.
	 */
	static int encode(Codec codec, int linear) {
		byte[] enc = new byte[1];
		codec.encode(new short[] { (short) linear }, 1, enc, 0);
		return enc[0] & 0xFF;
	}

	static int decode(Codec codec, int code) {
		byte[] pcm = new byte[2];
		codec.decode(new byte[] { (byte) code }, 0, 1, pcm);
		// The decoded sample is little-endian: the low byte comes first, and the shift keeps the
		// high byte's sign.
		return (short) ((pcm[0] & 0xFF) | (pcm[1] << 8));
	}

	@Test
	public void muLawMatchesTheReferenceValues() {
		// Payload types 0 and 8 are PCMU and PCMA.
		Codec pcmu = Codecs.get(0);
		// Each pair is a sample and its expected byte; the decode table below is a byte and its
		// expected sample.
		int[][] encoded = { { 0, 0xFF }, { -1, 0x7F }, { 123, 0xF0 }, { 124, 0xEF }, { 32767, 0x80 }, { -32768, 0x00 } };
		for (int[] e : encoded)
			assertEquals(e[1], encode(pcmu, e[0]));
		int[][] decoded = { { 0xFF, 0 }, { 0xF0, 120 }, { 0xEF, 132 }, { 0x80, 32124 }, { 0x00, -32124 } };
		for (int[] d : decoded)
			assertEquals(d[1], decode(pcmu, d[0]));
	}

	@Test
	public void aLawMatchesTheReferenceValues() {
		Codec pcma = Codecs.get(8);
		int[][] encoded = { { 0, 0xD5 }, { -1, 0x55 }, { 255, 0xDA }, { 256, 0xC5 }, { 32767, 0xAA }, { -32768, 0x2A } };
		for (int[] e : encoded)
			assertEquals(e[1], encode(pcma, e[0]));
		int[][] decoded = { { 0xD5, 8 }, { 0x55, -8 }, { 0xDA, 248 }, { 0xC5, 264 }, { 0xAA, 32256 }, { 0x2A, -32256 } };
		for (int[] d : decoded)
			assertEquals(d[1], decode(pcma, d[0]));
	}

	static SessionDescriptor offer(String media) {
		return new SessionDescriptor("v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n" + media + "\r\n");
	}

	@Test
	public void theFirstSupportedAudioFormatIsChosen() {
		// Offer order decides: 18 is unsupported, so 8 wins although 0 is offered too.
		assertEquals(8, Codecs.getCodec(offer("m=audio 4000 RTP/AVP 18 8 0")).number);
		assertEquals("PCMA", Codecs.getCodec(offer("m=audio 4000 RTP/AVP 18 8 0")).codec.userName());
		// With no supported format, or no audio line, there is no codec.
		assertNull(Codecs.getCodec(offer("m=audio 4000 RTP/AVP 18 3")));
		assertNull(Codecs.getCodec(offer("m=video 4000 RTP/AVP 0")));
	}
}
