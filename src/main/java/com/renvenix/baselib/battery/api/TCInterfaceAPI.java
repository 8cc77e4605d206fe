/*
 * Contract for a byte-level link to the battery device: connection checks and reopening, flushing
 * and reading, and two write forms. One write form also takes a command type, a Handler and a
 * start time, which BaseCmd relies on to receive replies.
 */
package com.renvenix.baselib.battery.api;

import android.os.Handler;

public interface TCInterfaceAPI {
    boolean closeConnection();

    boolean flushReadBuffer();

    boolean isConnected();

    /**
     * Both read overloads default to false, so an implementation that doesn't override them
     * reports every read as failed.
     */
    default boolean readBuffer(byte[] buffer, int offset, int byteToRead, int timeout) {
        return false;
    }

    default boolean readBuffer(byte[] buffer1, byte[] buffer2, long[] timeStamp, int timeout) {
        return false;
    }

    boolean reopenConnection(int timeout);

    boolean writeBuffer(byte[] buf, int offset, int length);

    boolean writeBuffer(byte[] buf, int offset, int length, int cmdType, Handler mHandler, long startTime);
}
