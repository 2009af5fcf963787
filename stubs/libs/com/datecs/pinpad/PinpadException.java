// Stand-in for the Datecs pinpad SDK's com.datecs.pinpad.PinpadException: a device-reported error.
package com.datecs.pinpad;

import java.io.IOException;

public class PinpadException extends IOException {
    public PinpadException(String message) { super(message); }
}
