// Stand-in for the HMS scan kit's WriterException: thrown when a barcode bitmap cannot be drawn.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
