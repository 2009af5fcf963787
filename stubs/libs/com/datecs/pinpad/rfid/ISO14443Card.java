// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.ISO14443Card: a simulated 1 KB card of 64 16-byte blocks.
package com.datecs.pinpad.rfid;

import java.io.IOException;

/** Blocks are grouped 4 to a sector; read16/write16 need a prior authenticate on the same sector (any 6-byte key). */
public class ISO14443Card extends ContactlessCard {
    private int sector = -1;

    public ISO14443Card(byte[] uid) { super(uid, 64 * 16); }

    public boolean initialize() throws IOException { sector = -1; return true; }

    public void authenticate(char keyType, int block, byte[] key) throws IOException {
        if (key == null || key.length != 6) throw new IOException("Authentication failed");
        sector = block / 4;
    }

    public void write16(int block, byte[] data) throws IOException {
        if (data.length != 16) throw new IOException("Block data must be 16 bytes");
        put(checked(block) * 16, data);
    }

    public byte[] read16(int block) throws IOException { return get(checked(block) * 16, 16); }

    private int checked(int block) throws IOException {
        if (block / 4 != sector) throw new IOException("Sector not authenticated");
        return block;
    }
}
