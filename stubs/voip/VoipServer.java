/* Stand-in for the VoIP provider's server, which is not rebuilt: registrar with Digest authentication, opcode provisioning
 * by MESSAGE, SMS gateway, presence, and calls answered with an RTP echo. JDK only, on 127.0.0.1.
 *   java stubs/voip/VoipServer.java [port] [user:password:opcode:balance ...]
 * Commands on standard input, toward a registered user: call <user> | bye | notify <user> <from> presence|offline |
 * subscribe <user> <from> | message <user> <from> <text> */
package voip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoipServer extends Thread {

	static final String REALM = "voip";

	/** user -> password, opcode, balance */
	public final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	public final Map<String, InetSocketAddress> bindings = new ConcurrentHashMap<String, InetSocketAddress>();
	/** every message received, as text */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	/** "<payload type>@<sender port>" of the RTP that the echo sent back */
	public final Set<String> echoed = ConcurrentHashMap.newKeySet();

	final DatagramSocket socket;
	final Random random = new Random();
	final String nonce = Long.toHexString(random.nextLong());
	final Map<String, String> invites = new ConcurrentHashMap<String, String>();
	final Map<String, DatagramSocket> echoes = new ConcurrentHashMap<String, DatagramSocket>();
	String callId, callLocal, callRemote;
	InetSocketAddress callTarget;
	String ackCseq;
	int cseq = 1;

	public VoipServer(int port, String... accounts) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		for (String account : accounts) {
			String[] f = account.split(":");
			this.accounts.put(f[0], new String[] { f[1], f[2], f[3] });
		}
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		VoipServer server = new VoipServer(args.length > 0 ? Integer.parseInt(args[0]) : 5060,
				args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] { "1001:secret:4711:25.00", "1002:secret:4712:10.00" });
		server.start();
		System.out.println("VoIP server stand-in on 127.0.0.1:" + server.socket.getLocalPort() + ", accounts " + server.accounts.keySet());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] w = line.trim().split(" ", 4);
			try {
				if (w[0].equals("call"))
					server.call(w[1]);
				else if (w[0].equals("bye"))
					server.hangup();
				else if (w[0].equals("notify"))
					server.notify(w[1], w[2], w[3]);
				else if (w[0].equals("subscribe"))
					server.subscribe(w[1], w[2]);
				else if (w[0].equals("message"))
					server.message(w[1], w[2], w[3]);
			} catch (Exception e) {
				System.out.println("?? " + e + " (a command needs a registered user)");
			}
		}
		server.join();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[65535];
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				handle(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8), (InetSocketAddress) p.getSocketAddress());
			} catch (Exception e) {
				if (!socket.isClosed())
					e.printStackTrace();
			}
		}
	}

	public void close() {
		socket.close();
		for (DatagramSocket echo : echoes.values())
			echo.close();
	}

	void handle(String msg, InetSocketAddress src) throws Exception {
		received.add(msg);
		String first = msg.substring(0, msg.indexOf("\r\n"));
		System.out.println(">> " + first + (body(msg).isEmpty() ? "" : "  [" + body(msg).trim().replace("\r\n", " ") + "]"));
		if (first.startsWith("SIP/2.0")) {
			// Only a 200 to an INVITE gets an ACK here. An RFC 3261 client acknowledges 3xx-6xx
			// answers to its INVITE as well, which this stub never does.
			if (first.startsWith("SIP/2.0 200") && header(msg, "CSeq").endsWith("INVITE")) {
				callRemote = header(msg, "To");
				ackCseq = header(msg, "CSeq").split(" ")[0];
				request("ACK", callTarget, callLocal, callRemote, callId, "", "");
			}
			return;
		}
		String method = first.split(" ")[0];
		String user = user(header(msg, "To"));
		String[] account = accounts.get(user);
		if (method.equals("REGISTER")) {
			String opcode = header(msg, "opcode"), auth = header(msg, "Authorization");
			if (account == null)
				respond(msg, src, 404, "Not Found", "", "");
			else if (opcode != null && !opcode.equals(account[1]))
				respond(msg, src, 520, "Contact Admin", "", "");
			else if (auth == null)
				respond(msg, src, 401, "Unauthorized", "WWW-Authenticate: " + challenge(), "");
			else if (!authorized(auth, method, user, account[0]))
				respond(msg, src, 403, "Forbidden", "", "");
			else {
				// Expires 0 drops the binding. Any other value keeps it until the next REGISTER,
				// whereas an RFC 3261 registrar drops a binding once its Expires runs out.
				if (header(msg, "Expires").equals("0"))
					bindings.remove(user);
				else
					bindings.put(user, address(header(msg, "Contact")));
				respond(msg, src, 200, "OK", "Contact: " + header(msg, "Contact") + "\r\nExpires: " + header(msg, "Expires") + "\r\n", "");
			}
		} else if (method.equals("MESSAGE") && body(msg).trim().equals("opcode")) {
			if (account == null)
				respond(msg, src, 404, "Not Found", "", "");
			else
				respond(msg, src, 200, "OK", "out: " + account[1] + "\r\nbal: " + account[2] + "\r\nsi: 1\r\nhd: 0\r\nft: 0\r\n", "");
		} else if (method.equals("SUBSCRIBE")) {
			respond(msg, src, 200, "OK", "Expires: 3600\r\n", "");
			request("NOTIFY", src, header(msg, "To") + ";tag=" + tag(), header(msg, "From"), newCallId(),
					"Event: " + (bindings.containsKey(user) ? "presence" : "offline") + "\r\nSubscription-State: active\r\n", "");
		} else if (method.equals("INVITE"))
			invite(msg, src);
		else if (method.equals("CANCEL")) {
			respond(msg, src, 200, "OK", "", "");
			if (invites.containsKey(header(msg, "Call-ID")))
				respond(invites.remove(header(msg, "Call-ID")), src, 487, "Request Terminated", "", "");
		} else if (!method.equals("ACK")) { // BYE, NOTIFY, INFO, other MESSAGE
			if (method.equals("BYE") && echoes.containsKey(header(msg, "Call-ID")))
				echoes.remove(header(msg, "Call-ID")).close();
			respond(msg, src, 200, "OK", "", "");
		}
	}

	void invite(String msg, InetSocketAddress src) throws Exception {
		String caller = user(header(msg, "From")), auth = header(msg, "Proxy-Authorization"), opcode = header(msg, "opcode");
		String[] account = accounts.get(caller);
		if (auth == null) {
			respond(msg, src, 407, "Proxy Authentication Required", "Proxy-Authenticate: " + challenge(), "");
			return;
		}
		if (account == null || !authorized(auth, "INVITE", caller, account[0])) {
			respond(msg, src, 403, "Forbidden", "", "");
			return;
		}
		if (opcode != null && !opcode.equals(account[1])) {
			respond(msg, src, 403, "Contact Admin", "", "");
			return;
		}
		String codec = codec(body(msg));
		if (codec == null) {
			respond(msg, src, 488, "Not Acceptable Here", "", "");
			return;
		}
		invites.put(header(msg, "Call-ID"), msg);
		// Trying, Ringing and OK go out together and each only once. An RFC 3261 server resends
		// the 200 until the ACK arrives; this stub does not.
		respond(msg, src, 100, "Trying", "", "");
		respond(msg, src, 180, "Ringing", "", "");
		callId = header(msg, "Call-ID");
		callLocal = header(msg, "To") + ";tag=" + tag(callId);
		callRemote = header(msg, "From");
		callTarget = address(header(msg, "Contact"));
		respond(msg, src, 200, "OK", "Contact: <sip:" + user(callLocal) + "@127.0.0.1:" + socket.getLocalPort() + ">\r\nContent-Type: application/sdp\r\n",
				sdp(echo(callId), codec));
	}

	public void call(String user) throws Exception {
		callId = newCallId();
		callLocal = "<sip:server@127.0.0.1>;tag=" + tag();
		callTarget = bindings.get(user);
		request("INVITE", callTarget, callLocal, "<sip:" + user + "@127.0.0.1>", callId, "Content-Type: application/sdp\r\n", sdp(echo(callId), "0 8"));
	}

	public void hangup() throws Exception {
		request("BYE", callTarget, callLocal, callRemote, callId, "", "");
	}

	public void notify(String user, String from, String event) throws Exception {
		request(user, from, "NOTIFY", "Event: " + event + "\r\nSubscription-State: active\r\n", "");
	}

	public void subscribe(String user, String from) throws Exception {
		request(user, from, "SUBSCRIBE", "Event: presence\r\n", "");
	}

	public void message(String user, String from, String text) throws Exception {
		request(user, from, "MESSAGE", "Content-Type: text/plain\r\n", text);
	}

	/** A request outside any dialog from user "from" to a registered user. */
	void request(String user, String from, String method, String extra, String body) throws IOException {
		request(method, bindings.get(user), "<sip:" + from + "@127.0.0.1>;tag=" + tag(), "<sip:" + user + "@127.0.0.1>", newCallId(), extra, body);
	}

	void request(String method, InetSocketAddress target, String from, String to, String callId, String extra, String body) throws IOException {
		send(method + " sip:" + user(to) + "@" + target.getHostString() + ":" + target.getPort() + " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:"
				+ socket.getLocalPort() + ";branch=z9hG4bK" + tag() + "\r\nFrom: " + from + "\r\nTo: " + to + "\r\nCall-ID: " + callId + "\r\nCSeq: "
				+ (method.equals("ACK") ? ackCseq : String.valueOf(cseq++)) + " " + method + "\r\nMax-Forwards: 70\r\nContact: <sip:"
				+ user(from) + "@127.0.0.1:" + socket.getLocalPort() + ">\r\n" + extra, body, target);
	}

	void respond(String req, InetSocketAddress src, int code, String reason, String extra, String body) throws IOException {
		StringBuilder head = new StringBuilder("SIP/2.0 " + code + " " + reason + "\r\n");
		for (String line : req.substring(0, req.indexOf("\r\n\r\n")).split("\r\n"))
			if (line.toLowerCase().startsWith("via:"))
				head.append(line).append("\r\n");
		String to = header(req, "To");
		head.append("From: " + header(req, "From") + "\r\nTo: " + to + (to.contains("tag=") || code == 100 ? "" : ";tag=" + tag(header(req, "Call-ID")))
				+ "\r\nCall-ID: " + header(req, "Call-ID") + "\r\nCSeq: " + header(req, "CSeq") + "\r\n" + extra);
		send(head.toString(), body, src);
	}

	void send(String head, String body, InetSocketAddress to) throws IOException {
		byte[] data = (head + "Content-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8);
		System.out.println("<< " + head.substring(0, head.indexOf("\r\n")));
		socket.send(new DatagramPacket(data, data.length, to));
	}

	int echo(String callId) throws IOException {
		final DatagramSocket echo = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		echoes.put(callId, echo);
		new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[2048];
				while (!echo.isClosed()) {
					try {
						DatagramPacket p = new DatagramPacket(buffer, buffer.length);
						echo.receive(p);
						echoed.add((buffer[1] & 0x7f) + "@" + p.getPort());
						echo.send(p);
					} catch (IOException e) {
					}
				}
			}
		}.start();
		return echo.getLocalPort();
	}

	static String sdp(int port, String formats) {
		return "v=0\r\no=server 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio " + port + " RTP/AVP " + formats + "\r\n";
	}

	/** The first offered format that is PCMU (0) or PCMA (8). */
	static String codec(String sdp) {
		Matcher m = Pattern.compile("m=audio \\d+(?:/\\d+)? RTP/AVP ([\\d ]+)").matcher(sdp);
		if (m.find())
			for (String format : m.group(1).trim().split(" "))
				if (format.equals("0") || format.equals("8"))
					return format;
		return null;
	}

	String challenge() {
		return "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5\r\n";
	}

	boolean authorized(String auth, String method, String user, String password) throws Exception {
		return md5(md5(user + ":" + REALM + ":" + password) + ":" + nonce + ":" + md5(method + ":" + param(auth, "uri"))).equals(param(auth, "response"));
	}

	static String md5(String text) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	static String header(String msg, String name) {
		for (String line : msg.split("\r\n")) {
			if (line.isEmpty())
				break;
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name))
				return line.substring(colon + 1).trim();
		}
		return null;
	}

	static String body(String msg) {
		return msg.substring(msg.indexOf("\r\n\r\n") + 4);
	}

	static String param(String header, String name) {
		Matcher m = Pattern.compile("[ ,]" + name + "=\"?([^\",]+)").matcher(header);
		return m.find() ? m.group(1) : null;
	}

	static String user(String address) {
		Matcher m = Pattern.compile("sip:([^@>;]+)@").matcher(address);
		return m.find() ? m.group(1) : null;
	}

	static InetSocketAddress address(String contact) {
		Matcher m = Pattern.compile("@([^:>;]+):(\\d+)").matcher(contact);
		m.find();
		return new InetSocketAddress(m.group(1), Integer.parseInt(m.group(2)));
	}

	String tag() {
		return Long.toHexString(random.nextLong());
	}

	static String tag(String callId) {
		return Integer.toHexString(callId.hashCode() ^ 0x5a5a);
	}

	String newCallId() {
		return tag() + "@127.0.0.1";
	}
}
