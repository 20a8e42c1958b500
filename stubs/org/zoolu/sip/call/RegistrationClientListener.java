/* Stands in for MjSip's org.zoolu.sip.call.RegistrationClientListener. */
package org.zoolu.sip.call;

import org.zoolu.sip.address.NameAddress;

public interface RegistrationClientListener {

	void onRegistrationSuccess(RegistrationClient source, NameAddress to, NameAddress contact, String result);

	void onRegistrationFailure(RegistrationClient source, NameAddress to, NameAddress contact, String result);
}
