/* Stands in for MjSip's org.zoolu.sdp.SessionDescriptor: an SDP session, parsed and written by javax.sdp (jain-sip-ri). */
package org.zoolu.sdp;

import java.util.Vector;

import javax.sdp.Connection;
import javax.sdp.MediaDescription;
import javax.sdp.Origin;
import javax.sdp.SdpException;
import javax.sdp.SdpFactory;
import javax.sdp.SessionDescription;
import javax.sdp.SessionName;
import javax.sdp.TimeDescription;

public class SessionDescriptor {

	SessionDescription sd;

	public SessionDescriptor(String sdp) {
		try {
			sd = SdpFactory.getInstance().createSessionDescription(sdp);
		} catch (SdpException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public SessionDescriptor(String owner, String address) {
		this("v=0\r\no=" + owner + " 0 0 IN IP4 " + address + "\r\ns=-\r\nc=IN IP4 " + address + "\r\nt=0 0\r\n");
	}

	public SessionDescriptor(Origin origin, SessionName sessionName, Connection connection, TimeDescription time) {
		this("v=0\r\n" + origin + sessionName + connection + time);
	}

	public Origin getOrigin() {
		return sd.getOrigin();
	}

	public SessionName getSessionName() {
		return sd.getSessionName();
	}

	public Connection getConnection() {
		return sd.getConnection();
	}

	public TimeDescription getTime() {
		try {
			return (TimeDescription) sd.getTimeDescriptions(true).get(0);
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
	}

	public Vector getMediaDescriptors() {
		Vector descriptors = new Vector();
		try {
			for (Object md : sd.getMediaDescriptions(true))
				descriptors.add(new MediaDescriptor((MediaDescription) md));
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
		return descriptors;
	}

	public MediaDescriptor getMediaDescriptor(String media) {
		for (Object md : getMediaDescriptors())
			if (((MediaDescriptor) md).getMedia().getMedia().equals(media))
				return (MediaDescriptor) md;
		return null;
	}

	public void addMediaDescriptors(Vector descriptors) {
		try {
			for (Object md : descriptors)
				sd.getMediaDescriptions(true).add(((MediaDescriptor) md).md);
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addMedia(MediaField media, Vector attributes) {
		MediaDescription md = SdpFactory.getInstance().createMediaDescription(media.media, media.port, media.num, media.transport,
				(String[]) media.formats.toArray(new String[0]));
		Vector fields = new Vector();
		for (Object attribute : attributes)
			fields.add(((AttributeField) attribute).attribute);
		try {
			md.setAttributes(fields);
			sd.getMediaDescriptions(true).add(md);
		} catch (SdpException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return sd.toString();
	}
}
