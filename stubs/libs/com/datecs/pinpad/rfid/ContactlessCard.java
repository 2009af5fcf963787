// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.ContactlessCard: a simulated card with in-memory storage.
package com.datecs.pinpad.rfid;

import java.io.IOException;
import java.util.Arrays;

public class ContactlessCard {
    public final byte[] uid;
    private final byte[] memory;

    protected ContactlessCard(byte[] uid, int memorySize) { this.uid = uid.clone(); memory = new byte[memorySize]; }

    synchronized byte[] get(int offset, int length) throws IOException {
        check(offset, length);
        return Arrays.copyOfRange(memory, offset, offset + length);
    }

    synchronized void put(int offset, byte[] data) throws IOException {
        check(offset, data.length);
        System.arraycopy(data, 0, memory, offset, data.length);
    }

    private void check(int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || offset + length > memory.length) throw new IOException("Address out of card memory");
    }
}
