/*
 * Holds one tag-length-value element, either built from tag and value with the length derived, or
 * as parsed with its length bytes kept as read. encode always recomputes the length from the
 * value, so the stored length fields never affect the output.
 */
package com.landicorp.android.core;

/**
 * One TLV element: tag bytes, the length as read (and its encoded bytes) and the value.
 * encode() gives tag, BER length (TlvUtils.encodeLength) and value, which TlvUtils.readEntry reads back.
 */
public class TlvEntry {
    private byte[] tag;
    private int length;
    private byte[] lengthBytes;
    private byte[] value;

    public TlvEntry(byte[] tag, byte[] value) {
        this.tag = tag;
        // A null value becomes empty, so length is 0 and encode still works.
        this.value = value == null ? new byte[0] : value;
        this.length = this.value.length;
        this.lengthBytes = TlvUtils.encodeLength(this.length);
    }

    public TlvEntry(byte[] tag, int length, byte[] lengthBytes, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.lengthBytes = lengthBytes;
        this.value = value;
    }

    public byte[] getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] encode() {
        byte[] len = TlvUtils.encodeLength(value.length);
        // A 2-byte tag and a 3-byte value with a 1-byte length give 6 bytes.
        byte[] result = new byte[tag.length + len.length + value.length];
        System.arraycopy(tag, 0, result, 0, tag.length);
        System.arraycopy(len, 0, result, tag.length, len.length);
        System.arraycopy(value, 0, result, tag.length + len.length, value.length);
        return result;
    }
}
