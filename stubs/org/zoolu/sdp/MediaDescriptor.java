/* Stands in for MjSip's org.zoolu.sdp.MediaDescriptor: one media section, over javax.sdp. */
package org.zoolu.sdp;

import javax.sdp.Media;
import javax.sdp.MediaDescription;
import javax.sdp.SdpException;

public class MediaDescriptor {

	MediaDescription md;

	MediaDescriptor(MediaDescription md) {
		this.md = md;
	}

	public MediaField getMedia() {
		try {
			Media m = md.getMedia();
			return new MediaField(m.getMediaType(), m.getMediaPort(), m.getPortCount(), m.getProtocol(), m.getMediaFormats(true));
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
	}
}
