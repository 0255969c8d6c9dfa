/*
 * Holds a Thrift struct named "decrypt_rsp" with a required short state and two optional strings,
 * internRandom and result, and reads or writes it through one of two serialization schemes picked
 * by the protocol in use. read and write look up the protocol's scheme class in a static map that
 * is filled once at class load, then delegate to a standard scheme that writes tagged fields or to
 * a tuple scheme that writes a bitmask followed by untagged values. Whether state is set is
 * tracked in a one-bit bitfield, while each string counts as set whenever it is non-null. Copying,
 * equality, ordering and printing all walk the fields in the same order: state, internRandom,
 * result.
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

public class DecryptResponse implements Serializable, Cloneable, Comparable<DecryptResponse>, TBase<DecryptResponse, DecryptResponse._Fields> {
    /**
     * Struct name passed to writeStructBegin by the standard scheme; the tuple scheme never writes
     * it.
     */
    private static final TStruct STRUCT_DESC = new TStruct("decrypt_rsp");
    /**
     * The ids 1 to 3 must agree with _Fields and with findByThriftId.
     */
    private static final TField STATE_FIELD_DESC = new TField("state", TType.I16, (short) 1);
    private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short) 2);
    private static final TField RESULT_FIELD_DESC = new TField("result", TType.STRING, (short) 3);
    /**
     * Keyed by scheme class; read and write call get with the protocol's getScheme() result, so a
     * protocol whose scheme class is neither of the two registered keys gets null back and fails
     * with a NullPointerException.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<>();
    /**
     * Public, so code may assign it directly, but a direct assignment leaves bit 0 of the bitfield
     * untouched and isSetState keeps its old answer; setState sets both together.
     */
    public short state;
    public String internRandom;
    public String result;
    /**
     * A primitive short cannot be null, so presence of state is kept here in bit 0; the strings
     * need no bit because null already means absent.
     */
    private byte __isset_bitfield = 0;
    private _Fields[] optionals;
    /**
     * Unmodifiable view registered with FieldMetaData under this class in the static block,
     * describing each field's name, requirement and wire type.
     */
    public static final Map<_Fields, FieldMetaData> metaDataMap;

    static {
        // Runs once when the class loads, so both schemes are registered before any instance can
        // be read or written.
        schemes.put(StandardScheme.class, new DecryptResponse.DecryptRspStandardSchemeFactory());
        schemes.put(TupleScheme.class, new DecryptResponse.DecryptRspTupleSchemeFactory());
        Map<_Fields, FieldMetaData> tmpMap = new EnumMap<>(_Fields.class);
        tmpMap.put(_Fields.STATE, new FieldMetaData("state", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.I16)));
        tmpMap.put(_Fields.INTERN_RANDOM, new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(_Fields.RESULT, new FieldMetaData("result", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        FieldMetaData.addStructMetaDataMap(DecryptResponse.class, metaDataMap);
    }

    public DecryptResponse() {
        this.optionals = new _Fields[]{DecryptResponse._Fields.INTERN_RANDOM, DecryptResponse._Fields.RESULT};
    }

    /**
     * Copies the bitfield along with the value, so an unset state stays unset in the copy; the
     * strings are immutable, so sharing their references is enough for deepCopy.
     */
    public DecryptResponse(DecryptResponse other) {
        this.optionals = new _Fields[]{DecryptResponse._Fields.INTERN_RANDOM, DecryptResponse._Fields.RESULT};
        this.__isset_bitfield = other.__isset_bitfield;
        this.state = other.state;
        if (other.isSetInternRandom()) {
            this.internRandom = other.internRandom;
        }

        if (other.isSetResult()) {
            this.result = other.result;
        }

    }

    public DecryptResponse deepCopy() {
        return new DecryptResponse(this);
    }

    /**
     * After this all three fields report unset: state is 0 with its bit cleared and both strings
     * are null.
     */
    public void clear() {
        this.setStateIsSet(false);
        this.state = 0;
        this.internRandom = null;
        this.result = null;
    }

    public short getState() {
        return this.state;
    }

    /**
     * Returns this so setters can be chained, for example new DecryptResponse().setState((short)
     * 1).setResult("x").
     */
    public DecryptResponse setState(short state) {
        this.state = state;
        this.setStateIsSet(true);
        return this;
    }

    public void unsetState() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
    }

    public boolean isSetState() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    /**
     * Only bit 0 changes; for example a bitfield of 0 with value true becomes 1, and value false
     * clears bit 0 again without touching other bits.
     */
    public void setStateIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
    }

    public String getInternRandom() {
        return this.internRandom;
    }

    public DecryptResponse setInternRandom(String internRandom) {
        this.internRandom = internRandom;
        return this;
    }

    public void unsetInternRandom() {
        this.internRandom = null;
    }

    /**
     * Presence is simply non-null, so an empty string still counts as set and is serialized.
     */
    public boolean isSetInternRandom() {
        return this.internRandom != null;
    }

    /**
     * Passing true has no effect because presence follows the value itself; only false changes
     * anything, by dropping the string.
     */
    public void setInternRandomIsSet(boolean value) {
        if (!value) {
            this.internRandom = null;
        }

    }

    public String getResult() {
        return this.result;
    }

    public DecryptResponse setResult(String result) {
        this.result = result;
        return this;
    }

    public void unsetResult() {
        this.result = null;
    }

    public boolean isSetResult() {
        return this.result != null;
    }

    public void setResultIsSet(boolean value) {
        if (!value) {
            this.result = null;
        }

    }

    /**
     * Null unsets the field; any other value is cast to the field's type, so STATE needs a boxed
     * Short and an Integer there throws ClassCastException.
     */
    public void setFieldValue(_Fields field, Object value) {
        switch(field) {
            case STATE:
                if (value == null) {
                    this.unsetState();
                } else {
                    this.setState(((Short) value).shortValue());
                }
                break;
            case INTERN_RANDOM:
                if (value == null) {
                    this.unsetInternRandom();
                } else {
                    this.setInternRandom((String) value);
                }
                break;
            case RESULT:
                if (value == null) {
                    this.unsetResult();
                } else {
                    this.setResult((String) value);
                }
        }

    }

    /**
     * State comes back boxed as a Short even when unset, so after clear it reads as 0 rather than
     * null; switching on a null field throws NullPointerException.
     */
    public Object getFieldValue(_Fields field) {
        switch(field) {
            case STATE:
                return this.getState();
            case INTERN_RANDOM:
                return this.getInternRandom();
            case RESULT:
                return this.getResult();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Unlike getFieldValue, a null field is rejected up front with IllegalArgumentException.
     */
    public boolean isSet(_Fields field) {
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case STATE:
                    return this.isSetState();
                case INTERN_RANDOM:
                    return this.isSetInternRandom();
                case RESULT:
                    return this.isSetResult();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    public boolean equals(Object that) {
        return that == null ? false : (that instanceof DecryptResponse ? this.isEqualTo((DecryptResponse)that) : false);
    }

    /**
     * State is compared by value with no regard to its set bit, so an unset state of 0 equals a
     * set state of 0. For each string, both absent counts as equal, exactly one absent as unequal,
     * and both present are compared with String.equals.
     */
    public boolean isEqualTo(DecryptResponse that) {
        if (that == null) {
            return false;
        } else {
            boolean this_present_state = true;
            boolean that_present_state = true;
            if (this_present_state || that_present_state) {
                if (!this_present_state || !that_present_state) {
                    return false;
                }

                if (this.state != that.state) {
                    return false;
                }
            }

            boolean this_present_internRandom = this.isSetInternRandom();
            boolean that_present_internRandom = that.isSetInternRandom();
            if (this_present_internRandom || that_present_internRandom) {
                if (!this_present_internRandom || !that_present_internRandom) {
                    return false;
                }

                if (!this.internRandom.equals(that.internRandom)) {
                    return false;
                }
            }

            boolean this_present_result = this.isSetResult();
            boolean that_present_result = that.isSetResult();
            if (this_present_result || that_present_result) {
                if (!this_present_result || !that_present_result) {
                    return false;
                }

                if (!this.result.equals(that.result)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to 0, which keeps hashCode consistent with isEqualTo whatever the
     * field values are.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * For each field in turn, presence is compared first and values only when both sides have the
     * field; false sorts before true, so an instance lacking a field sorts first. Example: equal
     * states and internRandom, this has result "a" and other has none, so the presence comparison
     * yields a positive number and this sorts after other.
     */
    public int compareTo(DecryptResponse other) {
        if (!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            lastComparison = Boolean.valueOf(this.isSetState()).compareTo(Boolean.valueOf(other.isSetState()));
            if (lastComparison != 0) {
                return lastComparison;
            } else {
                if (this.isSetState()) {
                    lastComparison = TBaseHelper.compareTo(this.state, other.state);
                    if (lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetInternRandom()).compareTo(Boolean.valueOf(other.isSetInternRandom()));
                if (lastComparison != 0) {
                    return lastComparison;
                } else {
                    if (this.isSetInternRandom()) {
                        lastComparison = TBaseHelper.compareTo(this.internRandom, other.internRandom);
                        if (lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetResult()).compareTo(Boolean.valueOf(other.isSetResult()));
                    if (lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if (this.isSetResult()) {
                            lastComparison = TBaseHelper.compareTo(this.result, other.result);
                            if (lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Returns null for any id outside 1 to 3.
     */
    public _Fields fieldForId(int fieldId) {
        return DecryptResponse._Fields.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * State is printed whether or not it is set, strings only when set; since state always comes
     * first, each later field gets a ", " prefix. Example: state 2 and result "ok" give
     * "decrypt_rsp(state:2, result:ok)".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("decrypt_rsp(");
        boolean first = true;
        sb.append("state:");
        sb.append(this.state);
        first = false;
        if (this.isSetInternRandom()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("internRandom:");
            if (this.internRandom == null) {
                sb.append("null");
            } else {
                sb.append(this.internRandom);
            }

            first = false;
        }

        if (this.isSetResult()) {
            if (!first) {
                sb.append(", ");
            }

            sb.append("result:");
            if (this.result == null) {
                sb.append("null");
            } else {
                sb.append(this.result);
            }

            first = false;
        }

        sb.append(")");
        return sb.toString();
    }

    public void validate() throws TException {
    }

    public static enum _Fields implements TFieldIdEnum {
        STATE((short) 1, "state"),
        INTERN_RANDOM((short) 2, "internRandom"),
        RESULT((short) 3, "result");

        /**
         * Filled from every constant's field name by the static block at the end of the enum.
         */
        private static final Map<String, _Fields> byName = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        /**
         * Maps a wire field id to its constant, returning null for unknown ids so callers can skip
         * such fields.
         */
        public static _Fields findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return STATE;
                case 2:
                    return INTERN_RANDOM;
                case 3:
                    return RESULT;
                default:
                    return null;
            }
        }


        private _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        public short getThriftFieldId() {
            return this.thriftId;
        }

        public String getFieldName() {
            return this.fieldName;
        }


        static {
            for (_Fields field : EnumSet.allOf(_Fields.class)) {
                byName.put(field.getFieldName(), field);
            }

        }
    }

    /**
     * Each getScheme call returns a fresh scheme instance.
     */
    static class DecryptRspTupleSchemeFactory implements SchemeFactory {
        private DecryptRspTupleSchemeFactory() {
        }

        public DecryptResponse.DecryptRspTupleScheme getScheme() {
            return new DecryptResponse.DecryptRspTupleScheme();
        }
    }

    static class DecryptRspStandardSchemeFactory implements SchemeFactory {
        private DecryptRspStandardSchemeFactory() {
        }

        public DecryptResponse.DecryptRspStandardScheme getScheme() {
            return new DecryptResponse.DecryptRspStandardScheme();
        }
    }

    static class DecryptRspTupleScheme extends TupleScheme<DecryptResponse> {
        private DecryptRspTupleScheme() {
        }

        /**
         * Writes no field ids or types, so the reader must expect exactly this order: state
         * always, then a two-bit mask where bit 0 marks internRandom and bit 1 marks result, then
         * each present string. Example: only result set gives a mask with just bit 1 followed by
         * one string.
         */
        public void write(TProtocol prot, DecryptResponse struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            oprot.writeI16(struct.state);
            BitSet optionals = new BitSet();
            if (struct.isSetInternRandom()) {
                optionals.set(0);
            }

            if (struct.isSetResult()) {
                optionals.set(1);
            }

            oprot.writeBitSet(optionals, 2);
            if (struct.isSetInternRandom()) {
                oprot.writeString(struct.internRandom);
            }

            if (struct.isSetResult()) {
                oprot.writeString(struct.result);
            }

        }

        /**
         * The tuple format always carries state, so its bit is set without a check; a string whose
         * mask bit is clear is left as the struct already held it rather than reset to null.
         */
        public void read(TProtocol prot, DecryptResponse struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            struct.state = iprot.readI16();
            struct.setStateIsSet(true);
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                struct.internRandom = iprot.readString();
                struct.setInternRandomIsSet(true);
            }

            if (incoming.get(1)) {
                struct.result = iprot.readString();
                struct.setResultIsSet(true);
            }

        }
    }

    static class DecryptRspStandardScheme extends StandardScheme<DecryptResponse> {
        private DecryptRspStandardScheme() {
        }

        /**
         * Reads field headers until STOP; a known id with an unexpected wire type is skipped the
         * same way as an unknown id, so the loop continues past either.
         */
        public void read(TProtocol iprot, DecryptResponse struct) throws TException {
            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                // A field type of STOP ends the struct. The required-field check runs only here,
                // after every field has been consumed.
                if (schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    if (struct.isSetState()) {
                        struct.validate();
                        return;
                    }

                    throw new TProtocolException("Required field 'state' was not found in serialized data! Struct: " + this.toString());
                }

                // Dispatch is on the numeric id from the stream, which must match the ids in the
                // field descriptors and in _Fields.
                switch(schemeField.id) {
                    case 1:
                        if (schemeField.type == TType.I16) {
                            struct.state = iprot.readI16();
                            struct.setStateIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if (schemeField.type == TType.STRING) {
                            struct.internRandom = iprot.readString();
                            struct.setInternRandomIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if (schemeField.type == TType.STRING) {
                            struct.result = iprot.readString();
                            struct.setResultIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Called after every field, skipped ones included, to keep the protocol's field
                // framing in step.
                iprot.readFieldEnd();
            }
        }

        /**
         * State is always written even if its bit is clear, while each string is written only when
         * non-null; the trailing field stop is what ends the reader's loop.
         */
        public void write(TProtocol oprot, DecryptResponse struct) throws TException {
            struct.validate();
            oprot.writeStructBegin(DecryptResponse.STRUCT_DESC);
            oprot.writeFieldBegin(DecryptResponse.STATE_FIELD_DESC);
            oprot.writeI16(struct.state);
            oprot.writeFieldEnd();
            if (struct.internRandom != null && struct.isSetInternRandom()) {
                oprot.writeFieldBegin(DecryptResponse.INTERN_RANDOM_FIELD_DESC);
                oprot.writeString(struct.internRandom);
                oprot.writeFieldEnd();
            }

            if (struct.result != null && struct.isSetResult()) {
                oprot.writeFieldBegin(DecryptResponse.RESULT_FIELD_DESC);
                oprot.writeString(struct.result);
                oprot.writeFieldEnd();
            }

            // Marks the end of fields for the reader; without it read would keep reading field
            // headers past the struct's end.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }
}
