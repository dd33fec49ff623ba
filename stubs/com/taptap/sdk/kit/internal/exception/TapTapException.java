// Stand-in for the TapTap SDK's exception: an Exception with a message.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
