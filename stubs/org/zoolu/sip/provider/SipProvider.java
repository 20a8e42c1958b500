/* Stands in for MjSip's org.zoolu.sip.provider.SipProvider: a JAIN-SIP stack (jain-sip-ri) on one UDP address and port.
 * Each received request goes to the listener added for its Call-ID, else to the one added for its method. */
package org.zoolu.sip.provider;

import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.HeaderFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

public class SipProvider implements SipListener {

	public static AddressFactory addressFactory;
	public static HeaderFactory headerFactory;
	public static javax.sip.message.MessageFactory messageFactory;

	static {
		try {
			addressFactory = SipFactory.getInstance().createAddressFactory();
			headerFactory = SipFactory.getInstance().createHeaderFactory();
			messageFactory = SipFactory.getInstance().createMessageFactory();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public javax.sip.SipProvider provider;
	public String address;
	public int port;
	/** client transactions not yet ended */
	public AtomicInteger pending = new AtomicInteger();
	SipStack stack;
	Hashtable<String, SipProviderListener> listeners = new Hashtable<String, SipProviderListener>();

	public SipProvider(String address, int port) {
		this.address = address;
		this.port = port;
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "sip" + port);
		properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
		try {
			stack = SipFactory.getInstance().createSipStack(properties);
			provider = stack.createSipProvider(stack.createListeningPoint(address, port, "udp"));
			provider.addSipListener(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getContactAddress(String user) {
		return user + "@" + address + ":" + port;
	}

	/** key: a request method, or the Call-ID of a call. */
	public void addSipProviderListener(String key, SipProviderListener listener) {
		listeners.put(key, listener);
	}

	/** Requests go to their request URI, responses back along Via (through the request's server transaction). */
	public void sendMessage(Message message) {
		try {
			if (message.message instanceof Request)
				provider.sendRequest((Request) message.message);
			else if (message.serverTransaction != null)
				message.serverTransaction.sendResponse((Response) message.message);
			else
				provider.sendResponse((Response) message.message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Closes, once the client transactions under way have ended (two seconds at most). */
	public void halt() {
		for (long end = System.currentTimeMillis() + 2000; pending.get() > 0 && System.currentTimeMillis() < end;)
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		stack.stop();
		SipFactory.getInstance().resetFactory();
	}

	@Override
	public void processRequest(RequestEvent event) {
		Request request = event.getRequest();
		Message message = new Message(request);
		try {
			if (!request.getMethod().equals(Request.ACK))
				message.serverTransaction = event.getServerTransaction() != null ? event.getServerTransaction()
						: provider.getNewServerTransaction(request);
		} catch (Exception e) {
			return; // a retransmission, answered by its transaction
		}
		SipProviderListener listener = listeners.get(message.getCallIdHeader().getCallId());
		if (listener == null)
			listener = listeners.get(request.getMethod());
		if (listener != null)
			listener.onReceivedMessage(this, message);
	}

	@Override
	public void processResponse(ResponseEvent event) {
		ClientTransaction transaction = event.getClientTransaction();
		if (transaction != null && transaction.getApplicationData() != null) {
			Message message = new Message(event.getResponse());
			message.dialog = event.getDialog();
			((TransactionClient) transaction.getApplicationData()).onResponse(message);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent event) {
		if (!event.isServerTransaction() && event.getClientTransaction().getApplicationData() != null)
			((TransactionClient) event.getClientTransaction().getApplicationData()).onTimeout();
	}

	@Override
	public void processIOException(IOExceptionEvent event) {
	}

	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent event) {
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent event) {
	}
}
