// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.ISO15693Card: a simulated card of 64 4-byte blocks.
package com.datecs.pinpad.rfid;

import java.io.IOException;

public class ISO15693Card extends ContactlessCard {
    public final int blockSize = 4, maxBlocks = 64;

    public ISO15693Card(byte[] uid) { super(uid, 64 * 4); }

    /** One status byte per block; 0 = unlocked. */
    public byte[] getBlocksSecurityStatus(int firstBlock, int count) throws IOException {
        get(firstBlock * blockSize, count * blockSize);
        return new byte[count];
    }

    public void write(int firstBlock, byte[] data) throws IOException { put(firstBlock * blockSize, data); }

    public byte[] read(int firstBlock, int count) throws IOException { return get(firstBlock * blockSize, count * blockSize); }
}
