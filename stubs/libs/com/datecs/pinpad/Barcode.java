// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.Barcode: one scanned barcode.
package com.datecs.pinpad;

public class Barcode {
    private final String type, data;

    public Barcode(String type, String data) { this.type = type; this.data = data; }

    public String getTypeString() { return type; }
    public String getDataString() { return data; }
}
