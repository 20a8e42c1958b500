package com.selsafen.utils;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Random;

public class Helper {

	static Random random = new Random();

	/** A free even UDP port for RTP. */
	public static int getRandomPortNumber() {
		while (true) {
			int port = 10000 + 2 * random.nextInt(25000);
			try {
				new DatagramSocket(port).close();
				return port;
			} catch (SocketException e) {
				// taken: try another
			}
		}
	}
}
