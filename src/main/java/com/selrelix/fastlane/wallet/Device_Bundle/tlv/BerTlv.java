package com.selrelix.fastlane.wallet.Device_Bundle.tlv;

import com.selrelix.fastlane.wallet.Device_Bundle.util.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One BER-TLV node. The parsers take a run of TLVs at one level and throw
 * IllegalArgumentException on malformed data.
 */
public class BerTlv {

    private final Tag tag;
    private final byte[] value;

    private BerTlv(Tag tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public Tag getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public String getValueAsHexString() {
        return HexUtil.byteArrayToHexString(value);
    }

    public static List<BerTlv> createList(byte[] data) {
        List<BerTlv> list = new ArrayList<>();
        int pos = 0;
        while (pos < data.length) {
            // Tag: low 5 bits all set means more tag bytes follow while bit 8 is set.
            int tag = data[pos++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                int b;
                do {
                    if (pos >= data.length || tag > 0xFFFFFF) throw new IllegalArgumentException("Bad tag");
                    b = data[pos++] & 0xFF;
                    tag = (tag << 8) | b;
                } while ((b & 0x80) != 0);
            }
            // Length: short form under 0x80, else 0x81..0x84 give the count of length bytes.
            if (pos >= data.length) throw new IllegalArgumentException("Missing length");
            int length = data[pos++] & 0xFF;
            if (length > 0x80 && length <= 0x84) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    if (pos >= data.length) throw new IllegalArgumentException("Bad length");
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            } else if (length >= 0x80) {
                throw new IllegalArgumentException("Bad length");
            }
            if (length < 0 || length > data.length - pos) throw new IllegalArgumentException("Value out of data");
            list.add(new BerTlv(new Tag(tag), Arrays.copyOfRange(data, pos, pos + length)));
            pos += length;
        }
        return list;
    }

    /**
     * Top-level tags to values; a repeated tag keeps its first value.
     */
    public static Map<Tag, byte[]> createMap(byte[] data) {
        Map<Tag, byte[]> map = new LinkedHashMap<>();
        for (BerTlv tlv : createList(data)) {
            if (!map.containsKey(tlv.tag)) {
                map.put(tlv.tag, tlv.value);
            }
        }
        return map;
    }
}
