/*
 * Holds a five-field Thrift struct named encrypt_req (a required byte stage, a required string
 * statMachId and three optional strings) and moves it to and from a Thrift protocol. The read and
 * write methods look up a scheme factory by the protocol's scheme class. A standard protocol goes
 * through the tagged, field-by-field scheme, and a tuple protocol goes through the positional one.
 * Presence of stage is kept as a bit in setFieldsBitfield because a byte cannot be null, while
 * each string field counts as set exactly when it is non-null. Equality, ordering, copying and
 * text output all walk the fields in id order 1 to 5.
 */
package unnamed;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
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
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

public class EncryptRequest implements Serializable, Cloneable, Comparable<EncryptRequest>, TBase<EncryptRequest, EncryptRequest.Fields> {
	/**
	 * Struct name passed to writeStructBegin by the standard scheme; it carries no field data.
	 */
	private static final TStruct STRUCT_DESC = new TStruct("encrypt_req");

	/**
	 * Each descriptor pairs a wire name with its Thrift type and id; the ids 1 to 5 must match the
	 * cases in findByThriftId and in the standard scheme's read switch, or the fields are skipped
	 * as unknown when read back.
	 */
	private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short) 1);
	private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short) 2);
	private static final TField CERTIFICATE_FIELD_DESC = new TField("certificate", TType.STRING, (short) 3);
	private static final TField EXTERN_RANDOM_FIELD_DESC = new TField("externRandom", TType.STRING, (short) 4);
	private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short) 5);

	/**
	 * Maps a protocol's scheme class to the factory that builds its serializer; read and write
	 * look up the protocol's getScheme() here, so a scheme class that is neither StandardScheme
	 * nor TupleScheme gets null from get and the chained call throws NullPointerException.
	 */
	private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<>();
	static {
		SCHEME_FACTORIES.put(StandardScheme.class, new EncryptRequestStandardSchemeFactory());
		SCHEME_FACTORIES.put(TupleScheme.class, new EncryptRequestTupleSchemeFactory());
	}

	/**
	 * Public fields can be assigned directly, and doing so for stage does not touch the isset bit:
	 * isSetStage stays false until setStage or setStageIsSet(true) is called.
	 */
	public byte stage;
	public String statMachId;
	public String certificate;
	public String externRandom;
	public String internRandom;

	/**
	 * Bit 0 (__STAGE_ISSET_ID) records whether stage has been assigned; the string fields need no
	 * bit because null already means unset.
	 */
	private byte setFieldsBitfield = 0;

	private Fields[] optionalFields = { Fields.CERTIFICATE, Fields.EXTERN_RANDOM, Fields.INTERN_RANDOM};

	/**
	 * Links each field to its Thrift id and wire name; setFieldValue, getFieldValue and isSet all
	 * switch on these constants.
	 */
	public enum Fields implements TFieldIdEnum {
		STAGE((short) 1, "stage"),
		STAT_MACH_ID((short) 2, "statMachId"),
		CERTIFICATE((short) 3, "certificate"),
		EXTERN_RANDOM((short) 4, "externRandom"),
		INTERN_RANDOM((short) 5, "internRandom");

		/**
		 * Name-to-constant index filled once when the enum loads, keyed by wire name, e.g.
		 * "externRandom" maps to EXTERN_RANDOM.
		 */
		private static final Map<String, Fields> BY_NAME = new HashMap<>();
		static {
			for (Fields field : EnumSet.allOf(Fields.class)) {
				BY_NAME.put(field.getFieldName(), field);
			}
		}
		/**
		 * Returns null for any id outside 1 to 5, so callers such as findField and fieldForId pass
		 * null back for unknown fields.
		 */
		public static Fields findByThriftId(int fieldId) {
			switch (fieldId) {
				case 1: // STAGE
					return STAGE;
				case 2: // STAT_MACH_ID
					return STAT_MACH_ID;
				case 3: // CERTIFICATE
					return CERTIFICATE;
				case 4: // EXTERN_RANDOM
					return EXTERN_RANDOM;
				case 5: // INTERN_RANDOM
					return INTERN_RANDOM;
				default:
					return null;
			}
		}

		private final short thriftId;
		private final String fieldName;

		Fields(short thriftId, String fieldName) {
			this.thriftId = thriftId;
			this.fieldName = fieldName;
		}

		public short getThriftFieldId() {
			return thriftId;
		}
		public String getFieldName() {
			return fieldName;
		}
	}

	// isset id assignments
	private static final int __STAGE_ISSET_ID = 0;

	/**
	 * Read-only per-field metadata (name, requirement, value type), also registered with
	 * FieldMetaData under this class so generic Thrift code can look it up by struct class.
	 */
	public static final Map<Fields, FieldMetaData> metaDataMap;
	static {
		Map<Fields, FieldMetaData> tmpMap = new EnumMap<>(Fields.class);
		tmpMap.put(Fields.STAGE, new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
		tmpMap.put(Fields.STAT_MACH_ID, new FieldMetaData("statMachId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.CERTIFICATE, new FieldMetaData("certificate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.EXTERN_RANDOM, new FieldMetaData("externRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		tmpMap.put(Fields.INTERN_RANDOM, new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
		metaDataMap = Collections.unmodifiableMap(tmpMap);
		FieldMetaData.addStructMetaDataMap(EncryptRequest.class, metaDataMap);
	}

	/**
	 * Leaves stage at 0 with its bit clear and every string null, so no field counts as set.
	 */
	public EncryptRequest() {
	}

	/**
	 * Copies the isset bits first so the copy reports stage as set exactly when the source does;
	 * strings are immutable, so sharing the references is enough for copy and deepCopy.
	 */
	public EncryptRequest(EncryptRequest other) {
		this.setFieldsBitfield = other.setFieldsBitfield;
		this.stage = other.stage;
		if (other.isSetStatMachId()) {
			this.statMachId = other.statMachId;
		}
		if (other.isSetCertificate()) {
			this.certificate = other.certificate;
		}
		if (other.isSetExternRandom()) {
			this.externRandom = other.externRandom;
		}
		if (other.isSetInternRandom()) {
			this.internRandom = other.internRandom;
		}
	}

	public EncryptRequest copy() {
		return new EncryptRequest(this);
	}

	/**
	 * Returns the struct to its freshly constructed state: the stage bit is cleared and the byte
	 * zeroed, and nulling each string also marks it unset.
	 */
	public void clear() {
		setStageIsSet(false);
		this.stage = 0;
		this.statMachId = null;
		this.certificate = null;
		this.externRandom = null;
		this.internRandom = null;
	}

	public byte getStage() {
		return this.stage;
	}

	/**
	 * Sets the value and the isset bit together and returns this for chaining, e.g. new
	 * EncryptRequest().setStage((byte) 2).setStatMachId(id).
	 */
	public EncryptRequest setStage(byte stage) {
		this.stage = stage;
		setStageIsSet(true);
		return this;
	}

	/**
	 * Only clears the isset bit; the stored byte keeps its last value, which getFieldValue,
	 * toString and the standard write still use.
	 */
	public void unsetStage() {
		this.setFieldsBitfield = EncodingUtils.clearBit(setFieldsBitfield, __STAGE_ISSET_ID);
	}

	public boolean isSetStage() {
		return EncodingUtils.testBit(setFieldsBitfield, __STAGE_ISSET_ID);
	}

	public void setStageIsSet(boolean value) {
		this.setFieldsBitfield = EncodingUtils.setBit(setFieldsBitfield, __STAGE_ISSET_ID, value);
	}

	public String getStatMachId() {
		return this.statMachId;
	}

	public EncryptRequest setStatMachId(String statMachId) {
		this.statMachId = statMachId;
		return this;
	}

	public void unsetStatMachId() {
		this.statMachId = null;
	}

	public boolean isSetStatMachId() {
		return this.statMachId != null;
	}

	/**
	 * Passing true does nothing because a string field becomes set only by holding a non-null
	 * value; false nulls the field.
	 */
	public void setStatMachIdIsSet(boolean value) {
		if (!value) {
			this.statMachId = null;
		}
	}

	public String getCertificate() {
		return this.certificate;
	}

	public EncryptRequest setCertificate(String certificate) {
		this.certificate = certificate;
		return this;
	}

	public void unsetCertificate() {
		this.certificate = null;
	}

	public boolean isSetCertificate() {
		return this.certificate != null;
	}

	public void setCertificateIsSet(boolean value) {
		if (!value) {
			this.certificate = null;
		}
	}

	public String getExternRandom() {
		return this.externRandom;
	}

	public EncryptRequest setExternRandom(String externRandom) {
		this.externRandom = externRandom;
		return this;
	}

	public void unsetExternRandom() {
		this.externRandom = null;
	}

	public boolean isSetExternRandom() {
		return this.externRandom != null;
	}

	public void setExternRandomIsSet(boolean value) {
		if (!value) {
			this.externRandom = null;
		}
	}

	public String getInternRandom() {
		return this.internRandom;
	}

	public EncryptRequest setInternRandom(String internRandom) {
		this.internRandom = internRandom;
		return this;
	}

	public void unsetInternRandom() {
		this.internRandom = null;
	}

	public boolean isSetInternRandom() {
		return this.internRandom != null;
	}

	public void setInternRandomIsSet(boolean value) {
		if (!value) {
			this.internRandom = null;
		}
	}

	/**
	 * Generic setter keyed by field constant: null unsets the field, otherwise the value is cast
	 * to the field's type, so a value of the wrong class throws ClassCastException.
	 */
	public void setFieldValue(Fields field, Object value) {
		switch (field) {
			case STAGE:
				if (value == null) {
					unsetStage();
				} else {
					setStage((Byte) value);
				}
				break;

			case STAT_MACH_ID:
				if (value == null) {
					unsetStatMachId();
				} else {
					setStatMachId((String) value);
				}
				break;

			case CERTIFICATE:
				if (value == null) {
					unsetCertificate();
				} else {
					setCertificate((String) value);
				}
				break;

			case EXTERN_RANDOM:
				if (value == null) {
					unsetExternRandom();
				} else {
					setExternRandom((String) value);
				}
				break;

			case INTERN_RANDOM:
				if (value == null) {
					unsetInternRandom();
				} else {
					setInternRandom((String) value);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns stage boxed as a Byte even when its isset bit is clear, so a result of 0 does not
	 * tell an unset stage from one set to zero.
	 */
	public Object getFieldValue(Fields field) {
		switch (field) {
			case STAGE:
				return getStage();

			case STAT_MACH_ID:
				return getStatMachId();

			case CERTIFICATE:
				return getCertificate();

			case EXTERN_RANDOM:
				return getExternRandom();

			case INTERN_RANDOM:
				return getInternRandom();
			default:
				throw new IllegalStateException();
		}
	}

	/**
	 * Rejects null with IllegalArgumentException before the switch, since switching on a null enum
	 * would otherwise throw NullPointerException.
	 */
	public boolean isSet(Fields field) {
		if (field == null) {
			throw new IllegalArgumentException();
		}

		switch (field) {
			case STAGE:
				return isSetStage();
			case STAT_MACH_ID:
				return isSetStatMachId();
			case CERTIFICATE:
				return isSetCertificate();
			case EXTERN_RANDOM:
				return isSetExternRandom();
			case INTERN_RANDOM:
				return isSetInternRandom();
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	public boolean equals(Object that) {
		if (that == null)
			return false;
		if (that instanceof EncryptRequest)
			return this.isEqualTo((EncryptRequest) that);
		return false;
	}

	/**
	 * Compares field by field: a field present on only one side makes the objects unequal, a field
	 * present on both must match, and a field absent on both is ignored. Stage is treated as
	 * always present, so its isset bit plays no part, e.g. two objects with stage 0, one set and
	 * one unset, compare equal here.
	 */
	public boolean isEqualTo(EncryptRequest that) {
		if (that == null)
			return false;

		boolean this_present_stage = true;
		boolean that_present_stage = true;
		if (this_present_stage || that_present_stage) {
			if (!(this_present_stage && that_present_stage))
				return false;
			if (this.stage != that.stage)
				return false;
		}

		boolean this_present_statMachId = this.isSetStatMachId();
		boolean that_present_statMachId = that.isSetStatMachId();
		if (this_present_statMachId || that_present_statMachId) {
			if (!(this_present_statMachId && that_present_statMachId))
				return false;
			if (!this.statMachId.equals(that.statMachId))
				return false;
		}

		boolean this_present_certificate = this.isSetCertificate();
		boolean that_present_certificate = that.isSetCertificate();
		if (this_present_certificate || that_present_certificate) {
			if (!(this_present_certificate && that_present_certificate))
				return false;
			if (!this.certificate.equals(that.certificate))
				return false;
		}

		boolean this_present_externRandom = this.isSetExternRandom();
		boolean that_present_externRandom = that.isSetExternRandom();
		if (this_present_externRandom || that_present_externRandom) {
			if (!(this_present_externRandom && that_present_externRandom))
				return false;
			if (!this.externRandom.equals(that.externRandom))
				return false;
		}

		boolean this_present_internRandom = this.isSetInternRandom();
		boolean that_present_internRandom = that.isSetInternRandom();
		if (this_present_internRandom || that_present_internRandom) {
			if (!(this_present_internRandom && that_present_internRandom))
				return false;
			if (!this.internRandom.equals(that.internRandom))
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		return hashCode;
	}

	/**
	 * Orders by class name when the classes differ, otherwise field by field in id order. For each
	 * field an unset value sorts before a set one (false before true), and the values themselves
	 * are compared only when both are set. The first nonzero result is returned.
	 */
	@Override
	public int compareTo(EncryptRequest other) {
		if (!getClass().equals(other.getClass())) {
			return getClass().getName().compareTo(other.getClass().getName());
		}

		int lastComparison = 0;

		lastComparison = Boolean.valueOf(isSetStage()).compareTo(other.isSetStage());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStage()) {
			lastComparison = TBaseHelper.compareTo(this.stage, other.stage);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetStatMachId()).compareTo(other.isSetStatMachId());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetStatMachId()) {
			lastComparison = TBaseHelper.compareTo(this.statMachId, other.statMachId);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetCertificate()).compareTo(other.isSetCertificate());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetCertificate()) {
			lastComparison = TBaseHelper.compareTo(this.certificate, other.certificate);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetExternRandom()).compareTo(other.isSetExternRandom());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetExternRandom()) {
			lastComparison = TBaseHelper.compareTo(this.externRandom, other.externRandom);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		lastComparison = Boolean.valueOf(isSetInternRandom()).compareTo(other.isSetInternRandom());
		if (lastComparison != 0) {
			return lastComparison;
		}
		if (isSetInternRandom()) {
			lastComparison = TBaseHelper.compareTo(this.internRandom, other.internRandom);
			if (lastComparison != 0) {
				return lastComparison;
			}
		}
		return 0;
	}

	public Fields findField(int fieldId) {
		return Fields.findByThriftId(fieldId);
	}

	/**
	 * Delegates to the scheme registered for the protocol's scheme class; the factory builds a new
	 * scheme object on each call.
	 */
	public void read(TProtocol iprot) throws TException {
		SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
	}

	public void write(TProtocol oprot) throws TException {
		SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
	}

	/**
	 * Always prints stage and statMachId (a null id shown as "null") but lists the optional fields
	 * only when set, e.g. encrypt_req(stage:1, statMachId:m1, externRandom:r).
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("encrypt_req(");
		boolean first = true;

		sb.append("stage:");
		sb.append(this.stage);
		first = false;
		if (!first) sb.append(", ");
		sb.append("statMachId:");
		if (this.statMachId == null) {
			sb.append("null");
		} else {
			sb.append(this.statMachId);
		}
		first = false;
		if (isSetCertificate()) {
			if (!first) sb.append(", ");
			sb.append("certificate:");
			if (this.certificate == null) {
				sb.append("null");
			} else {
				sb.append(this.certificate);
			}
			first = false;
		}
		if (isSetExternRandom()) {
			if (!first) sb.append(", ");
			sb.append("externRandom:");
			if (this.externRandom == null) {
				sb.append("null");
			} else {
				sb.append(this.externRandom);
			}
			first = false;
		}
		if (isSetInternRandom()) {
			if (!first) sb.append(", ");
			sb.append("internRandom:");
			if (this.internRandom == null) {
				sb.append("null");
			} else {
				sb.append(this.internRandom);
			}
			first = false;
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Checks only statMachId; the stage requirement is enforced separately by the standard
	 * scheme's read through the isset bit.
	 */
	public void validate() throws TException {
		if (statMachId == null) {
			throw new TProtocolException("Required field 'statMachId' was not present! Struct: " + toString());
		}
	}

	public Fields fieldForId(int fieldId) {
		return findField(fieldId);
	}

	public EncryptRequest deepCopy() {
		return copy();
	}

	/**
	 * Factory returns a fresh scheme for each getScheme call; the private constructor is still
	 * reachable from the enclosing class, which registers one factory instance in
	 * SCHEME_FACTORIES.
	 */
	static class EncryptRequestStandardSchemeFactory implements SchemeFactory {
		private EncryptRequestStandardSchemeFactory() {
		}

		public EncryptRequestStandardScheme newScheme() {
			return new EncryptRequestStandardScheme();
		}

		@Override
		public IScheme getScheme() {
			return newScheme();
		}
	}

	static class EncryptRequestStandardScheme extends StandardScheme<EncryptRequest> {
		private EncryptRequestStandardScheme() {
		}

		/**
		 * Reads tagged fields in any order until a STOP marker. A field whose id is unknown, or
		 * whose type differs from the expected one, is skipped with TProtocolUtil.skip rather than
		 * failing, so data carrying extra fields still loads. After the loop, a missing stage
		 * raises TProtocolException and validate checks statMachId.
		 */
		@Override
		public void read(TProtocol iprot, EncryptRequest struct) throws TException {
			TField schemeField;
			iprot.readStructBegin();
			while (true) {
				schemeField = iprot.readFieldBegin();
				// A STOP marker has no field end to read, so the loop exits before readFieldEnd.
				if (schemeField.type == TType.STOP) {
					break;
				}
				switch (schemeField.id) {
					case 1: // STAGE
						// Type is checked as well as id, e.g. an id 1 field sent as I32 is skipped
						// and stage stays unset, which then fails the required-field check after
						// the loop.
						if (schemeField.type == TType.BYTE) {
							struct.stage = iprot.readByte();
							struct.setStageIsSet(true);
						} else {
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 2: // STAT_MACH_ID
						if (schemeField.type == TType.STRING) {
							struct.statMachId = iprot.readString();
							struct.setStatMachIdIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 3: // CERTIFICATE
						if (schemeField.type == TType.STRING) {
							struct.certificate = iprot.readString();
							struct.setCertificateIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 4: // EXTERN_RANDOM
						if (schemeField.type == TType.STRING) {
							struct.externRandom = iprot.readString();
							struct.setExternRandomIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					case 5: // INTERN_RANDOM
						if (schemeField.type == TType.STRING) {
							struct.internRandom = iprot.readString();
							struct.setInternRandomIsSet(true);
						} else { 
							TProtocolUtil.skip(iprot, schemeField.type);
						}
						break;
					default:
						TProtocolUtil.skip(iprot, schemeField.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			if (!struct.isSetStage()) {
				throw new TProtocolException("Required field 'stage' was not found in serialized data! Struct: " + toString());
			}
			struct.validate();
		}

		/**
		 * Validates before writing anything, so a null statMachId throws before any bytes reach
		 * the protocol. Stage is written whatever its isset bit says. The optional strings are
		 * written only when non-null, and the inner isSet test repeats that same null check. The
		 * field STOP marks the end of the struct for the reader's loop.
		 */
		@Override
		public void write(TProtocol oprot, EncryptRequest struct) throws TException {
			struct.validate();

			oprot.writeStructBegin(STRUCT_DESC);
			oprot.writeFieldBegin(STAGE_FIELD_DESC);
			oprot.writeByte(struct.stage);
			oprot.writeFieldEnd();
			if (struct.statMachId != null) {
				oprot.writeFieldBegin(STAT_MACH_ID_FIELD_DESC);
				oprot.writeString(struct.statMachId);
				oprot.writeFieldEnd();
			}
			if (struct.certificate != null) {
				if (struct.isSetCertificate()) {
					oprot.writeFieldBegin(CERTIFICATE_FIELD_DESC);
					oprot.writeString(struct.certificate);
					oprot.writeFieldEnd();
				}
			}
			if (struct.externRandom != null) {
				if (struct.isSetExternRandom()) {
					oprot.writeFieldBegin(EXTERN_RANDOM_FIELD_DESC);
					oprot.writeString(struct.externRandom);
					oprot.writeFieldEnd();
				}
			}
			if (struct.internRandom != null) {
				if (struct.isSetInternRandom()) {
					oprot.writeFieldBegin(INTERN_RANDOM_FIELD_DESC);
					oprot.writeString(struct.internRandom);
					oprot.writeFieldEnd();
				}
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
		}

	}

	/**
	 * Same pattern as the standard factory, producing a new tuple serializer per call.
	 */
	static class EncryptRequestTupleSchemeFactory implements SchemeFactory {
		private EncryptRequestTupleSchemeFactory() {
		}

		public EncryptRequestTupleScheme newScheme() {
			return new EncryptRequestTupleScheme();
		}

		@Override
		public IScheme getScheme() {
			return newScheme();
		}
	}

	/**
	 * Positional encoding with no field ids: stage and statMachId come first, then a 3-bit
	 * presence mask, then the set optional strings in mask order. Writer and reader must agree on
	 * this exact order and width, e.g. with only externRandom set the mask holds bit 1 and a
	 * single string follows it.
	 */
	static class EncryptRequestTupleScheme extends TupleScheme<EncryptRequest> {
		private EncryptRequestTupleScheme() {
		}

		@Override
		public void write(TProtocol prot, EncryptRequest struct) throws TException {
			TTupleProtocol oprot = (TTupleProtocol) prot;
			oprot.writeByte(struct.stage);
			oprot.writeString(struct.statMachId);
			// Bit 0 stands for certificate, 1 for externRandom and 2 for internRandom; read tests
			// the same indices.
			BitSet optionals = new BitSet();
			if (struct.isSetCertificate()) {
				optionals.set(0);
			}
			if (struct.isSetExternRandom()) {
				optionals.set(1);
			}
			if (struct.isSetInternRandom()) {
				optionals.set(2);
			}
			// Width 3 must equal the width passed to readBitSet in read, or the following strings
			// are read out of step.
			oprot.writeBitSet(optionals, 3);
			if (struct.isSetCertificate()) {
				oprot.writeString(struct.certificate);
			}
			if (struct.isSetExternRandom()) {
				oprot.writeString(struct.externRandom);
			}
			if (struct.isSetInternRandom()) {
				oprot.writeString(struct.internRandom);
			}
		}

		@Override
		public void read(TProtocol prot, EncryptRequest struct) throws TException {
			TTupleProtocol iprot = (TTupleProtocol) prot;
			struct.stage = iprot.readByte();
			// Tuple data always carries stage, so its bit is set explicitly to keep isSetStage
			// consistent with the assigned value.
			struct.setStageIsSet(true);
			struct.statMachId = iprot.readString();
			// Has no effect for true; the field already counts as set because readString assigned
			// it a value.
			struct.setStatMachIdIsSet(true);
			BitSet incoming = iprot.readBitSet(3);
			// Strings are read only for bits that are on, in the same order write used, so an
			// unset optional field stays null.
			if (incoming.get(0)) {
				struct.certificate = iprot.readString();
				struct.setCertificateIsSet(true);
			}
			if (incoming.get(1)) {
				struct.externRandom = iprot.readString();
				struct.setExternRandomIsSet(true);
			}
			if (incoming.get(2)) {
				struct.internRandom = iprot.readString();
				struct.setInternRandomIsSet(true);
			}
		}
	}
}
