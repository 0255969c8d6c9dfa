/*
 * STAND-IN, not main code: the crypto server that Authentication talks to over Thrift (an
 * outside server that can't be had here). It serves create, encrypt and decrypt on 127.0.0.1.
 * Start it alone with `main PORT`, or in-process with start(port).
 */
package standin;

import com.bit.rfid.Ulitily;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TFramedTransport;
import org.apache.thrift.transport.TServerSocket;

import unnamed.CreateRequest;
import unnamed.CreateResponse;
import unnamed.DecryptRequest;
import unnamed.DecryptResponse;
import unnamed.EncryptRequest;
import unnamed.EncryptResponse;

/**
 * Keeps state machines by statMachId. create stage 0 opens one for a reader (its serial) and
 * sends a random; stage 1 takes the reader's answer to it. encrypt proves the card: stage 0 sends
 * an INTERNAL AUTHENTICATE for the card whose certificate it is given, stage 1 checks the card's
 * answer and sends the EXTERNAL AUTHENTICATE for the card's challenge. decrypt keeps the card's
 * files (stage 0) and gives them back as text (stage 1) once the card has answered again. A
 * negative state is a refusal.
 */
public class CryptoServer implements TProcessor {
	private static final short REFUSED = -1;

	private final Map<String, Machine> machines = new ConcurrentHashMap<>();
	private final AtomicInteger count = new AtomicInteger();
	private TServer server;
	/** The port it listens on, the clientUID of the latest create and the data of the latest decrypt stage 1. */
	public int port;
	public volatile String lastClientUID, lastDecryptData;

	private static class Machine {
		String serial, clientUID, random;
		boolean readerProven;
		byte[] cardKey, challenge;
		String files;
	}

	public static void main(String[] args) throws Exception {
		CryptoServer crypto = new CryptoServer();
		crypto.listen(Integer.parseInt(args[0]));
		System.out.println("crypto stand-in on 127.0.0.1:" + crypto.port);
		crypto.server.serve();
	}

	/** Starts a server in-process on 127.0.0.1 at this port (0: any free one). */
	public static CryptoServer start(int port) throws Exception {
		CryptoServer crypto = new CryptoServer();
		crypto.listen(port);
		Thread serving = new Thread(crypto.server::serve, "crypto stand-in");
		serving.setDaemon(true);
		serving.start();
		return crypto;
	}

	public void stop() {
		server.stop();
	}

	private void listen(int wanted) throws Exception {
		TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", wanted));
		port = socket.getServerSocket().getLocalPort();
		server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(this)
				.transportFactory(new TFramedTransport.Factory()).protocolFactory(new TBinaryProtocol.Factory()));
	}

	/** One call: the request is field 1 of the arguments, the response field 0 of the reply. */
	@Override
	public void process(TProtocol in, TProtocol out) throws TException {
		TMessage call = in.readMessageBegin();
		TBase<?, ?> request = call.name.equals("create") ? new CreateRequest()
				: call.name.equals("encrypt") ? new EncryptRequest() : call.name.equals("decrypt") ? new DecryptRequest() : null;
		in.readStructBegin();
		for (TField field; (field = in.readFieldBegin()).type != TType.STOP; in.readFieldEnd()) {
			if (field.id == 1 && field.type == TType.STRUCT && request != null)
				request.read(in);
			else
				TProtocolUtil.skip(in, field.type);
		}
		in.readStructEnd();
		in.readMessageEnd();
		if (request == null) {
			out.writeMessageBegin(new TMessage(call.name, TMessageType.EXCEPTION, call.seqid));
			new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + call.name + "'").write(out);
		} else {
			out.writeMessageBegin(new TMessage(call.name, TMessageType.REPLY, call.seqid));
			out.writeStructBegin(new TStruct(call.name + "_result"));
			out.writeFieldBegin(new TField("success", TType.STRUCT, (short) 0));
			(request instanceof CreateRequest ? create((CreateRequest) request)
					: request instanceof EncryptRequest ? encrypt((EncryptRequest) request) : decrypt((DecryptRequest) request)).write(out);
			out.writeFieldEnd();
			out.writeFieldStop();
			out.writeStructEnd();
		}
		out.writeMessageEnd();
		out.getTransport().flush();
	}

	CreateResponse create(CreateRequest req) {
		lastClientUID = req.clientUID;
		CreateResponse rsp = new CreateResponse();
		rsp.state = REFUSED;
		if (req.stage == 0 && req.serial != null) {
			Machine machine = new Machine();
			machine.serial = req.serial;
			machine.clientUID = req.clientUID;
			machine.random = Ulitily.byteArrayToHexString(Card.random(17));
			rsp.statMachId = "SM" + count.incrementAndGet();
			machines.put(rsp.statMachId, machine);
			rsp.state = 0;
			rsp.random = machine.random;
		} else if (req.stage == 1) {
			for (Map.Entry<String, Machine> entry : machines.entrySet()) {
				Machine machine = entry.getValue();
				if (!machine.readerProven && machine.serial.equals(req.serial) && readerAnswer(machine).equals(req.random)) {
					machine.readerProven = true;
					rsp.state = 0;
					rsp.statMachId = entry.getKey();
				}
			}
		}
		return rsp;
	}

	/**
	 * What the reader answers to the machine's random: Authentication swaps the two bytes of every
	 * 4-digit group but the last byte before it hands the random to the reader.
	 */
	private static String readerAnswer(Machine machine) {
		StringBuilder swapped = new StringBuilder();
		String r = machine.random;
		int i = 0;
		for (; i < r.length() - 2; i += 4)
			swapped.append(r, i + 2, i + 4).append(r, i, i + 2);
		swapped.append(r.substring(i));
		String serial = new String(Ulitily.hexStringToByteArray(machine.serial), StandardCharsets.UTF_8);
		return Ulitily.byteArrayToHexString(ShadowRFIDReader.internalAuth(serial, Ulitily.hexStringToByteArray(swapped.toString())));
	}

	/** Sets a fresh challenge for the card and gives its INTERNAL AUTHENTICATE as hex. */
	private static String internalAuthenticate(Machine machine, String certificate) {
		machine.cardKey = Card.cardKey(Ulitily.hexStringToByteArray(certificate));
		machine.challenge = Card.random(8);
		return "0088000008" + Ulitily.byteArrayToHexString(machine.challenge);
	}

	/** Whether the card's reply, which goes on after it, begins with its code of the challenge. */
	private static boolean cardAnswered(Machine machine, String reply) {
		return machine.challenge != null && reply != null
				&& reply.startsWith(Ulitily.byteArrayToHexString(Card.code(machine.cardKey, machine.challenge, 10)) + "9000");
	}

	/** encrypt and decrypt serve only a machine whose reader has answered. */
	private static boolean proven(Machine machine) {
		return machine != null && machine.readerProven;
	}

	EncryptResponse encrypt(EncryptRequest req) {
		EncryptResponse rsp = new EncryptResponse();
		rsp.state = REFUSED;
		Machine machine = machines.get(req.statMachId);
		if (!proven(machine))
			return rsp;
		if (req.stage == 0 && req.certificate != null) {
			rsp.internRandom = internalAuthenticate(machine, req.certificate);
			rsp.state = 0;
		} else if (req.stage == 1) {
			// The card's answer (24 digits) and its challenge reply (16 digits and 9000) come
			// split in two.
			String replies = req.internRandom + req.externRandom;
			if (cardAnswered(machine, replies) && replies.length() >= 40) {
				byte[] cardChallenge = Ulitily.hexStringToByteArray(replies.substring(24, 40));
				rsp.result = "0082000008" + Ulitily.byteArrayToHexString(Card.code(machine.cardKey, cardChallenge, 8));
				rsp.state = 0;
			}
			machine.challenge = null;
		}
		return rsp;
	}

	DecryptResponse decrypt(DecryptRequest req) {
		DecryptResponse rsp = new DecryptResponse();
		rsp.state = REFUSED;
		if (req.stage == 1)
			lastDecryptData = req.data;
		Machine machine = machines.get(req.statMachId);
		if (!proven(machine))
			return rsp;
		if (req.stage == 0 && req.certificate != null && req.data != null) {
			machine.files = req.data;
			rsp.internRandom = internalAuthenticate(machine, req.certificate);
			rsp.state = 0;
		} else if (req.stage == 1 && machine.files != null && cardAnswered(machine, req.internRandom)) {
			StringJoiner text = new StringJoiner("&");
			for (String file : machine.files.split("&", -1))
				text.add(new String(Ulitily.hexStringToByteArray(file), StandardCharsets.UTF_8));
			rsp.result = text.toString();
			rsp.state = 0;
			machine.challenge = null;
		}
		return rsp;
	}
}
