// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.STSRICard: a simulated card of 128 4-byte blocks.
package com.datecs.pinpad.rfid;

import java.io.IOException;

public class STSRICard extends ContactlessCard {
    public final int blockSize = 4;

    public STSRICard(byte[] uid) { super(uid, 128 * 4); }

    public void writeBlock(int block, byte[] data) throws IOException {
        if (data.length != blockSize) throw new IOException("Block data must be 4 bytes");
        put(block * blockSize, data);
    }

    public byte[] readBlock(int block) throws IOException { return get(block * blockSize, blockSize); }
}
