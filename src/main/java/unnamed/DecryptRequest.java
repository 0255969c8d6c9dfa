/*
 * Holds one decrypt request of five fields (a byte stage, a required string statMachId and three
 * optional strings) and turns it to and from an Apache Thrift protocol stream. read and write look
 * up a scheme factory by the protocol's scheme class. The standard scheme writes tagged fields
 * ended by a stop marker; the tuple scheme writes fields by position, with a three-bit presence
 * mask for the optional strings. Whether stage is set is kept in bit 0 of a private bitfield,
 * while each string counts as set exactly when it is non-null. The copy, equality, ordering and
 * text methods all use that same notion of set.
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

public class DecryptRequest implements Serializable, Cloneable, Comparable<DecryptRequest>, TBase<DecryptRequest,DecryptRequest.Field> {
    /**
     * Struct name handed to writeStructBegin by the standard scheme; toString opens with the same
     * text.
     */
    private static final TStruct STRUCT_DESC = new TStruct("decrypt_req");
    /**
     * Field ids 1 to 5 and the wire types are part of the wire contract. They must match the
     * peer's definition and the cases in the readers below.
     */
    private static final TField STAGE_FIELD_DESC = new TField("stage", TType.BYTE, (short)1);
    private static final TField STAT_MACH_ID_FIELD_DESC = new TField("statMachId", TType.STRING, (short)2);
    private static final TField DATA_FIELD_DESC = new TField("data", TType.STRING, (short)3);
    private static final TField CERTIFICATE_FIELD_DESC = new TField("certificate", TType.STRING, (short)4);
    private static final TField INTERN_RANDOM_FIELD_DESC = new TField("internRandom", TType.STRING, (short)5);
    
    /**
     * Maps a protocol's scheme class (standard or tuple) to the factory for this struct's reader
     * and writer. The static block fills it when the class loads, so read and write can rely on
     * both entries being present.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> SCHEME_FACTORIES = new HashMap<>();
    public byte stage;
    public String statMachId;
    public String data;
    public String certificate;
    public String internRandom;
    /**
     * Only bit 0 is used, for stage, since a byte field has no null to mark it unset. The string
     * fields need no bit because null already means unset.
     */
    private byte __isset_bitfield = 0;
    private DecryptRequest.Field[] optionals = new DecryptRequest.Field[]{DecryptRequest.Field.DATA, DecryptRequest.Field.CERTIFICATE, DecryptRequest.Field.INTERN_RANDOM};
    /**
     * Read-only view built in the static block, recording each field's name, requirement and wire
     * type for Thrift's reflection helpers.
     */
    public static final Map<DecryptRequest.Field, FieldMetaData> metaDataMap;

    public DecryptRequest() {
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public DecryptRequest(DecryptRequest other) {
        // The bitfield is copied along with stage, so a copy whose stage was never set still
        // reports it unset. The string fields share references, which is enough because Java
        // strings are immutable.
        this.__isset_bitfield = other.__isset_bitfield;
        this.stage = other.stage;
        if (other.isSetStatMachId()) {
            this.statMachId = other.statMachId;
        }
        if (other.isSetData()) {
            this.data = other.data;
        }
        if (other.isSetCertificate()) {
            this.certificate = other.certificate;
        }
        if (other.isSetInternRandom()) {
            this.internRandom = other.internRandom;
        }
    }

    /**
     * Gives the same result as the copy constructor; the signature lets generic TBase code copy
     * the struct without knowing its type.
     */
    public DecryptRequest deepCopy() {
        return new DecryptRequest(this);
    }

    public void clear() {
        // Clears the set bit for stage and puts its value back to 0. Setting the strings to null
        // also marks them unset, since their set state is their non-nullness.
        this.setStageIsSet(false);
        this.stage = 0;
        this.statMachId = null;
        this.data = null;
        this.certificate = null;
        this.internRandom = null;
    }

    public byte getStage() {
        return this.stage;
    }

    /**
     * Stores the value and sets bit 0 in one call, so isSetStage turns true even when the stored
     * value is 0.
     */
    public DecryptRequest setStage(byte stage) {
        this.stage = stage;
        this.setStageIsSet(true);
        return this;
    }

    /**
     * Only clears the flag and leaves the byte as it was. getStage, equals and toString still see
     * the old value afterwards.
     */
    public void unsetStage() {
        this.__isset_bitfield = EncodingUtils.clearBit(this.__isset_bitfield, 0);
    }

    /**
     * Returns true if field stage is set (has been assigned a value) and false otherwise
     */
    public boolean isSetStage() {
        return EncodingUtils.testBit(this.__isset_bitfield, 0);
    }

    /**
     * Readers call this right after assigning stage directly, because a plain field assignment
     * does not touch the bitfield.
     */
    public void setStageIsSet(boolean value) {
        this.__isset_bitfield = EncodingUtils.setBit(this.__isset_bitfield, 0, value);
    }

    public String getStatMachId() {
        return this.statMachId;
    }

    /**
     * Returns this so setters can be chained; a null argument leaves the field unset.
     */
    public DecryptRequest setStatMachId(String statMachId) {
        this.statMachId = statMachId;
        return this;
    }

    public void unsetStatMachId() {
        this.statMachId = null;
    }

    /**
     * Returns true if field statMachId is set (has been assigned a value) and false otherwise
     */
    public boolean isSetStatMachId() {
        // An empty string still counts as set; only null counts as absent.
        return this.statMachId != null;
    }

    /**
     * Passing true does nothing, since a string becomes set only through a non-null value. Passing
     * false nulls the field.
     */
    public void setStatMachIdIsSet(boolean value) {
        if (!value) {
            this.statMachId = null;
        }
    }

    public String getData() {
        return this.data;
    }

    public DecryptRequest setData(String data) {
        this.data = data;
        return this;
    }

    public void unsetData() {
        this.data = null;
    }

    /**
     * Returns true if field data is set (has been assigned a value) and false otherwise
     */
    public boolean isSetData() {
        return this.data != null;
    }

    public void setDataIsSet(boolean value) {
        if (!value) {
            this.data = null;
        }
    }

    public String getCertificate() {
        return this.certificate;
    }

    public DecryptRequest setCertificate(String certificate) {
        this.certificate = certificate;
        return this;
    }

    public void unsetCertificate() {
        this.certificate = null;
    }

    /**
     * Returns true if field certificate is set (has been assigned a value) and false otherwise
     */
    public boolean isSetCertificate() {
        return this.certificate != null;
    }

    public void setCertificateIsSet(boolean value) {
        if (!value) {
            this.certificate = null;
        }
    }

    public String getInternRandom() {
        return this.internRandom;
    }

    public DecryptRequest setInternRandom(String internRandom) {
        this.internRandom = internRandom;
        return this;
    }

    public void unsetInternRandom() {
        this.internRandom = null;
    }

    /**
     * Returns true if field internRandom is set (has been assigned a value) and false otherwise
     */
    public boolean isSetInternRandom() {
        return this.internRandom != null;
    }

    public void setInternRandomIsSet(boolean value) {
        if (!value) {
            this.internRandom = null;
        }
    }

    /**
     * Generic setter used by reflection-style code. A null value unsets the field; any other value
     * is cast to the field's Java type, so a value of the wrong type raises ClassCastException.
     */
    public void setFieldValue(DecryptRequest.Field field, Object value) {
        switch(field) {
            case STAGE:
                if (value == null) {
                    this.unsetStage();
                } else {
                    // Unboxes the Byte and goes through setStage, so the set bit is raised as
                    // well.
                    this.setStage((java.lang.Byte)value);
                }
                break;
            case STAT_MACH_ID:
                if (value == null) {
                    this.unsetStatMachId();
                } else {
                    this.setStatMachId((java.lang.String)value);
                }
                break;
            case DATA:
                if (value == null) {
                    this.unsetData();
                } else {
                    this.setData((java.lang.String)value);
                }
                break;
            case CERTIFICATE:
                if (value == null) {
                    this.unsetCertificate();
                } else {
                    this.setCertificate((java.lang.String)value);
                }
                break;
            case INTERN_RANDOM:
                if (value == null) {
                    this.unsetInternRandom();
                } else {
                    this.setInternRandom((java.lang.String)value);
                }
        }

    }

    /**
     * stage comes back boxed as a Byte even when it was never set, in which case it is 0. The
     * string fields return null when unset.
     */
    public Object getFieldValue(DecryptRequest.Field field) {
        switch(field) {
            case STAGE:
                return this.getStage();
            case STAT_MACH_ID:
                return this.getStatMachId();
            case DATA:
                return this.getData();
            case CERTIFICATE:
                return this.getCertificate();
            case INTERN_RANDOM:
                return this.getInternRandom();
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(DecryptRequest.Field field) {
        // Rejects a null selector before the switch; switching on a null enum would otherwise
        // throw NullPointerException.
        if (field == null) {
            throw new IllegalArgumentException();
        } else {
            switch(field) {
                case STAGE:
                    return this.isSetStage();
                case STAT_MACH_ID:
                    return this.isSetStatMachId();
                case DATA:
                    return this.isSetData();
                case CERTIFICATE:
                    return this.isSetCertificate();
                case INTERN_RANDOM:
                    return this.isSetInternRandom();
                default:
                    throw new IllegalStateException();
            }
        }
    }

    /**
     * Any object that is not a DecryptRequest, null included, is unequal; a match is passed on to
     * the field-by-field comparison.
     */
    public boolean equals(Object that) {
        if(that == null) {
            return false;
        } else {
            return that instanceof DecryptRequest?this.equalsStruct((DecryptRequest)that):false;
        }
    }

    public boolean equalsStruct(DecryptRequest that) {
        if(that == null) {
            return false;
        } else {
            // stage is treated as present on both sides, so only the raw byte values are compared
            // and the set bit is ignored. Two requests with stage 0, one set and one not, are
            // equal here.
            boolean this_present_stage = true;
            boolean that_present_stage = true;
            if(this_present_stage || that_present_stage) {
                if(!this_present_stage || !that_present_stage) {
                    return false;
                }

                if(this.stage != that.stage) {
                    return false;
                }
            }

            // Each string follows the same pattern. If exactly one side is null the requests
            // differ; if both are set, String.equals decides; if both are null the field matches.
            boolean this_present_statMachId = this.isSetStatMachId();
            boolean that_present_statMachId = that.isSetStatMachId();
            if(this_present_statMachId || that_present_statMachId) {
                if(!this_present_statMachId || !that_present_statMachId) {
                    return false;
                }

                if(!this.statMachId.equals(that.statMachId)) {
                    return false;
                }
            }

            boolean this_present_data = this.isSetData();
            boolean that_present_data = that.isSetData();
            if(this_present_data || that_present_data) {
                if(!this_present_data || !that_present_data) {
                    return false;
                }

                if(!this.data.equals(that.data)) {
                    return false;
                }
            }

            boolean this_present_certificate = this.isSetCertificate();
            boolean that_present_certificate = that.isSetCertificate();
            if(this_present_certificate || that_present_certificate) {
                if(!this_present_certificate || !that_present_certificate) {
                    return false;
                }

                if(!this.certificate.equals(that.certificate)) {
                    return false;
                }
            }

            boolean this_present_internRandom = this.isSetInternRandom();
            boolean that_present_internRandom = that.isSetInternRandom();
            if(this_present_internRandom || that_present_internRandom) {
                if(!this_present_internRandom || !that_present_internRandom) {
                    return false;
                }

                if(!this.internRandom.equals(that.internRandom)) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Every instance hashes to the same value, so requests that are equal always share a hash
     * code. All of them fall into one bucket of a hash-based collection.
     */
    public int hashCode() {
        return 0;
    }

    /**
     * Orders first by class name when the runtime classes differ, then field by field in id order.
     * For each field the set flag is compared before the value, so an unset field sorts before a
     * set one. A null argument throws on the getClass call.
     */
    public int compareTo(DecryptRequest other) {
        if(!this.getClass().equals(other.getClass())) {
            return this.getClass().getName().compareTo(other.getClass().getName());
        } else {
            int lastComparison = 0;
            // Unlike equals, this looks at stage's set bit. Boolean ordering puts false before
            // true: an unset stage against a set one gives a negative result.
            lastComparison = Boolean.valueOf(this.isSetStage()).compareTo(Boolean.valueOf(other.isSetStage()));
            if(lastComparison != 0) {
                return lastComparison;
            } else {
                if(this.isSetStage()) {
                    // Reached only when both stages are set, because the flag comparison just
                    // above has already returned on any mismatch.
                    lastComparison = TBaseHelper.compareTo(this.stage, other.stage);
                    if(lastComparison != 0) {
                        return lastComparison;
                    }
                }

                lastComparison = Boolean.valueOf(this.isSetStatMachId()).compareTo(Boolean.valueOf(other.isSetStatMachId()));
                if(lastComparison != 0) {
                    return lastComparison;
                } else {
                    if(this.isSetStatMachId()) {
                        lastComparison = TBaseHelper.compareTo(this.statMachId, other.statMachId);
                        if(lastComparison != 0) {
                            return lastComparison;
                        }
                    }

                    lastComparison = Boolean.valueOf(this.isSetData()).compareTo(Boolean.valueOf(other.isSetData()));
                    if(lastComparison != 0) {
                        return lastComparison;
                    } else {
                        if(this.isSetData()) {
                            lastComparison = TBaseHelper.compareTo(this.data, other.data);
                            if(lastComparison != 0) {
                                return lastComparison;
                            }
                        }

                        lastComparison = Boolean.valueOf(this.isSetCertificate()).compareTo(Boolean.valueOf(other.isSetCertificate()));
                        if(lastComparison != 0) {
                            return lastComparison;
                        } else {
                            if(this.isSetCertificate()) {
                                lastComparison = TBaseHelper.compareTo(this.certificate, other.certificate);
                                if(lastComparison != 0) {
                                    return lastComparison;
                                }
                            }

                            lastComparison = Boolean.valueOf(this.isSetInternRandom()).compareTo(Boolean.valueOf(other.isSetInternRandom()));
                            if(lastComparison != 0) {
                                return lastComparison;
                            } else {
                                if(this.isSetInternRandom()) {
                                    lastComparison = TBaseHelper.compareTo(this.internRandom, other.internRandom);
                                    if(lastComparison != 0) {
                                        return lastComparison;
                                    }
                                }

                                return 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for an id outside 1 to 5.
     */
    public DecryptRequest.Field fieldForId(int fieldId) {
        return DecryptRequest.Field.findByThriftId(fieldId);
    }

    public void read(TProtocol iprot) throws TException {
        // Picks the scheme by the protocol's scheme class. For a tuple protocol the tuple reader
        // runs, and for other protocols the tagged reader runs, provided the protocol reports the
        // standard scheme class.
        SCHEME_FACTORIES.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    public void write(TProtocol oprot) throws TException {
        // Uses the same dispatch as read, so data written through one protocol type must be read
        // back through the same type.
        SCHEME_FACTORIES.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    public String toString() {
        // stage and statMachId are always printed, the latter as "null" when absent. The three
        // optional strings appear only when set, so unset ones leave no text at all.
        StringBuilder sb = new StringBuilder("decrypt_req(");
        boolean first = true;
        sb.append("stage:");
        sb.append(this.stage);
        first = false;
        if(!first) {
            sb.append(", ");
        }

        sb.append("statMachId:");
        if(this.statMachId == null) {
            sb.append("null");
        } else {
            sb.append(this.statMachId);
        }

        first = false;
        // first is already false here, so every optional field that prints is preceded by a comma
        // separator.
        if(this.isSetData()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("data:");
            if(this.data == null) {
                sb.append("null");
            } else {
                sb.append(this.data);
            }

            first = false;
        }

        if(this.isSetCertificate()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("certificate:");
            if(this.certificate == null) {
                sb.append("null");
            } else {
                sb.append(this.certificate);
            }

            first = false;
        }

        if(this.isSetInternRandom()) {
            if(!first) {
                sb.append(", ");
            }

            sb.append("internRandom:");
            if(this.internRandom == null) {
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
     * Checks only statMachId. stage's presence is checked separately by the standard reader after
     * it reaches the stop marker, and the tuple reader calls neither check.
     */
    public void validate() throws TException {
        if(this.statMachId == null) {
            throw new TProtocolException("Required field \'statMachId\' was not present! Struct: " + this.toString());
        }
    }

    static {
        // Registers both factories under the scheme classes that protocols report, which is the
        // key read and write use to find them.
        SCHEME_FACTORIES.put(StandardScheme.class, new DecryptRequest.DecryptRequestStandardSchemeFactory());
        SCHEME_FACTORIES.put(TupleScheme.class, new DecryptRequest.DecryptRequestTupleSchemeFactory());
        // An EnumMap keeps the entries in field-id order, because enum constants are declared in
        // that order.
        Map<DecryptRequest.Field, FieldMetaData> tmpMap = new EnumMap<>(DecryptRequest.Field.class);
        tmpMap.put(DecryptRequest.Field.STAGE, new FieldMetaData("stage", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BYTE)));
        tmpMap.put(DecryptRequest.Field.STAT_MACH_ID, new FieldMetaData("statMachId", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DecryptRequest.Field.DATA, new FieldMetaData("data", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DecryptRequest.Field.CERTIFICATE, new FieldMetaData("certificate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(DecryptRequest.Field.INTERN_RANDOM, new FieldMetaData("internRandom", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Publishes the metadata in Thrift's shared registry under this class, where FieldMetaData
        // lookups can find it.
        FieldMetaData.addStructMetaDataMap(DecryptRequest.class, metaDataMap);
    }

    /**
     * Creates a new tuple scheme on each getScheme call; the scheme keeps no state, so each call
     * is independent.
     */
    static class DecryptRequestTupleSchemeFactory implements SchemeFactory {
        private DecryptRequestTupleSchemeFactory() {
        }

        public DecryptRequest.DecryptRequestTupleScheme getScheme() {
            return new DecryptRequest.DecryptRequestTupleScheme();
        }
    }

    /**
     * Writes fields by position with no ids or type tags, so both ends must use this exact field
     * order. The cast to TTupleProtocol throws ClassCastException for any other protocol.
     */
    static class DecryptRequestTupleScheme extends TupleScheme<DecryptRequest> {
        private DecryptRequestTupleScheme() {
        }

        public void write(TProtocol prot, DecryptRequest struct) throws TException {
            TTupleProtocol oprot = (TTupleProtocol)prot;
            // stage and statMachId are written without checks, and validate is not called. A null
            // statMachId therefore reaches writeString as null.
            oprot.writeByte(struct.stage);
            oprot.writeString(struct.statMachId);
            // Bit 0 stands for data, bit 1 for certificate and bit 2 for internRandom. For
            // example, with data and internRandom set, bits 0 and 2 are on, and only those two
            // strings follow in that order.
            BitSet optionals = new BitSet();
            if(struct.isSetData()) {
                optionals.set(0);
            }

            if(struct.isSetCertificate()) {
                optionals.set(1);
            }

            if(struct.isSetInternRandom()) {
                optionals.set(2);
            }

            // Writes exactly three bits, matching readBitSet(3) on the reading side.
            oprot.writeBitSet(optionals, 3);
            // The optional values must follow in the same order as their mask bits, because the
            // reader takes them in bit order with nothing to tell them apart.
            if(struct.isSetData()) {
                oprot.writeString(struct.data);
            }

            if(struct.isSetCertificate()) {
                oprot.writeString(struct.certificate);
            }

            if(struct.isSetInternRandom()) {
                oprot.writeString(struct.internRandom);
            }

        }

        public void read(TProtocol prot, DecryptRequest struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol)prot;
            // The two leading fields have no presence marker, so they are always read first and
            // marked set.
            struct.stage = iprot.readByte();
            struct.setStageIsSet(true);
            // setStatMachIdIsSet(true) on the next line has no effect; reading a non-null string
            // is what makes the field set.
            struct.statMachId = iprot.readString();
            struct.setStatMachIdIsSet(true);
            // Each set bit means one more string follows in bit order. A clear bit leaves that
            // field as it was, which is null on a fresh instance.
            BitSet incoming = iprot.readBitSet(3);
            if(incoming.get(0)) {
                struct.data = iprot.readString();
                struct.setDataIsSet(true);
            }

            if(incoming.get(1)) {
                struct.certificate = iprot.readString();
                struct.setCertificateIsSet(true);
            }

            if(incoming.get(2)) {
                struct.internRandom = iprot.readString();
                struct.setInternRandomIsSet(true);
            }

        }
    }

    /**
     * Creates a new standard scheme on each getScheme call, the counterpart of the tuple factory
     * above.
     */
    static class DecryptRequestStandardSchemeFactory implements SchemeFactory {
        private DecryptRequestStandardSchemeFactory() {
        }

        public DecryptRequest.DecryptRequestStandardScheme getScheme() {
            return new DecryptRequest.DecryptRequestStandardScheme();
        }
    }

    /**
     * Reads and writes self-describing fields, each with an id and a type, ended by a stop marker.
     * The reader accepts fields in any order and passes over unknown ones.
     */
    static class DecryptRequestStandardScheme extends StandardScheme<DecryptRequest> {
        private DecryptRequestStandardScheme() {
        }

        public void read(TProtocol iprot, DecryptRequest struct) throws TException {
            iprot.readStructBegin();

            while(true) {
                TField schemeField = iprot.readFieldBegin();
                // A field header of type STOP ends the struct. Only here are required fields
                // checked, so a stream missing stage or statMachId fails once the whole struct has
                // been read, not at the first field.
                if(schemeField.type == TType.STOP) {
                    iprot.readStructEnd();
                    if(!struct.isSetStage()) {
                        throw new TProtocolException("Required field \'stage\' was not found in serialized data! Struct: " + struct.toString());
                    }

                    struct.validate();
                    return;
                }

                // Chooses the field by its id on the wire. A known id whose wire type differs from
                // the expected one is skipped instead of read, so the field stays unset.
                switch(schemeField.id) {
                    case 1:
                        if(schemeField.type == TType.BYTE) {
                            struct.stage = iprot.readByte();
                            struct.setStageIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2:
                        if(schemeField.type == TType.STRING) {
                            struct.statMachId = iprot.readString();
                            struct.setStatMachIdIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3:
                        if(schemeField.type == TType.STRING) {
                            struct.data = iprot.readString();
                            struct.setDataIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4:
                        if(schemeField.type == TType.STRING) {
                            struct.certificate = iprot.readString();
                            struct.setCertificateIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5:
                        if(schemeField.type == TType.STRING) {
                            struct.internRandom = iprot.readString();
                            struct.setInternRandomIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    // Ids outside 1 to 5 are skipped whole, whatever their type, so a stream
                    // carrying extra fields still reads.
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }

                // Runs after every field, including skipped ones, to keep the protocol's field
                // framing in step.
                iprot.readFieldEnd();
            }
        }

        public void write(TProtocol oprot, DecryptRequest struct) throws TException {
            // Validates before writing any bytes, so a missing statMachId throws
            // TProtocolException with nothing put on the stream.
            struct.validate();
            oprot.writeStructBegin(DecryptRequest.STRUCT_DESC);
            // stage is written even when its set bit is clear; in that case its current value, 0
            // on a fresh instance, goes on the wire.
            oprot.writeFieldBegin(DecryptRequest.STAGE_FIELD_DESC);
            oprot.writeByte(struct.stage);
            oprot.writeFieldEnd();
            // After validate this is always true, so statMachId is always written.
            if(struct.statMachId != null) {
                oprot.writeFieldBegin(DecryptRequest.STAT_MACH_ID_FIELD_DESC);
                oprot.writeString(struct.statMachId);
                oprot.writeFieldEnd();
            }

            // An optional string that is null is left out of the stream entirely, and the reader
            // then leaves it null.
            if(struct.data != null && struct.isSetData()) {
                oprot.writeFieldBegin(DecryptRequest.DATA_FIELD_DESC);
                oprot.writeString(struct.data);
                oprot.writeFieldEnd();
            }

            if(struct.certificate != null && struct.isSetCertificate()) {
                oprot.writeFieldBegin(DecryptRequest.CERTIFICATE_FIELD_DESC);
                oprot.writeString(struct.certificate);
                oprot.writeFieldEnd();
            }

            if(struct.internRandom != null && struct.isSetInternRandom()) {
                oprot.writeFieldBegin(DecryptRequest.INTERN_RANDOM_FIELD_DESC);
                oprot.writeString(struct.internRandom);
                oprot.writeFieldEnd();
            }

            // The stop marker ends the struct; the reader's loop returns only when it meets it.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
    }

    /**
     * Ties each field to its wire id and name, for the generic TBase methods that take a field
     * selector.
     */
    public static enum Field implements TFieldIdEnum {
        STAGE((short)1, "stage"),
        STAT_MACH_ID((short)2, "statMachId"),
        DATA((short)3, "data"),
        CERTIFICATE((short)4, "certificate"),
        INTERN_RANDOM((short)5, "internRandom");

        /**
         * Filled once by the static block below, with each constant stored under its wire field
         * name.
         */
        private static final Map<String, DecryptRequest.Field> byName = new HashMap<>();
        private final short thriftId;
        private final String fieldName;

        /**
         * Maps a wire id to its constant: 3 gives DATA, and any id outside 1 to 5, such as 6,
         * gives null.
         */
        public static DecryptRequest.Field findByThriftId(int fieldId) {
            switch(fieldId) {
                case 1:
                    return STAGE;
                case 2:
                    return STAT_MACH_ID;
                case 3:
                    return DATA;
                case 4:
                    return CERTIFICATE;
                case 5:
                    return INTERN_RANDOM;
                default:
                    return null;
            }
        }

        private Field(short thriftId, String fieldName) {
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
            // Runs when the enum class initializes, after the constants have been built, so every
            // constant is present when the map is filled.
            for (DecryptRequest.Field field : EnumSet.allOf(DecryptRequest.Field.class)) {
                byName.put(field.getFieldName(), field);
            }
        }
    }
}
