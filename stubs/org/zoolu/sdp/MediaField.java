/* Stands in for MjSip's org.zoolu.sdp.MediaField: the fields of an SDP "m=" line. */
package org.zoolu.sdp;

import java.util.Vector;

public class MediaField {

	String media;
	int port;
	int num;
	String transport;
	Vector formats;

	public MediaField(String media, int port, int num, String transport, Vector formats) {
		this.media = media;
		this.port = port;
		this.num = num;
		this.transport = transport;
		this.formats = formats;
	}

	public String getMedia() {
		return media;
	}

	public int getPort() {
		return port;
	}

	public Vector getFormatList() {
		return formats;
	}
}
