package com.selrelix.fastlane.wallet.Device_Bundle;

/**
 * A pinpad transaction that could not be completed.
 */
public class TransactionException extends Exception {

    public TransactionException(String message) {
        super(message);
    }
}
