// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.rfid.RC663: a simulated contactless reader.
package com.datecs.pinpad.rfid;

import com.datecs.pinpad.Pinpad;

/**
 * enable() reports the card in {@link #card} to the listener on a new thread. The card is static, like a
 * physical card that stays on the reader, so data written through one RC663 can be read through the next.
 */
public class RC663 implements AutoCloseable {
    public interface CardListener { void onCardDetect(ContactlessCard card); }

    /** The card on the reader; set another card, or null for "no card". */
    public static volatile ContactlessCard card = new ISO14443Card(new byte[] {0x04, 0x3A, 0x5C, 0x12});

    private final Pinpad pinpad;
    private volatile CardListener listener;
    private volatile boolean enabled;

    public RC663(Pinpad pinpad) { this.pinpad = pinpad; }

    public void setCardListener(CardListener l) { listener = l; }

    public void enable() {
        enabled = true;
        final ContactlessCard c = card;
        if (c != null) new Thread(() -> { CardListener l = listener; if (enabled && l != null) l.onCardDetect(c); }).start();
    }

    public void disable() { enabled = false; }

    @Override public void close() { disable(); }
}
