/*
 * Holds the four fields of the create request and moves them to and from a Thrift protocol by
 * hand, in the shape of generated Thrift code. CryptoClient.create writes it as the single
 * argument of a call and reads a CreateResponse back. read and write work field by field using the
 * ids in the field descriptors and in the Fields enum, which must agree. stage is required and
 * tracked by a bit in __isset_bitfield, while the three strings count as set when non-null. The
 * static helpers compareFields and writeString are shared with CreateResponse.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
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
 * The request that opens a state machine on the crypto server (stage 0) and then proves the
 * reader to it (stage 1).
 */
public class CreateRequest implements Serializable, Cloneable, Comparable<CreateRequest>, TBase<CreateRequest, CreateRequest.Fields> {
	/**
	 * Only writeStructBegin receives the struct name; the binary and compact protocols do not put
	 * it on the wire.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("create_req");

	/**
	 * These ids and wire types are what the peer matches on; changing one makes the server no
	 * longer recognise the field.
	 */
	private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short) 1);
	private static final TField SERIAL_FIELD_DESC = new TField("serial", TType.STRING, (short) 2);
	private static final TField CLIENT_UID_FIELD_DESC = new TField("clientUID", TType.STRING, (short) 3);
	private static final TField RANDOM_FIELD_DESC = new TField("random", TType.STRING, (short) 4);

	/**
	 * Public so callers fill them directly; assigning stage this way does not set its isset bit,
	 * though write still sends it.
	 */
	public byte stage;
	public String serial;
	public String clientUID;
	public String random;

	/**
	 * Bit 0 records whether stage was assigned; the strings are present when non-null.
	 */
	private byte __isset_bitfield = 0;

	public enum Fields implements TFieldIdEnum {
		STAGE((short) 1, "stage"),
		SERIAL((short) 2, "serial"),
		CLIENT_UID((short) 3, "clientUID"),
		RANDOM((short) 4, "random");

		private final short thriftId;
		private final String fieldName;

		Fields(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		/**
		 * Returns null for an id outside 1 to 4.
		 */
		public static Fields findByThriftId(int fieldId) {
			// Indexes values() by id minus one, which holds only while the constants stay declared
			// in id order 1 to 4.
			return fieldId >= 1 && fieldId <= 4 ? values()[fieldId - 1] : null;
		}

		public short getThriftFieldId() {
			return thriftId;
		}

		public String getFieldName() {
			return fieldName;
		}
	}

	/**
	 * Registered with Thrift's FieldMetaData so reflection-based tools can look up this struct's
	 * fields; stage is marked REQUIRED, matching the check at the end of read.
	 */
	public static final Map<Fields, FieldMetaData> metaDataMap;
	static {
		Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
		tmpMap.put(Fields.STAGE, new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
		tmpMap.put(Fields.SERIAL, new FieldMetaData("serial", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.CLIENT_UID, new FieldMetaData("clientUID", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.RANDOM, new FieldMetaData("random", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(CreateRequest.class, metaDataMap);
	}

	public CreateRequest() {
	}

	/**
	 * Copies the isset bit along with the values; the Strings are shared, which is enough since
	 * Strings are immutable, so deepCopy returns an independent object.
	 */
	public CreateRequest(CreateRequest other) {
		this.__isset_bitfield = other.__isset_bitfield;
		this.stage = other.stage;
		this.serial = other.serial;
		this.clientUID = other.clientUID;
		this.random = other.random;
	}

	public CreateRequest deepCopy() {
		return new CreateRequest(this);
	}

	/**
	 * Returns the struct to its constructed state: stage unset and zero, strings null.
	 */
	public void clear() {
		setStageIsSet(false);
		this.stage = 0;
		this.serial = null;
		this.clientUID = null;
		this.random = null;
	}

	public boolean isSetStage() {
		return EncodingUtils.testBit(__isset_bitfield, 0);
	}

	public void setStageIsSet(boolean value) {
		this.__isset_bitfield = EncodingUtils.setBit(__isset_bitfield, 0, value);
	}

	public boolean isSetSerial() {
		return this.serial != null;
	}

	public boolean isSetClientUID() {
		return this.clientUID != null;
	}

	public boolean isSetRandom() {
		return this.random != null;
	}

	/**
	 * A null value unsets the field; stage takes a Byte.
	 */
	public void setFieldValue(Fields field, Object value) {
		switch (field) {
			case STAGE:
				// A null stage clears the bit and zeroes the value, so isSet and the stored byte
				// stay in step.
				setStageIsSet(value != null);
				// A value that is not a Byte, such as an Integer, fails the cast with
				// ClassCastException.
				this.stage = value == null ? 0 : (Byte) value;
				break;
			case SERIAL:
				this.serial = (String) value;
				break;
			case CLIENT_UID:
				this.clientUID = (String) value;
				break;
			case RANDOM:
				this.random = (String) value;
				break;
		}
	}

	public Object getFieldValue(Fields field) {
		switch (field) {
			case STAGE:
				// Returns the boxed byte even when stage is unset, so callers use isSetStage to
				// tell 0 from missing.
				return this.stage;
			case SERIAL:
				return this.serial;
			case CLIENT_UID:
				return this.clientUID;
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
		// A primitive cannot be null, so stage goes by its bit while the strings go by null.
		return field == Fields.STAGE ? isSetStage() : getFieldValue(field) != null;
	}

	@Override
	public boolean equals(Object that) {
		// Equal exactly when compareFields finds every field alike in set state and in value.
		return that instanceof CreateRequest && compareTo((CreateRequest) that) == 0;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to 0, which agrees with any equals.
		return 0;
	}

	@Override
	public int compareTo(CreateRequest other) {
		return compareFields(this, other, Fields.values());
	}

	/**
	 * Structs of different classes are ordered by class name. Fields are compared in id order; an
	 * unset field sorts before a set one.
	 */
	static <F extends TFieldIdEnum> int compareFields(TBase<?, F> one, TBase<?, F> other, F[] fields) {
		// Lets one helper serve both structs; a CreateRequest compared with a CreateResponse is
		// ordered by full class name.
		if (!one.getClass().equals(other.getClass())) {
			return one.getClass().getName().compareTo(other.getClass().getName());
		}
		for (F field : fields) {
			// Boolean.compare ranks false below true, so an unset field sorts first: an unset
			// stage against a set stage of 0 gives -1 before any value is looked at.
			int lastComparison = Boolean.compare(one.isSet(field), other.isSet(field));
			if (lastComparison == 0 && one.isSet(field)) {
				// Values are compared only when both sides are set, since unset strings are null.
				lastComparison = TBaseHelper.compareTo(one.getFieldValue(field), other.getFieldValue(field));
			}
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public Fields fieldForId(int fieldId) {
		return Fields.findByThriftId(fieldId);
	}

	/**
	 * Reads fields in whatever order they arrive until STOP; a field seen twice keeps its last
	 * value.
	 */
	public void read(TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField schemeField = iprot.readFieldBegin();
			if (schemeField.type == TType.STOP) {
				break;
			}
			Fields field = Fields.findByThriftId(schemeField.id);
			// Both id and wire type must match; a stage sent as another type is skipped, leaves
			// stage unset and so fails the required check below.
			if (field == Fields.STAGE && schemeField.type == TType.BYTE) {
				this.stage = iprot.readByte();
				setStageIsSet(true);
			} else if (field != null && field != Fields.STAGE && schemeField.type == TType.STRING) {
				// Reuses setFieldValue for the three string fields, all of wire type STRING.
				setFieldValue(field, iprot.readString());
			} else {
				// Unknown ids and unexpected wire types are skipped.
				TProtocolUtil.skip(iprot, schemeField.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
		// Checked only after the whole struct is consumed, so the protocol is left past it even
		// when this throws.
		if (!isSetStage()) {
			throw new TProtocolException("Required field 'stage' was not found in serialized data! Struct: " + toString());
		}
	}

	public void write(TProtocol oprot) throws TException {
		oprot.writeStructBegin(STRUCT_DESC);
		// stage is always written, set or not, so an unset stage goes out as 0.
		oprot.writeFieldBegin(STAGE_FIELD_DESC);
		oprot.writeByte(this.stage);
		oprot.writeFieldEnd();
		writeString(oprot, SERIAL_FIELD_DESC, this.serial);
		writeString(oprot, CLIENT_UID_FIELD_DESC, this.clientUID);
		writeString(oprot, RANDOM_FIELD_DESC, this.random);
		// The STOP marker ends the reader's field loop.
		oprot.writeFieldStop();
		oprot.writeStructEnd();
	}

	/**
	 * Optional strings are left out when null.
	 */
	static void writeString(TProtocol oprot, TField desc, String value) throws TException {
		// Leaving a null out keeps the receiver's field unset, so null and absent mean the same on
		// both sides.
		if (value != null) {
			oprot.writeFieldBegin(desc);
			oprot.writeString(value);
			oprot.writeFieldEnd();
		}
	}

	@Override
	public String toString() {
		return "create_req(stage:" + stage + ", serial:" + serial + ", clientUID:" + clientUID + ", random:" + random + ")";
	}
}
