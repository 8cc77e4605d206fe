package com.renvenix.baselib.battery.api;

import android.os.Handler;

public interface TCInterfaceAPI {
    boolean closeConnection();

    boolean flushReadBuffer();

    boolean isConnected();

    default boolean readBuffer(byte[] pbuf, int length, int timeoutMS, int type) {
        return false;
    }

    default boolean readBuffer(byte[] pbuf, byte[] cmd, long[] cmdTime, int type) {
        return false;
    }

    boolean reopenConnection(int i);

    boolean writeBuffer(byte[] buf, int offset, int length);

    boolean writeBuffer(byte[] buf, int offset, int length, int cmdType, Handler mHandler, long startTime);
}
