/*
 * Wraps one Thrift protocol in a client for the crypto server's three calls. Each public method
 * hands its request and an empty response struct to call, which writes the CALL message, flushes,
 * then blocks while reading the reply into that struct. The client keeps the protocol and a
 * sequence counter, so calls on one instance must run one at a time.
 */
package unnamed;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The crypto server's service: create, encrypt and decrypt.
 */
public class CryptoService {

	/**
	 * Calls the service over one protocol. Each call is an ordinary Thrift call: a CALL message
	 * named after the method whose argument struct holds the request as field 1, answered by a
	 * REPLY whose result struct holds the response as field 0. An EXCEPTION reply is thrown as
	 * the TApplicationException it carries.
	 */
	public static class CryptoClient {
		private final TProtocol prot;
		/**
		 * Incremented before each call, so the first call carries 1.
		 */
		private int seqid = 0;

		public CryptoClient(TProtocol prot) {
			this.prot = prot;
		}

		public CreateResponse create(CreateRequest req) throws TException {
			return call("create", req, new CreateResponse());
		}

		public EncryptResponse encrypt(EncryptRequest req) throws TException {
			return call("encrypt", req, new EncryptResponse());
		}

		public DecryptResponse decrypt(DecryptRequest req) throws TException {
			return call("decrypt", req, new DecryptResponse());
		}

		private <T extends TBase<?, ?>> T call(String method, TBase<?, ?> req, T rsp) throws TException {
			prot.writeMessageBegin(new TMessage(method, TMessageType.CALL, ++seqid));
			prot.writeStructBegin(new TStruct(method + "_args"));
			prot.writeFieldBegin(new TField("req", TType.STRUCT, (short) 1));
			req.write(prot);
			prot.writeFieldEnd();
			prot.writeFieldStop();
			prot.writeStructEnd();
			prot.writeMessageEnd();
			// The request is sent on flush; without it a buffered or framed transport would hold
			// it while the read below waits.
			prot.getTransport().flush();

			TMessage reply = prot.readMessageBegin();
			// An error raised by the server arrives as an EXCEPTION message and is rethrown once
			// the message is closed.
			if (reply.type == TMessageType.EXCEPTION) {
				TApplicationException x = TApplicationException.readFrom(prot);
				prot.readMessageEnd();
				throw x;
			}
			boolean answered = false;
			prot.readStructBegin();
			while (true) {
				TField field = prot.readFieldBegin();
				if (field.type == TType.STOP)
					break;
				// Field 0 carries the success result; any other field is skipped.
				if (field.id == 0 && field.type == TType.STRUCT) {
					rsp.read(prot);
					answered = true;
				} else {
					TProtocolUtil.skip(prot, field.type);
				}
				prot.readFieldEnd();
			}
			prot.readStructEnd();
			prot.readMessageEnd();
			// A reply struct without field 0 throws MISSING_RESULT naming the method.
			if (!answered)
				throw new TApplicationException(TApplicationException.MISSING_RESULT, method + " failed: unknown result");
			return rsp;
		}
	}
}
