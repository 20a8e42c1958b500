/*
 * Runs one RTP audio stream over a single UDP socket bound to the local port, shared by a sending
 * thread and a receiving thread. The send thread records 160 samples (20 ms at 8000 Hz), encodes
 * them and sends each frame behind a 12-byte header, while the receive thread decodes packets to
 * PCM for an AudioTrack. stop clears the flag and closes the socket, which makes the blocked calls
 * of both threads throw so they exit.
 */
package com.selsafen.sip.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.selsafen.sip.codecs.Codecs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * Sends the microphone as RTP in 20 ms frames of the chosen codec and plays the RTP that arrives on the local port.
 */
public class RtpPlayer {

	static final int FRAME = 160;

	int localPort, remotePort, streamType, audioFormat;
	String remoteAddress;
	Codecs.Map codec;
	DatagramSocket socket = null;
	volatile boolean running = false;

	public RtpPlayer(int localPort, String remoteAddress, int remotePort, Codecs.Map codec, int streamType, int audioFormat) {
		this.localPort = localPort;
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
		this.codec = codec;
		this.streamType = streamType;
		this.audioFormat = audioFormat;
	}

	public void start() {
		try {
			socket = new DatagramSocket(localPort);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		running = true;
		new Thread(this::send).start();
		new Thread(this::receive).start();
	}

	public void stop() {
		running = false;
		if (socket != null)
			socket.close();
	}

	void send() {
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, audioFormat,
				AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, audioFormat) * 2);
		short[] lin = new short[FRAME];
		// The packet holds 12 header bytes followed by FRAME payload bytes, because G.711 encodes
		// one byte per sample.
		byte[] packet = new byte[12 + FRAME];
		int ssrc = new Random().nextInt();
		long start = System.currentTimeMillis();
		record.startRecording();
		try {
			InetSocketAddress remote = new InetSocketAddress(remoteAddress, remotePort);
			for (int seq = 0; running; seq++) {
				record.read(lin, 0, FRAME);
				// 0x80 marks RTP version 2 with no padding, extension or CSRC, and byte 1 carries
				// the payload type with the marker bit clear.
				packet[0] = (byte) 0x80;
				packet[1] = (byte) codec.number;
				packet[2] = (byte) (seq >> 8);
				packet[3] = (byte) seq;
				// The timestamp counts samples, so frame 3 carries 480.
				put(packet, 4, seq * FRAME);
				put(packet, 8, ssrc);
				codec.codec.encode(lin, FRAME, packet, 12);
				socket.send(new DatagramPacket(packet, packet.length, remote));
				// Waits until the start time plus 20 ms per frame sent, so a late frame shortens
				// the next wait instead of adding drift.
				long wait = start + (seq + 1) * 20L - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
			}
		} catch (Exception e) {
			// the socket closed: the call ended
		} finally {
			record.stop();
			record.release();
		}
	}

	void receive() {
		AudioTrack track = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, audioFormat,
				AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, audioFormat) * 2, AudioTrack.MODE_STREAM);
		byte[] buffer = new byte[2048];
		byte[] pcm = new byte[4096];
		track.play();
		try {
			while (running) {
				DatagramPacket p = new DatagramPacket(buffer, buffer.length);
				socket.receive(p);
				// Skips the fixed 12 bytes plus 4 bytes for each CSRC counted in the low nibble of
				// byte 0.
				int header = 12 + 4 * (buffer[0] & 0x0F);
				codec.codec.decode(buffer, header, p.getLength() - header, pcm);
				// Each G.711 byte becomes two PCM bytes.
				track.write(pcm, 0, 2 * (p.getLength() - header));
			}
		} catch (IOException e) {
			// the socket closed: the call ended
		} finally {
			track.stop();
			track.release();
		}
	}

	static void put(byte[] b, int offset, int value) {
		for (int i = 0; i < 4; i++)
			b[offset + i] = (byte) (value >> (24 - 8 * i));
	}
}
