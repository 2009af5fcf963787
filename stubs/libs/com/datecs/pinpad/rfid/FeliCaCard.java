// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.FeliCaCard: a simulated card of 64 16-byte blocks.
package com.datecs.pinpad.rfid;

import java.io.IOException;

/** The service code is accepted but all services share one block store. */
public class FeliCaCard extends ContactlessCard {
    public FeliCaCard(byte[] uid) { super(uid, 64 * 16); }

    public void write(int serviceCode, int firstBlock, byte[] data) throws IOException { put(firstBlock * 16, data); }

    public byte[] read(int serviceCode, int firstBlock, int count) throws IOException { return get(firstBlock * 16, count * 16); }
}
