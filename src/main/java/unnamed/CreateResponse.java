/*
 * Carries the server's reply to a create call and converts it to and from a Thrift protocol by
 * hand. CryptoClient.create fills a fresh instance through read when the reply's result field
 * arrives. state is a required I16 tracked by bit 0 of __isset_bitfield; statMachId and random
 * count as set when non-null. Ordering and the writing of optional strings reuse CreateRequest's
 * static helpers, so both structs behave alike.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The crypto server's answer to a CreateRequest: a negative state is a refusal, statMachId names
 * the state machine and random is the server's random for the reader.
 */
public class CreateResponse implements Serializable, Cloneable, Comparable<CreateResponse>, TBase<CreateResponse, CreateResponse.Fields> {
	/**
	 * The struct name reaches only writeStructBegin.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("create_rsp");

	/**
	 * Field 1 is an I16 here, not a BYTE as in CreateRequest; read skips a state sent with any
	 * other type.
	 */
	private static final TField STATE_FIELD_DESC = new TField("state", TType.I16, (short) 1);
	private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short) 2);
	private static final TField RANDOM_FIELD_DESC = new TField("random", TType.STRING, (short) 3);

	/**
	 * Assigning state directly leaves its isset bit clear; only read, setFieldValue and
	 * setStateIsSet set it.
	 */
	public short state;
	public String statMachId;
	public String random;

	/**
	 * Bit 0 records whether state was assigned; the strings are present when non-null.
	 */
	private byte __isset_bitfield = 0;

	public enum Fields implements TFieldIdEnum {
		STATE((short) 1, "state"),
		STAT_MACH_ID((short) 2, "statMachId"),
		RANDOM((short) 3, "random");

		private final short thriftId;
		private final String fieldName;

		Fields(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		/**
		 * Returns null for an id outside 1 to 3.
		 */
		public static Fields findByThriftId(int fieldId) {
			// Works because the constants are declared in id order; adding a field means extending
			// both that order and the upper bound 3.
			return fieldId >= 1 && fieldId <= 3 ? values()[fieldId - 1] : null;
		}

		public short getThriftFieldId() {
			return thriftId;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	/**
	 * Marks state REQUIRED, the same rule read enforces once the struct ends.
	 */
	public static final Map<Fields, FieldMetaData> metaDataMap;
	static {
		Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
		tmpMap.put(Fields.STATE, new FieldMetaData("state", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I16)));
		tmpMap.put(Fields.STAT_MACH_ID, new FieldMetaData("statMachId", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.RANDOM, new FieldMetaData("random", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(CreateResponse.class, metaDataMap);
	}

	public CreateResponse() {
	}

	/**
	 * Strings are immutable, so sharing them gives deepCopy an independent object.
	 */
	public CreateResponse(CreateResponse other) {
		this.__isset_bitfield = other.__isset_bitfield;
		this.state = other.state;
		this.statMachId = other.statMachId;
		this.random = other.random;
	}

	public CreateResponse deepCopy() {
		return new CreateResponse(this);
	}

	public void clear() {
		setStateIsSet(false);
		this.state = 0;
		this.statMachId = null;
		this.random = null;
	}

	public boolean isSetState() {
		return EncodingUtils.testBit(__isset_bitfield, 0);
	}

	public void setStateIsSet(boolean value) {
		this.__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value);
	}

	/**
	 * A null value unsets the field; state takes a Short.
	 */
	public void setFieldValue(Fields field, Object value) {
		switch (field) {
			case STATE:
				setStateIsSet(value != null);
				// The cast wants a Short; an Integer such as 5 throws ClassCastException instead
				// of narrowing.
				this.state = value == null ? 0 : (Short) value;
				break;
			case STAT_MACH_ID:
				this.statMachId = (String) value;
				break;
			case RANDOM:
				this.random = (String) value;
				break;
		}
	}

	public Object getFieldValue(Fields field) {
		switch (field) {
			case STATE:
				// Boxes state even when unset, giving 0; isSet is what tells the two apart.
				return this.state;
			case STAT_MACH_ID:
				return this.statMachId;
			case RANDOM:
				return this.random;
			default:
				throw new IllegalStateException();
		}
	}

	public boolean isSet(Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}
		// state is primitive and so goes by its bit; the strings go by null.
		return field == Fields.STATE ? isSetState() : getFieldValue(field) != null;
	}

	@Override
	public boolean equals(Object that) {
		// Two responses are equal when every field matches in both set state and value; the
		// constant hashCode stays consistent with that.
		return that instanceof CreateResponse && compareTo((CreateResponse) that) == 0;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public int compareTo(CreateResponse other) {
		// Compares state first, then statMachId, then random, following the id order of
		// Fields.values().
		return CreateRequest.compareFields(this, other, Fields.values());
	}

	public Fields fieldForId(int fieldId) {
		return Fields.findByThriftId(fieldId);
	}

	/**
	 * A response lacking state throws TProtocolException after the struct is consumed, and
	 * CryptoClient passes that exception on to its caller.
	 */
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField schemeField = iprot.readFieldBegin();
			if (schemeField.type == TType.STOP) {
				break;
			}
			Fields field = Fields.findByThriftId(schemeField.id);
			if (field == Fields.STATE && schemeField.type == TType.I16) {
				this.state = iprot.readI16();
				setStateIsSet(true);
			} else if (field != null && field != Fields.STATE && schemeField.type == TType.STRING) {
				setFieldValue(field, iprot.readString());
			} else {
				// Unknown ids and unexpected wire types are skipped.
				TProtocolUtil.skip(iprot, schemeField.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
		// Without this check an absent state could not be told from a state of 0.
		if (!isSetState()) {
			throw new TProtocolException("Required field 'state' was not found in serialized data! Struct: " + toString());
		}
	}

	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		// Always written, so an unset state goes out as 0.
		oprot.writeFieldBegin(STATE_FIELD_DESC);
		oprot.writeI16(this.state);
		oprot.writeFieldEnd();
		// Null strings stay off the wire, so the reading side leaves them null too.
		CreateRequest.writeString(oprot, STAT_MACH_ID_FIELD_DESC, this.statMachId);
		CreateRequest.writeString(oprot, RANDOM_FIELD_DESC, this.random);
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	@Override
	public String toString() {
		return "create_rsp(state:" + state + ", statMachId:" + statMachId + ", random:" + random + ")";
	}
}
