package com.selrelix.fastlane.wallet.Device_Bundle;

import com.datecs.pinpad.Pinpad;
import com.selrelix.fastlane.wallet.utils.Log;

import java.io.IOException;

/**
 * Standard screens of the pinpad display. The stand-in SDK has no display, so each screen is only
 * logged; a null pinpad means there is no connection and gives an IOException, which the callers
 * treat as a lost link.
 */
public class PinpadHelper {

    private static void show(Pinpad pinpad, String screen) throws IOException {
        if (pinpad == null) {
            throw new IOException("Pinpad is not connected");
        }
        Log.d(LoyaltyMainActivity.LOG_TAG, "Pinpad screen: " + screen);
    }

    public static void initScreen(Pinpad pinpad) throws IOException {
        show(pinpad, "IDLE");
    }

    public static void presentCard(Pinpad pinpad) throws IOException, TransactionException {
        show(pinpad, "PRESENT CARD");
    }

    public static void processingCard(Pinpad pinpad) throws IOException, TransactionException {
        show(pinpad, "PROCESSING");
    }

    public static void cardReadTimeout(Pinpad pinpad) throws IOException {
        show(pinpad, "NO CARD DETECTED");
    }

    public static void showAborted(Pinpad pinpad) throws IOException {
        show(pinpad, "TRANSACTION ABORTED");
    }

    public static void showBusy(Pinpad pinpad) throws IOException {
        show(pinpad, "PLEASE WAIT");
    }
}
