package com.selrelix.fastlane.wallet.Device_Bundle.tlv;

/**
 * A BER-TLV tag, kept as the int of its bytes (0x5F24 for "5F 24"). Equal by value, so it can be
 * a map key.
 */
public class Tag {

    private final int value;

    public Tag(int value) {
        this.value = value;
    }

    /**
     * Bit 6 (0x20) of the first tag byte.
     */
    public boolean isConstructed() {
        int first = value;
        while ((first & ~0xFF) != 0) {
            first >>>= 8;
        }
        return (first & 0x20) != 0;
    }

    public int toIntValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Tag && ((Tag) o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return Integer.toHexString(value);
    }
}
