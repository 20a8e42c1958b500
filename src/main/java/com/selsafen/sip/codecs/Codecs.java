package com.selsafen.sip.codecs;

import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.SessionDescriptor;

public class Codecs {

	public static class Map {
		public int number;
		public Codec codec;

		Map(int number, Codec codec) {
			this.number = number;
			this.codec = codec;
		}
	}

	static final Codec PCMU = new Codec(true), PCMA = new Codec(false);

	/** RTP payload types offered, in order of preference. */
	public static int[] getCodecs() {
		return new int[] { 0, 8 };
	}

	public static Codec get(int number) {
		return number == 0 ? PCMU : number == 8 ? PCMA : null;
	}

	/** The first audio format of the SDP that is supported, or null. */
	public static Map getCodec(SessionDescriptor sdp) {
		MediaDescriptor audio = sdp.getMediaDescriptor("audio");
		if (audio != null)
			for (Object format : audio.getMedia().getFormatList()) {
				int number = Integer.parseInt(format.toString());
				if (get(number) != null)
					return new Map(number, get(number));
			}
		return null;
	}
}
