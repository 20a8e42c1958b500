/* Stands in for MjSip's org.zoolu.sdp.AttributeField: an SDP "a=" line, held as a javax.sdp.Attribute. */
package org.zoolu.sdp;

import javax.sdp.Attribute;
import javax.sdp.SdpFactory;

public class AttributeField {

	Attribute attribute;

	public AttributeField(String name, String value) {
		attribute = SdpFactory.getInstance().createAttribute(name, value);
	}
}
