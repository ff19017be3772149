package stubs.slp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Plain stand-in for an SLP directory agent (SLPv2, RFC 2608) on this machine: it answers each
 * service request (SrvRqst) datagram with a service reply (SrvRply) carrying the request's
 * transaction id and language tag, error code 0 and no URL entries, which is what an agent
 * answers for a service type it does not hold. Other datagrams are dropped.
 * Start: java stubs.slp.SlpResponder [address [port]] (default 127.0.0.1 427; port 427 needs root).
 */
public class SlpResponder implements Runnable {

	private final DatagramSocket socket;

	public SlpResponder(String address, int port) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(address), port));
	}

	public static void main(String[] args) throws IOException {
		SlpResponder r = new SlpResponder(args.length > 0 ? args[0] : "127.0.0.1",
				args.length > 1 ? Integer.parseInt(args[1]) : 427);
		System.err.println("SLP responder on " + r.socket.getLocalSocketAddress());
		r.run();
	}

	public void run() {
		byte[] buf = new byte[1500];
		while (!socket.isClosed()) {
			DatagramPacket in = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(in);
				byte[] reply = reply(buf, in.getLength());
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
				}
			} catch (IOException e) {
				if (!socket.isClosed()) {
					System.err.println("SLP responder: " + e.getMessage());
				}
			}
		}
	}

	public void close() {
		socket.close();
	}

	/** The SrvRply for a SrvRqst (version 2, function 1), or null. */
	static byte[] reply(byte[] m, int len) {
		// header: version, function id, length(3), flags(2), next extension offset(3), xid(2),
		// language tag length(2), language tag
		if (len < 14 || m[0] != 2 || m[1] != 1) {
			return null;
		}
		int langLen = ((m[12] & 0xff) << 8) | (m[13] & 0xff);
		if (14 + langLen > len) {
			return null;
		}
		int total = 14 + langLen + 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(2);
		out.write(2);
		out.write(total >> 16);
		out.write(total >> 8);
		out.write(total);
		out.write(new byte[5], 0, 5);
		out.write(m, 10, 4 + langLen); // xid, language tag length and tag
		out.write(new byte[4], 0, 4); // error code 0, URL entry count 0
		return out.toByteArray();
	}
}
