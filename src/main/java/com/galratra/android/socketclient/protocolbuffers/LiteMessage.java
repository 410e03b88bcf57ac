/*
 * Stores protobuf lite messages as a flat array of slots whose meaning comes from a shared Type,
 * so that message classes only wrap slot indexes. A LiteBuilder collects values, and buildPartial
 * copies its slots into a new message through Type.mk. The message's writeTo and getSerializedSize
 * walk the same slots with Type.kind to emit or size each field. Parsing runs the other way: Type,
 * acting as the Parser, fills a fresh builder from a CodedInputStream and builds it. Message,
 * builder and parser all read the one Type, whose spec string fixes the slot count.
 */
package com.galratra.android.socketclient.protocolbuffers;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Common base of the A2User and ImUser messages (protobuf 2.x lite). A message keeps its fields in
 * slots; slot s is field number s + 1 and its kind is letter s of the type's spec: i int32, l int64,
 * b bool, e enum, s string, y bytes, m message, upper case for a repeated field. An unset field reads
 * as the protobuf default (0, false, "", empty bytes, the enum's first constant, the default
 * message, an empty list). Fields are written in slot order, repeated ones unpacked; on parsing,
 * packed repeated numbers are accepted and unknown fields or enum numbers are skipped.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class LiteMessage<M extends LiteMessage<M, B>, B extends LiteMessage.LiteBuilder<M, B>> extends GeneratedMessageLite {
    // Shared by every message and builder of the type; it decides each slot's kind, default and
    // referenced enum or message type.
    final Type<M, B> t;
    final Object[] v;
    // Cached serialized size, -1 until first computed; the cache holds because this class never
    // writes v after construction and buildPartial hands each message its own slot copy with
    // unmodifiable lists.
    private int size = -1;

    LiteMessage(Type<M, B> t, Object[] v) {
        this.t = t;
        this.v = v;
    }

    /** Value of slot s, or its default when unset; a repeated slot gives its list. */
    final <T> T g(int s) {
        Object x = v[s];
        return (T) (x != null ? x : t.zero(s));
    }

    // True only for a slot that was set; an explicit value equal to the default still counts, as
    // does a repeated slot given an empty setAll.
    final boolean has(int s) {
        return v[s] != null;
    }

    final int count(int s) {
        // Goes through g, so an unset repeated slot counts as 0.
        return this.<List>g(s).size();
    }

    final <T> T at(int s, int i) {
        // Throws IndexOutOfBoundsException when i is outside 0 to count(s) - 1.
        return (T) this.<List>g(s).get(i);
    }

    @Override
    public M getDefaultInstanceForType() {
        return t.def();
    }

    @Override
    public B newBuilderForType() {
        return t.bk.get();
    }

    @Override
    public B toBuilder() {
        // The new builder receives copies of this message's repeated lists through mergeFrom, so
        // editing it leaves this message unchanged.
        return t.bk.get().mergeFrom((M) this);
    }

    @Override
    public Parser<M> getParserForType() {
        return t;
    }

    @Override
    public final boolean isInitialized() {
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream out) throws IOException {
        // Runs the size pass first so the cache is filled before bytes go out; each nested message
        // written by writeMessage takes its length prefix from its own getSerializedSize.
        getSerializedSize();
        for (int s = 0; s < v.length; s++) {
            for (Object x : items(s)) {
                // Field number is slot plus one, so slot 0 is written as field 1.
                int n = s + 1;
                switch (t.kind(s)) {
                    case 'i': out.writeInt32(n, (Integer) x); break;
                    case 'l': out.writeInt64(n, (Long) x); break;
                    case 'b': out.writeBool(n, (Boolean) x); break;
                    case 'e': out.writeEnum(n, ((Internal.EnumLite) x).getNumber()); break;
                    case 's': out.writeString(n, (String) x); break;
                    case 'y': out.writeBytes(n, (ByteString) x); break;
                    default: out.writeMessage(n, (MessageLite) x);
                }
            }
        }
    }

    @Override
    public int getSerializedSize() {
        // Computed once; an empty message caches 0, which fails the size < 0 test on later calls
        // and so is reused.
        if (size < 0) {
            int sum = 0;
            for (int s = 0; s < v.length; s++) {
                for (Object x : items(s)) {
                    int n = s + 1;
                    switch (t.kind(s)) {
                        case 'i': sum += CodedOutputStream.computeInt32Size(n, (Integer) x); break;
                        case 'l': sum += CodedOutputStream.computeInt64Size(n, (Long) x); break;
                        case 'b': sum += CodedOutputStream.computeBoolSize(n, (Boolean) x); break;
                        case 'e': sum += CodedOutputStream.computeEnumSize(n, ((Internal.EnumLite) x).getNumber()); break;
                        case 's': sum += CodedOutputStream.computeStringSize(n, (String) x); break;
                        case 'y': sum += CodedOutputStream.computeBytesSize(n, (ByteString) x); break;
                        default: sum += CodedOutputStream.computeMessageSize(n, (MessageLite) x);
                    }
                }
            }
            size = sum;
        }
        return size;
    }

    private List<?> items(int s) {
        Object x = v[s];
        // Unset slots yield nothing, so they are neither written nor counted; a set singular value
        // is wrapped so the loops above treat both slot forms alike.
        return x == null ? Collections.emptyList() : t.repeated(s) ? (List<?>) x : Collections.singletonList(x);
    }

    /** Builder over the same slots; setters refuse null as protoc's do. */
    public abstract static class LiteBuilder<M extends LiteMessage<M, B>, B extends LiteBuilder<M, B>> extends GeneratedMessageLite.Builder<M, B> {
        final Type<M, B> t;
        Object[] v;

        LiteBuilder(Type<M, B> t) {
            this.t = t;
            this.v = new Object[t.k.length()];
        }

        final B set(int s, Object x) {
            // Storing null would make the slot read as unset, so it is refused instead.
            if (x == null) {
                throw new NullPointerException();
            }
            v[s] = x;
            return (B) this;
        }

        final B add(int s, Object x) {
            if (x == null) {
                throw new NullPointerException();
            }
            list(s).add(x);
            return (B) this;
        }

        final B addAll(int s, Iterable<?> xs) {
            // Adds one element at a time; if an element is null, the ones before it stay added
            // when the exception leaves.
            for (Object x : xs) {
                add(s, x);
            }
            return (B) this;
        }

        final B setAll(int s, Iterable<?> xs) {
            // Dropping the old list makes this replace rather than append; the list call then
            // keeps the slot set even when xs is empty.
            v[s] = null;
            list(s);
            return addAll(s, xs);
        }

        private List<Object> list(int s) {
            if (v[s] == null) {
                v[s] = new ArrayList<>();
            }
            return (List<Object>) v[s];
        }

        @Override
        public B clear() {
            v = new Object[v.length];
            return (B) this;
        }

        @Override
        public B clone() {
            // Goes through a built message so the copy gets its own repeated lists rather than
            // sharing this builder's ArrayLists.
            return t.bk.get().mergeFrom(buildPartial());
        }

        @Override
        public M getDefaultInstanceForType() {
            return t.def();
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public M build() {
            // With isInitialized always true there are no required fields to check, so build never
            // fails for missing values.
            return buildPartial();
        }

        @Override
        public M buildPartial() {
            // The shallow clone shares singular values; repeated lists are copied and wrapped
            // unmodifiable so later add calls on this builder do not reach the message.
            Object[] copy = v.clone();
            for (int s = 0; s < copy.length; s++) {
                if (copy[s] != null && t.repeated(s)) {
                    copy[s] = Collections.unmodifiableList(new ArrayList<>((List<?>) copy[s]));
                }
            }
            return t.mk.apply(copy);
        }

        @Override
        public B mergeFrom(M other) {
            // Repeated slots append the other's elements, a singular message set on both sides
            // merges field by field, and any other set value overwrites; slots unset in other are
            // left alone.
            for (int s = 0; s < v.length; s++) {
                Object x = other.v[s];
                if (x != null) {
                    if (t.repeated(s)) {
                        list(s).addAll((List<?>) x);
                    } else if (t.kind(s) == 'm' && v[s] != null) {
                        v[s] = ((LiteMessage) v[s]).toBuilder().mergeFrom((LiteMessage) x).buildPartial();
                    } else {
                        v[s] = x;
                    }
                }
            }
            return (B) this;
        }

        @Override
        public B mergeFrom(CodedInputStream in, ExtensionRegistryLite reg) throws IOException {
            while (true) {
                // readTag gives 0 at end of input or of a nested message's limit, which ends this
                // message.
                int tag = in.readTag();
                if (tag == 0) {
                    return (B) this;
                }
                // A tag is field number << 3 | wire type; tag 26 is field 3 with wire type 2, so
                // slot 2.
                int s = (tag >>> 3) - 1;
                int wire = tag & 7;
                char k = s < v.length ? t.kind(s) : 0;
                // Strings, bytes and messages arrive length-delimited (wire 2), every other kind
                // as a varint (wire 0).
                int want = k == 's' || k == 'y' || k == 'm' ? 2 : 0;
                // Skips unknown field numbers and any wire type mismatch, except wire 2 on a
                // repeated slot, which is read as a packed run; skipField returns false on an
                // end-group tag, which ends this message.
                if (k == 0 || wire != want && !(wire == 2 && t.repeated(s))) {
                    if (!in.skipField(tag)) {
                        return (B) this;
                    }
                } else if (wire != want) {
                    // Packed run: the varint length bounds the loop, so a repeated int32 in slot 2
                    // sent as tag 26, length 3, bytes 1 2 3 adds 1, 2 and 3; popLimit restores the
                    // outer bound.
                    int limit = in.pushLimit(in.readRawVarint32());
                    while (in.getBytesUntilLimit() > 0) {
                        take(s, read(in, reg, s, k));
                    }
                    in.popLimit(limit);
                } else {
                    take(s, read(in, reg, s, k));
                }
            }
        }

        private Object read(CodedInputStream in, ExtensionRegistryLite reg, int s, char k) throws IOException {
            switch (k) {
                case 'i': return in.readInt32();
                case 'l': return in.readInt64();
                case 'b': return in.readBool();
                // Unknown enum numbers come back null here and take drops them, so they are not
                // kept.
                case 'e': return t.enumOf(s, in.readEnum());
                case 's': return in.readString();
                case 'y': return in.readBytes();
                default:
                    // A singular message field seen again merges into the value already read; a
                    // repeated one, or a first occurrence, starts from an empty builder of the
                    // slot's referenced Type.
                    LiteBuilder b = v[s] != null && !t.repeated(s) ? ((LiteMessage) v[s]).toBuilder() : (LiteBuilder) ((Type) t.r[s]).bk.get();
                    in.readMessage(b, reg);
                    return b.buildPartial();
            }
        }

        private void take(int s, Object x) {
            // Null comes only from an unknown enum number; singular values overwrite, so the last
            // occurrence wins.
            if (x != null) {
                if (t.repeated(s)) {
                    list(s).add(x);
                } else {
                    v[s] = x;
                }
            }
        }
    }

    /** One message type: its field kinds, enum classes / message types per slot, and its parser. */
    static final class Type<M extends LiteMessage<M, B>, B extends LiteBuilder<M, B>> extends AbstractParser<M> {
        /**
         * Spec string; its length is the slot count used by builders and the default instance.
         */
        final String k;
        /**
         * Enum class or message Type for e, E, m and M slots, null elsewhere.
         */
        final Object[] r;
        final Function<Object[], M> mk;
        final Supplier<B> bk;
        private M def;

        /** refs: for each e/E slot its enum class, for each m/M slot the message's Type, in slot order. */
        Type(String k, Function<Object[], M> mk, Supplier<B> bk, Object... refs) {
            this.k = k;
            this.mk = mk;
            this.bk = bk;
            this.r = new Object[k.length()];
            // j walks refs only for slots that need one; spec "sEm" with refs (X, Y) sets r[1] = X
            // and r[2] = Y.
            for (int s = 0, j = 0; s < r.length; s++) {
                if ("eEmM".indexOf(k.charAt(s)) >= 0) {
                    r[s] = refs[j++];
                }
            }
        }

        /**
         * Synchronized so every caller gets the same instance, built from all-unset slots on first
         * use.
         */
        synchronized M def() {
            if (def == null) {
                def = mk.apply(new Object[k.length()]);
            }
            return def;
        }

        char kind(int s) {
            return Character.toLowerCase(k.charAt(s));
        }

        boolean repeated(int s) {
            return Character.isUpperCase(k.charAt(s));
        }

        Object zero(int s) {
            if (repeated(s)) {
                return Collections.emptyList();
            }
            switch (kind(s)) {
                case 'i': return 0;
                case 'l': return 0L;
                case 'b': return false;
                case 's': return "";
                case 'y': return ByteString.EMPTY;
                // The default is the first constant in declaration order, whatever its number.
                case 'e': return ((Class<?>) r[s]).getEnumConstants()[0];
                // Covers m: the referenced Type's own default instance.
                default: return ((Type) r[s]).def();
            }
        }

        Object enumOf(int s, int number) {
            // Linear scan over the constants; a number no constant has gives null.
            for (Object c : ((Class<?>) r[s]).getEnumConstants()) {
                if (((Internal.EnumLite) c).getNumber() == number) {
                    return c;
                }
            }
            return null;
        }

        @Override
        public M parsePartialFrom(CodedInputStream in, ExtensionRegistryLite reg) throws InvalidProtocolBufferException {
            // Failures carry the partly filled message, so callers can see what was read before
            // the error; other IOExceptions are rewrapped with their message.
            B b = bk.get();
            try {
                b.mergeFrom(in, reg);
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(b.buildPartial());
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(b.buildPartial());
            }
            return b.buildPartial();
        }
    }
}
