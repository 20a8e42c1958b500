/* Stands in for MjSip's org.zoolu.sdp.OfferAnswerModel: the answer keeps only the formats both sides offer. */
package org.zoolu.sdp;

import java.util.Iterator;
import java.util.Vector;

import javax.sdp.Attribute;
import javax.sdp.Media;
import javax.sdp.SdpException;

public class OfferAnswerModel {

	public static SessionDescriptor makeSessionDescriptorProduct(SessionDescriptor local, SessionDescriptor remote) {
		SessionDescriptor product = new SessionDescriptor(local.toString());
		try {
			for (Object descriptor : product.getMediaDescriptors()) {
				Media media = ((MediaDescriptor) descriptor).md.getMedia();
				MediaDescriptor offered = remote.getMediaDescriptor(media.getMediaType());
				Vector formats = media.getMediaFormats(true);
				formats.retainAll(offered == null ? new Vector() : offered.getMedia().getFormatList());
				media.setMediaFormats(formats);
				for (Iterator i = ((MediaDescriptor) descriptor).md.getAttributes(true).iterator(); i.hasNext();) {
					Attribute attribute = (Attribute) i.next();
					if (attribute.getName().equals("rtpmap") && !formats.contains(attribute.getValue().split(" ")[0]))
						i.remove();
				}
			}
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
		return product;
	}
}
