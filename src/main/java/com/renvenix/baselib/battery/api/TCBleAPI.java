/*
 * Manages one Bluetooth LE link to a battery device: it scans, opens a GATT connection, finds a
 * fixed service with a notify characteristic and a write characteristic, then writes request bytes
 * and reads reply bytes. Incoming notifications are appended by onCharacteristicChanged to the
 * BleReader buffer, which the blocking readBuffer methods poll. Outgoing data leaves in 20-byte
 * packets, paced by isBleSendFinish, which onCharacteristicWrite sets back. connectState is shared
 * between the GATT callback thread and callers, and openConnection busy-waits until
 * findCharacteristic sets STATE_CONNECTED. Disconnects trigger a limited number of reconnect
 * attempts, and state changes are posted to an OnStateChangeListener.
 */
package com.renvenix.baselib.battery.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.renvenix.baselib.utils.ByteHexHelper;
import com.renvenix.baselib.utils.JXLog;
import com.renvenix.baselib.utils.NLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Singleton reached through getDefault. A link counts as usable only once service discovery has
 * found both characteristics, not when the GATT link itself comes up.
 */
public class TCBleAPI implements TCInterfaceAPI {
    private static final String TAG = TCBleAPI.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getDefault publishes a fully built instance.
     */
    private static volatile TCBleAPI mDefault = null;
    /**
     * Static and shared: the constructor creates it, and each six-argument writeBuffer call
     * replaces it with the caller's handler, which may be null. It receives notification messages
     * and state updates.
     */
    private static Handler mHandler;
    /**
     * Chunk size used by writeBuffer when it splits data into packets.
     */
    public static final int MAX_PACKET_SIZE = 20;
    /**
     * readBuffer clamps its timeout into the range MIN_TIMEOUT..MAX_TIMEOUT.
     */
    public static final int MAX_TIMEOUT = 50000;    //ms
    public static final int MIN_TIMEOUT = 200;      //ms
    /**
     * Values held by connectState. They are distinct from the OnStateChangeListener codes 0..2.
     */
    public static final int STATE_NONE = 200;
    public static final int STATE_CONNECTING = 202;
    public static final int STATE_CONNECTED = 203;
    public static final int STATE_OFF = BluetoothAdapter.STATE_OFF;

    /**
     * startConnection resets the budget to 3. reConnectBluetoothDeviceHandler retries only while
     * more than 1 remains, so each startConnection allows at most two automatic reopens: 3 becomes
     * 2, 2 becomes 1, and at 1 it gives up.
     */
    private static final int AUTO_RECONNECT_COUNT = 3;    //自动重连的最大次数

    private Context context;
    private BluetoothAdapter mBTAdapter;
    /**
     * Holds the service and characteristics found after discovery. reset() clears them at the
     * start of each discovery.
     */
    private BLE_Connection ble_connection = new BLE_Connection();
    private BluetoothDevice mBTDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * False only while a packet written by writeBuffer awaits its write callback. It is set back
     * by onCharacteristicWrite, by write timeouts and failures, and at the start of every
     * readBuffer call.
     */
    private volatile boolean isBleSendFinish = true;
    /**
     * Recorded by openConnection before the link is up, so reopenConnection can retry the same
     * address.
     */
    private String mConnectedAddress;
    // async ble packet reader
    private BleReader mReader = new BleReader();

    /**
     * Copied into Message.what for every notification sent to mHandler.
     */
    private int mSendType;
    /**
     * Only read by requestMtu.
     */
    private int mBleMTU = 20;
    private LeScanWatchdog mScanWatchdog = new LeScanWatchdog();
    /**
     * Decremented only by reConnectBluetoothDeviceHandler.
     */
    private int mAutoReConnect;                                               //剩余自动重连的次数
    private OnDisConnectListener mOnDisConnectListener;                       //连接失败时回调监听器
    /**
     * Receives STATE_CONNECTING, STATE_TIME_OUT and STATE_CONNECTED through notifyState.
     */
    private OnStateChangeListener mOnStateChangeListener;

    public interface OnDisConnectListener {
        void onDisConnect();
    }

    /**
     * 向上回调的监听器
     */
    public interface OnStateChangeListener {
        /**
         * Listener-side codes, separate from the connectState values 200..203.
         */
        int STATE_CONNECTING = 0;
        int STATE_TIME_OUT = 1;
        int STATE_CONNECTED = 2;

        void onChange(int state);
    }

    /**
     * Fixed in the constructor, depending on whether BluetoothManager returned an adapter.
     */
    private boolean btSupport;
    /**
     * Caller's scan callback. It is null outside a scan. mScanCallback forwards results only while
     * it is set, and the watchdog checks it to tell whether a scan is still running.
     */
    private BluetoothAdapter.LeScanCallback userScanCallback;
    /**
     * One of STATE_NONE, STATE_CONNECTING or STATE_CONNECTED. It is written both by callers and by
     * the GATT callbacks.
     */
    private int connectState;

    /**
     * The adapter always receives this one wrapper object, so stopLeScan can stop the scan with
     * the same object whatever callback the caller passed.
     */
    private BluetoothAdapter.LeScanCallback mScanCallback =new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (userScanCallback != null) {
                userScanCallback.onLeScan(device, rssi, scanRecord);
            }
        }
    };
    /**
     * GATT events for every handle created by openConnection arrive here. Handles other than
     * mBluetoothGatt are treated as stale.
     */
    private BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (mBluetoothGatt != null && mBluetoothGatt.equals(gatt)
                    && newState == BluetoothProfile.STATE_CONNECTED) {
                // The link is up, but the state stays CONNECTING until onServicesDiscovered finds
                // the characteristics.
                setConnectState(STATE_CONNECTING);
                JXLog.d(TAG, "connect to GATT service.");
                try {
                    // Waits 200 ms on the callback thread before starting service discovery.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mBluetoothGatt.discoverServices();
            } else if (mBluetoothGatt != null && mBluetoothGatt.equals(gatt)
                    && newState == BluetoothProfile.STATE_DISCONNECTED) {
                JXLog.d(TAG, "disconnect to GATT service.");
                // Closing first resets connectState to STATE_NONE, and only then does the
                // reconnect handler decide whether to retry.
                closeConnection(gatt);
                reConnectBluetoothDeviceHandler();
            } else{
                // Reached for stale handles or for intermediate states. Both paths close the
                // handle and run the reconnect logic, so such events also use up a retry.
                if (newState == BluetoothProfile.STATE_CONNECTED ||
                    newState == BluetoothProfile.STATE_DISCONNECTED)
                {
                    JXLog.d(TAG, "close last gatt not closed");
                } else {
                    JXLog.e(TAG, "force stop when otherState = " + newState);
                    // Only for states other than connected and disconnected, the handle's cache is
                    // refreshed through reflection before it is closed.
                    clearCache(gatt);
                }
                // closeConnection(gatt) resets connectState to STATE_NONE even when gatt is not
                // the current handle.
                closeConnection(gatt);
                reConnectBluetoothDeviceHandler();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            JXLog.e(TAG, "onServicesDiscovered received: " + status);
            // Discovery results from stale handles are ignored.
            if (mBluetoothGatt != null && mBluetoothGatt.equals(gatt)) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    JXLog.e(TAG, "onServicesDiscovered BluetoothGatt.GATT_SUCCESS ");
                    // Clearing first prevents characteristics from an earlier connection being
                    // reused. If none are found, setServices closes the connection.
                    ble_connection.reset();
                    ble_connection.setServices(gatt);
                }
            }
        }

        /*
        * MTU 改变的回调
        */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            JXLog.e("BleMtu", " onMtuChanged");
            // Only logged. The negotiated MTU is not stored and does not change MAX_PACKET_SIZE.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                JXLog.e("BleMtu", "onMtuChanged success MTU = " + mtu);
            } else {
                JXLog.e("BleMtu", "onMtuChanged fail ");
            }
        }

        /*
         @param characteristic (BluetoothGattCharacteristic)
                    The new characteristic value when a characteristic changes.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Appended to the 2048-byte reader. If the packet does not fit, write returns -1 and
            // the bytes never reach readBuffer, although the handler below still gets them.
            byte[] value = characteristic.getValue();
            mReader.write(value, 0, value.length);
            if (mHandler != null) {
                // Sends a hex string of the packet to whichever handler the last six-argument
                // writeBuffer supplied. No message is sent while that handler is null.
                Message mg = mHandler.obtainMessage();
                mg.obj = ByteHexHelper.byteArrayToHexStr(characteristic.getValue());
                mg.what = mSendType;
                mHandler.sendMessage(mg);
            }
            NLog.d(TAG, "onCharacteristicChanged:>>>>>>  notifyChanged:" + ByteHexHelper.byteArrayToHexStr(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Once closeConnection has cleared the handle, late callbacks are ignored and leave
            // isBleSendFinish unchanged.
            if (mBluetoothGatt == null) {
                return;
            }
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Releases writeBuffer's wait for the next packet. The write status is not checked.
            isBleSendFinish = true;
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            JXLog.d_bytes(TAG, "onCharacteristicRead", characteristic.getValue());
        }
    };

    /**
     * Only the context from the first call is used. Later calls return the existing instance.
     */
    public static TCBleAPI getDefault(Context context) {
        if (mDefault == null) {
            synchronized (TCBleAPI.class) {
                if (mDefault == null) {
                    mDefault = new TCBleAPI(context);
                }
            }
        }
        return mDefault;
    }

    TCBleAPI(Context context) {
        // new Handler() binds to the looper of the constructing thread, so the first getDefault
        // must run on a thread that has a Looper, or Handler throws.
        mHandler = new Handler();
        // The singleton keeps the application context, not the caller's.
        this.context = context.getApplicationContext();
        // getAdapter returns null on devices without Bluetooth. Most methods then return false or
        // defaults.
        mBTAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (mBTAdapter == null) {
            btSupport = false;
        } else {
            btSupport = true;
        }
        setConnectState(STATE_NONE);
    }

    /**
     * @return true - if support, false - if not support
     */
    public boolean isBTSupport() {
        return btSupport;
    }


    /**
     * @return Bluetooth address string separated by colons
     */
    public String getAddress() {
        return mBTAdapter != null ? mBTAdapter.getAddress() : null;
    }

    /**
     * @return Bluetooth name
     */
    public String getName() {
        return mBTAdapter != null ? mBTAdapter.getName() : null;
    }

    /**
     * @return current status of Bluetooth adapter
     */
    public int getBTState() {
        return mBTAdapter != null ? mBTAdapter.getState() : BluetoothAdapter.STATE_OFF;
    }

    /**
     * @return true if enabled, or false
     */
    public boolean isBTEnabled() {
        return mBTAdapter != null && mBTAdapter.isEnabled();
    }

    private void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    /**
     * @return current status of Bluetooth connect
     */
    public int getConnectState() {
        return connectState;
    }

    /**
     * Request to open Bluetooth adapter
     *
     * @return true if successful, or false
     */
    public boolean openBluetooth() {
        // Returns true only when an enable request was actually made and accepted. An adapter that
        // is already enabled also yields false.
        try {
            if (mBTAdapter == null)
                return false;
            if (!mBTAdapter.isEnabled()) {
                boolean b = mBTAdapter.enable();
                NLog.d("BleDebug", "openBluetooth isEnable=" + b);
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            JXLog.e(TAG, "open bluetooth exception: " + e.getMessage());
        }
        return false;
    }

    /**
     * @return true if successful, or false
     */
    public boolean closeBluetooth() {
        // Returns true when there is nothing to do, either because there is no adapter or because
        // it is already off.
        boolean ret = true;
        try {
            // Disable this Bluetooth adapter
            if (mBTAdapter != null && mBTAdapter.isEnabled()) {
                ret = mBTAdapter.disable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            JXLog.e(TAG, "close bluetooth exception: " + e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * 设置蓝牙适配器状态为可发现模式
     *
     * @param time - 持续时间，单位：second, 0 < time <= 300
     * @return true if successful, or false
     */
    public boolean setDiscoverable(int time) {
        boolean ret = false;
        // Accepts 1..300 seconds. For example, 0 and 301 are rejected before any intent is built.
        if (time <= 0 || time > 300) {
            JXLog.e(TAG, "setDiscoverable error time:" + time);
            return false;
        }
        if (mBTAdapter != null) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, time);
            context.startActivity(discoverableIntent);
            // True means the request activity was started, not that discoverability was granted.
            ret = true;
        }
        return ret;
    }

    /**
     * Starts a scan for Bluetooth LE devices. Results of the scan are reported to the given callback.
     *
     * @param serviceUuids Array of services to look for
     * @return true for success
     */
    public boolean startLeScan(final UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
        // Results reach the caller's callback through the wrapper, which stopLeScan stops. Stopping
        // any earlier scan here also reports STATE_TIME_OUT if not connected.
        if (mBTAdapter == null || mBTAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }
        stopLeScan();
        try {
            // Short gap between stopping the previous scan and starting the new one.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        userScanCallback = callback;
        // The watchdog is armed before the scan starts and stops the scan after 20000 ms if it is
        // still running.
        mScanWatchdog.startLeScan();
        mBTAdapter.startLeScan(serviceUuids, mScanCallback);
        return true;
    }

    /**
     * Unlike the UUID overload, this one stops any earlier scan without reporting a timeout,
     * reports STATE_CONNECTING instead, and waits 500 ms before scanning all devices.
     */
    public boolean startLeScan(final BluetoothAdapter.LeScanCallback callback) {
        if (mBTAdapter == null || mBTAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return false;
        }

        stopLeScan(false);
        notifyState(OnStateChangeListener.STATE_CONNECTING);

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        userScanCallback = callback;
        mScanWatchdog.startLeScan();
        mBTAdapter.startLeScan(mScanCallback);
        return true;
    }

    /**
     * Stops an ongoing Bluetooth LE device scan.
     */
    public void stopLeScan() {
        stopLeScan(true);
    }

    /**
     * Clearing userScanCallback first stops forwarding of any results that arrive before the
     * adapter has stopped. notifyFailure controls whether the watchdog reports STATE_TIME_OUT.
     */
    public void stopLeScan(boolean notifyFailure) {
        userScanCallback = null;
        mBTAdapter.stopLeScan(mScanCallback);
        mScanWatchdog.stopLeScan(notifyFailure);
    }

    /**
     * Returns a BluetoothDevice object for the device specified by  address
     *
     * @param address - address in format "XX:XX:XX:XX:XX:XX"
     * @return BluetoothDevice object
     */
    public BluetoothDevice getRemoteDevice(String address) {
        return mBTAdapter.getRemoteDevice(address);
    }

    /**
     * Attempt to connect to the represented remote device.
     *
     * @param bdAddress - address in format "XX:XX:XX:XX:XX:XX"
     * @return true success
     */
    public boolean startConnection(String bdAddress) {
        // Resets the retry budget. openConnection, which reconnects also use, leaves it unchanged.
        mAutoReConnect = AUTO_RECONNECT_COUNT;
        return openConnection(bdAddress);
    }

    public boolean openConnection(String bdAddress) {
        if (mBTAdapter == null) {
            return false;
        }
        // Rejects null and malformed addresses. checkBluetoothAddress also requires uppercase hex
        // letters.
        if (!BluetoothAdapter.checkBluetoothAddress(bdAddress)) {
            JXLog.e(TAG, "bad mac address");
            return false;
        }
        mBTDevice = mBTAdapter.getRemoteDevice(bdAddress);
        // close() drops the previous handle but leaves connectState alone. A link to the same
        // address that is connected or connecting keeps its handle for the checks below.
        if (!(isConnected() || isConnecting()) || !bdAddress.equals(mConnectedAddress)) {
            close();
        }
        JXLog.d(TAG, "debug closeConnection");
        try {
            // if we have opened the same address connection, just return
            if (isConnected()) {
                if (bdAddress.equals(mConnectedAddress)) {
                    JXLog.d(TAG, "already connected");
                    return true;
                } else {
                    JXLog.d(TAG, "connect close");
                    closeConnection();
                    Thread.sleep(50);
                }
            }
            if (isConnecting()) {
                if (bdAddress.equals(mConnectedAddress)) {
                    JXLog.d(TAG, "connecting just wait");
                    // Another call is already connecting to this address, so this one polls for up
                    // to 5 s instead of opening a second handle.
                    long start = SystemClock.elapsedRealtime();
                    while (!isConnected()) {
                        if (SystemClock.elapsedRealtime() - start > 5000) {
                            JXLog.f(TAG, "connecting timeout");
                            return false;
                        }
                        Thread.sleep(10);
                    }
                    JXLog.d(TAG, "old connecting to connected");
                    return true;
                } else {
                    closeConnection();
                    Thread.sleep(50);
                }
            }
            // attention here, it's not real connection
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // autoConnect is false, so this is a direct attempt. From API 23 the LE transport
                // is forced.
                mBluetoothGatt = mBTDevice.connectGatt(context, false, mCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = mBTDevice.connectGatt(context, false, mCallback);
            }
            // connectState and the address are set right after connectGatt returns, before any
            // callback reports the link state.
            mConnectedAddress = bdAddress;
            setConnectState(STATE_CONNECTING);
            long start = SystemClock.elapsedRealtime();
            // Polls every 20 ms for up to 20 s until findCharacteristic sets STATE_CONNECTED. A
            // failed discovery leaves the state at STATE_NONE, so the loop then runs until the
            // timeout.
            while (!isConnected()) {
                if (SystemClock.elapsedRealtime() - start > 20 * 1000) {
                    JXLog.f(TAG, "check connect timeout, connect failed");
                    closeConnection();
                    return false;
                }
                Thread.sleep(20);
            }
            Thread.sleep(100);
            JXLog.d(TAG, "new connecting to connected");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            JXLog.e(TAG, "openConnection exception " + e.getMessage());
            return false;
        }
    }

    /**
     * 请求修改蓝牙通信mtu值
     */
    private boolean requestMtu() {
        // requestMtu exists only from API 21, so older versions return false.
        if (mBluetoothGatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return mBluetoothGatt.requestMtu(mBleMTU);
        } else {
            return false;
        }
    }

    private boolean isConnecting() {
        return this.connectState == STATE_CONNECTING;
    }

    @Override
    public boolean isConnected() {
        return this.connectState == STATE_CONNECTED;
    }

    /**
     * Looks up a public no-argument refresh method on the handle's runtime class and returns its
     * Boolean result. Any exception, including a missing method, is logged and yields false.
     */
    private boolean clearCache(BluetoothGatt gatt) {
        if (gatt != null) {
            try {
                Method localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod == null) {
                    JXLog.d(TAG, "clear gatt cache");
                } else {
                    return (Boolean) localMethod.invoke(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                JXLog.e(TAG, "An exception occurred while refreshing device");
            }
        }
        return false;
    }

    /**
     * Disconnects and closes only the current handle, then waits 1 s. connectState and
     * mConnectedAddress are left unchanged.
     */
    private void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBluetoothGatt = null;
        }
    }

    @Override
    public boolean closeConnection() {
        NLog.d("BleDebug", "closeConnection enter.");
        // The handle is cleared after closing, so later GATT callbacks for it are treated as
        // stale.
        boolean bRet = closeConnection(mBluetoothGatt);
        mBluetoothGatt = null;
        return bRet;
    }

    /**
     * Chooses how to close by connectState: a connecting link gets 1 s to settle before
     * disconnect, and the idle state only closes. Every path ends with STATE_NONE and returns
     * true.
     */
    private boolean closeConnection(BluetoothGatt gatt) {
        try {
            if (null == gatt) {
                JXLog.d(TAG, "close and Gatt is null ");
            } else if (isConnected()) {
                gatt.disconnect();
                gatt.close();
            } else if (isConnecting()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                }
            } else {
                NLog.d("BleDebug", "closeConnection here.gatt=" + gatt);
                if (gatt != null) {
                    gatt.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            JXLog.e(TAG, "exception when closeConnection ,exception=" + e.getMessage());
        }
        setConnectState(STATE_NONE);
        return true;
    }


    @Override
    public boolean reopenConnection(int timeout) {
        // Closes the current handle, pauses 100 ms, and reconnects to the recorded address. If
        // that address is null, openConnection rejects it and this returns false.
        closeConnection();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return openConnection(mConnectedAddress);
    }


    @Override
    public boolean flushReadBuffer() {
        // Discards unread bytes and resets both positions to 0. This is the only way BleReader
        // regains space, because writes never wrap around.
        mReader.flush();
        return true;
    }


    @Override
    public boolean writeBuffer(byte[] buffer, int offset, int count, int sendType, Handler handler, long startTime) {
        mSendType = sendType;
        mHandler = handler;
        return writeBuffer(buffer, offset, count);

    }

    /**
     * Write to remote serial device
     *
     * @param buffer - bytes write to
     * @param offset - start offset
     * @param count  - bytes size to write
     * @return true if successful, otherwise false
     */
    @Override
    public boolean writeBuffer(byte[] buffer, int offset, int count) {
        // Needs STATE_CONNECTED and a discovered write characteristic.
        if (!isConnected() || ble_connection.writeCharacteristic == null) {
            JXLog.e(TAG, "disconnected");
            return false;
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JXLog.d_bytes(TAG, "writeBuffer", buffer);
        byte[] newbuf;
        // The whole array is sent as it is. A slice is first copied into its own array.
        if (offset == 0 && count == buffer.length) {
            newbuf = buffer;
        } else {
            newbuf = new byte[count];
            System.arraycopy(buffer, offset, newbuf, 0, count);
        }
        // split into packets of MAX_PACKET_SIZE, waiting for each write callback
        if (newbuf.length > MAX_PACKET_SIZE) {
            long start;
            int sendIndex = 0, restLen = newbuf.length;
            byte[] writebuf = new byte[MAX_PACKET_SIZE];
            int index = 0;
            while (restLen > MAX_PACKET_SIZE) {
                // Waits for the previous packet, which may come from an earlier writeBuffer call.
                if (!isBleSendFinish) {
                    start = SystemClock.elapsedRealtime();
                    while (!isBleSendFinish) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (SystemClock.elapsedRealtime() - start > 3000) {
                            JXLog.e(TAG, "write packet timeout current packet index=" + index);
                            isBleSendFinish = true;
                            return false;
                        }
                    }
                }
                // Cleared before the write is queued, so this packet's callback is what sets it
                // back.
                isBleSendFinish = false;
                System.arraycopy(newbuf, sendIndex, writebuf, 0, MAX_PACKET_SIZE);
                ble_connection.writeCharacteristic.setValue(writebuf);
                sendIndex += MAX_PACKET_SIZE;
                restLen -= MAX_PACKET_SIZE;
                if (!mBluetoothGatt.writeCharacteristic(ble_connection.writeCharacteristic)) {
                    JXLog.f(TAG, "write packet failed current packet index=" + index);
                    isBleSendFinish = true;
                    return false;
                }
                index++;
                JXLog.d(TAG, "write packet");
            }
            // Waits for the last full packet before the remainder is sent.
            if (!isBleSendFinish) {
                start = SystemClock.elapsedRealtime();
                while (!isBleSendFinish) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (SystemClock.elapsedRealtime() - start > 3000) {
                        JXLog.e(TAG, "write packet timeout current packet index=" + index);
                        isBleSendFinish = true;
                        return false;
                    }
                }
            }
            isBleSendFinish = false;
            // When exactly 20 bytes remain, the modulo would give 0, so restLen is kept. For
            // example, 40 bytes go out as 20 and 20, while 45 bytes leave 45 % 20 = 5.
            if (restLen != MAX_PACKET_SIZE)
                restLen = newbuf.length % MAX_PACKET_SIZE;
            if (restLen > 0) {
                byte[] smallbuf = new byte[restLen];
                System.arraycopy(newbuf, sendIndex, smallbuf, 0, restLen);
                ble_connection.writeCharacteristic.setValue(smallbuf);
                if (!mBluetoothGatt.writeCharacteristic(ble_connection.writeCharacteristic)) {
                    isBleSendFinish = true;
                    return false;
                }
                index++;
            }
            // Returns once the final packet is queued. Its callback, or the next readBuffer call,
            // sets isBleSendFinish back.
            JXLog.d(TAG, "write finished total packets = " + index);
            return true;
        } else {
            // Data of up to 20 bytes is one write, with no wait on or change to isBleSendFinish.
            // The result only says whether the write was queued.
            ble_connection.writeCharacteristic.setValue(newbuf);
            return mBluetoothGatt.writeCharacteristic(ble_connection.writeCharacteristic);
        }
    }

    @Override
    public boolean readBuffer(byte[] rspdata, int offset, int byteToRead, int timeout) {
        // Forces the write flag true, so a pending wait left by the last write cannot block the
        // next writeBuffer.
        isBleSendFinish = true;
        if (!isConnected() || ble_connection.notifyCharacteristic == null) {
            return false;
        }

        // For example, a timeout of 50 becomes 200 and one of 60000 becomes 50000.
        if (timeout < MIN_TIMEOUT) {
            timeout = MIN_TIMEOUT;
        }
        if (timeout > MAX_TIMEOUT) {
            timeout = MAX_TIMEOUT;
        }
        // The read request's result is only logged by onCharacteristicRead. Reply bytes come from
        // notifications buffered in mReader.
        mBluetoothGatt.readCharacteristic(ble_connection.notifyCharacteristic);
        // For example, an offset of -3 gives ~(-3) = 2, so the length byte is expected at index 2.
        if (offset >= 0) {
            return readFixLengthBytes(rspdata, offset, byteToRead, timeout);
        } else {
            // a negative offset holds the complement of the length byte position
            return readVariableLengthBytes(rspdata, ~offset, timeout);
        }
    }

    /**
     * Read fix length bytes, stored from the start of buffer, with a certain timeout
     *
     * @param buffer  - the bytes buffer
     * @param offset  - added to count to bound the store index
     * @param count   - the count to read
     * @param timeout - the timeout in ms
     * @return true if successful, otherwise false
     */
    private boolean readFixLengthBytes(byte[] buffer, int offset, int count, int timeout) {
        // Copies bytes into buffer from index 0 and stops at index count + offset. It succeeds
        // once at least count bytes have arrived. The timeout measures idle time since the last
        // data, not the total. For example, with count 10, packets of 6 and 4 bytes give have_read
        // = 10 and return true.
        try {
            int have_read = 0;
            int index = 0;
            long elapsedTime = SystemClock.elapsedRealtime();
            int available;
            int read_num, tmp;
            while (true) {
                available = mReader.available();
                // Snapshot of buffered bytes. The inner loop reads at most this many, so bytes
                // arriving during the loop are picked up on the next pass.
                if (available > 0) {
                    tmp = 0;
                    // read data one byte by one byte
                    while ((read_num = mReader.read()) != -1) {
                        buffer[index++] = (byte) read_num;
                        tmp++;
                        // Bytes beyond this bound stay in the reader for the next call.
                        if (index >= count + offset) {
                            JXLog.d("readFixLengthBytes", "index = " + index + "_length = " + count + " break this read while");
                            break;
                        }
                        if (tmp >= available) {
                            JXLog.d("readFixLengthBytes", "available = " + available + "_read = " + tmp + " break this read while");
                            break;
                        }
                    }
                    have_read += tmp;
                    elapsedTime = SystemClock.elapsedRealtime();
                }
                if (have_read >= count) {
                    JXLog.d_bytes("readFixLengthBytes", "read", buffer);
                    return true;
                }
                // The timeout counts from the most recent data received.
                if (SystemClock.elapsedRealtime() - elapsedTime > timeout) {
                    JXLog.d_bytes("readFixLengthBytes", "read", buffer);
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception, such as an index past the end of buffer or an interrupt, closes the
            // connection.
            JXLog.e(TAG, "read exception " + e.getMessage());
            closeConnection();
            return false;
        }
    }

    /**
     * Read bytes with str length with a certain timeout
     *
     * @param buffer      - the buffer
     * @param str_len_pos - the pos of the byte which indicate the length of string
     * @param timeout     - the timeout in ms
     * @return true if successful, otherwise false
     */
    private boolean readVariableLengthBytes(byte[] buffer, int str_len_pos, int timeout) {
        try {
            // Counts the bytes up to and including the length byte, then replaces that count with
            // the value of the length byte. For example, with str_len_pos 2 and the input A B 03 x
            // y z, the count falls to 0 at the length byte and becomes 3, and the read ends after
            // z, with 6 bytes stored.
            int necessary_len = str_len_pos + 1;
            int offset = 0;
            long elapsedTime = SystemClock.elapsedRealtime();
            int read_num;
            while (true) {
                if (mReader.available() > 0) {
                    while ((read_num = mReader.read()) != -1) {
                        buffer[offset] = (byte) read_num;
                        necessary_len--;
                        // the pos of buffer indicate the str len
                        if (offset == str_len_pos) {
                            // The length byte is signed, so values above 127 are negative and
                            // rejected. A length of 0 ends the read right at this byte.
                            necessary_len = buffer[offset];
                            // Also rejects a length whose last byte would reach buffer.length. In
                            // the example above, buffer needs at least 6 bytes.
                            if (necessary_len < 0 || offset + necessary_len >= buffer.length) {
                                JXLog.e(TAG, "readVariableLengthBytes length " + necessary_len + " exceeds buffer size " + buffer.length);
                                closeConnection();
                                return false;
                            }
                        }
                        // satisfy necessary size of bytes to read, end
                        if (necessary_len == 0) {
                            JXLog.d_bytes("readVariableLengthBytes", "read", buffer);
                            return true;
                        }
                        offset++;
                    }
                    // As in readFixLengthBytes, the timeout is measured from the last data
                    // received.
                    elapsedTime = SystemClock.elapsedRealtime();
                }
                if (SystemClock.elapsedRealtime() - elapsedTime > timeout) {
                    JXLog.e(TAG, "readVariableLengthBytes timeout");
                    JXLog.d_bytes("readVariableLengthBytes", "read", buffer);
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            JXLog.e(TAG, "read exception " + e.getMessage());
            closeConnection();
            return false;
        }
    }

    @Override
    public boolean readBuffer(byte[] buffer1, byte[] buffer2, long[] timeStamp, int timeout) {
        isBleSendFinish = true;
        if (!isConnected() || ble_connection.notifyCharacteristic == null) {
            JXLog.e(TAG, "disconnected");
            return false;
        }

        if (timeout < MIN_TIMEOUT) timeout = MIN_TIMEOUT;
        if (timeout > MAX_TIMEOUT) timeout = MAX_TIMEOUT;

        // get start time
        long elapsedTime = SystemClock.elapsedRealtime();
        boolean readBuffer1 = false;

        while (true) {
            try {
                if (readBuffer1 == false) {
                    if (mReader.available() >= buffer1.length) {
                        timeStamp[0] = System.currentTimeMillis();
                        mReader.read(buffer1, 0, buffer1.length);
                        JXLog.d_bytes(TAG, "read buffer1 ", buffer1);
                        readBuffer1 = true;
                    }
                } else {
                    if (mReader.available() >= buffer2.length) {
                        timeStamp[1] = System.currentTimeMillis();
                        mReader.read(buffer2, 0, buffer2.length);
                        JXLog.d_bytes(TAG, "read buffer2 ", buffer2);
                        return true;
                    }
                }
                if (SystemClock.elapsedRealtime() - elapsedTime > timeout) {
                    JXLog.e(TAG, "readBuffer timeout " + timeout);
                    return false;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
                JXLog.e(TAG, "readBuffer exception "
                        + e.getMessage());
            }
        }
    }

    /**
     * 断开后的蓝牙重连处理
     */
    private void reConnectBluetoothDeviceHandler() {
        NLog.e(TAG, "开始重新连接 剩余次数: " + (mAutoReConnect - 1));
        if (mBTDevice != null && mAutoReConnect > 1) {
            NLog.e(TAG, "ReConnect TimerTask Start");
            mAutoReConnect--;
            reopenConnection(200);
        } else {
            // When retries run out, the listener gets STATE_TIME_OUT, the disconnect listener
            // fires, and the state goes back to STATE_NONE.
            notifyState(OnStateChangeListener.STATE_TIME_OUT);
            if (mOnDisConnectListener != null) {
                mOnDisConnectListener.onDisConnect();
            }

            setConnectState(STATE_NONE);
        }
    }

    private void notifyState(int state) {
        // Updates are dropped while Bluetooth is off or no listener is set. Otherwise they are
        // posted to the static handler, or to the main thread while it is null.
        if (mOnStateChangeListener != null && isBTEnabled()) {
            // A write may have cleared the handler; the main thread takes the update then.
            Handler handler = mHandler != null ? mHandler : new Handler(Looper.getMainLooper());
            handler.post(() -> mOnStateChangeListener.onChange(state));
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener mOnStateChangeListener) {
        this.mOnStateChangeListener = mOnStateChangeListener;
    }

    public void setDisConnectListener(OnDisConnectListener mOnDisConnectListener) {
        this.mOnDisConnectListener = mOnDisConnectListener;
    }

    /**
     * Linear byte buffer with no wraparound: write appends at writePos and reads advance readPos.
     * Space returns only through flush, so after 2040 bytes have been written, a 20-byte packet is
     * rejected even if every byte was read.
     */
    class BleReader {
        private static final String TAG = "BlBuffer";
        public static final int MAX_BUFFER_SIZE = 2048;

        public byte[] mBuffer = new byte[MAX_BUFFER_SIZE];
        private volatile int writePos = 0;
        private volatile int readPos = 0;

        /**
         * write bytes to the buffer
         *
         * @param buffer - the bytes buffer
         * @param offset - the pos of buffer to start write
         * @param length - the length need to write
         * @return length if success, otherwise -1
         */
        int write(byte[] buffer, int offset, int length) {
            synchronized (mBuffer) {
                // All or nothing: a packet that does not fit is rejected whole, and nothing is
                // copied.
                if (writePos + length > MAX_BUFFER_SIZE) {
                    JXLog.e(TAG, "the sum of ret and length can't larger than " + MAX_BUFFER_SIZE);
                    return -1;
                }
                System.arraycopy(buffer, offset, mBuffer, writePos, length);
                writePos += length;
            }
            return length;
        }

        int read(byte[] buffer, int offset, int length) {
            // Refuses partial reads. It returns -1 without consuming anything when fewer than
            // length bytes are buffered.
            if (available() < length) {
                JXLog.e(TAG, "read length must smaller than length can read");
                return -1;
            }
            synchronized (mBuffer) {
                System.arraycopy(mBuffer, readPos, buffer, offset, length);
                readPos += length;
            }

            return length;
        }

        int read() {
            synchronized (mBuffer) {
                if (readPos >= writePos) {
                    return -1;
                } else {
                    // Masking gives 0..255, so -1 can only mean empty.
                    return mBuffer[readPos++] & 0xFF;
                }
            }
        }

        public int available() {
            // Plain difference of the two volatile positions, taken without the lock.
            return writePos - readPos;
        }

        void flush() {
            synchronized (mBuffer) {
                writePos = 0;
                readPos = 0;
            }
        }
    }

    /**
     * Candidate sets of service, characteristic and descriptor UUIDs. The first service offering
     * both characteristics is used.
     */
    private class BLE_Connection {
        public final List<DeviceUUID> DEVICE_UUID_LIST = Arrays.asList(
                new DeviceUUID(BATTERY_SERVICES_UUID, BATTERY_NOTIFY_UUID, BATTERY_WRITE_UUID, "00002902-0000-1000-8000-00805f9b34fb")
        );
        private static final String BATTERY_SERVICES_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
        private static final String BATTERY_NOTIFY_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
        private static final String BATTERY_WRITE_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";

        public BluetoothGattService bleService;
        public BluetoothGattCharacteristic notifyCharacteristic;
        public BluetoothGattCharacteristic writeCharacteristic;

        public void reset() {
            bleService = null;
            notifyCharacteristic = null;
            writeCharacteristic = null;
        }

        /**
         * first time notify to get bt services， and find characteristic we want
         *
         * @param gatt BluetoothGatt
         */
        public void setServices(BluetoothGatt gatt) {
            // The local bleService hides the field. The field is set only by findCharacteristic,
            // so the check below sees whether any entry matched.
            for (DeviceUUID uuid : DEVICE_UUID_LIST) {
                BluetoothGattService bleService = gatt.getService(UUID.fromString(uuid.serviceId));
                if (bleService != null && findCharacteristic(bleService, uuid)) {
                    break;
                }
            }
            if (bleService == null) {
                reset();
                JXLog.e(TAG, "don't find available characteristic, close connection");
                // Clears the handle and sets STATE_NONE. An openConnection waiting on this link
                // then runs until its 20 s timeout and returns false.
                closeConnection();
            }
        }

        private boolean findCharacteristic(BluetoothGattService bleService, DeviceUUID uuid) {
            BluetoothGattCharacteristic bleCharWrite = bleService.getCharacteristic(UUID.fromString(uuid.writeId));
            BluetoothGattCharacteristic bleCharRead = bleService.getCharacteristic(UUID.fromString(uuid.notifyId));
            if (bleCharWrite != null && bleCharRead != null) {
                JXLog.d(TAG, "found characteristics");
                this.bleService = bleService;
                writeCharacteristic = bleCharWrite;
                notifyCharacteristic = bleCharRead;
                notifyCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // Turns on local delivery of notifications. The descriptor write below asks the
                // remote device to send them.
                mBluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
                if (uuid.descriptor != null) {
                    BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(UUID.fromString(uuid.descriptor));
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                        JXLog.i(TAG, "setDescriptor:" + uuid.descriptor);
                    }
                }
                // The only place STATE_CONNECTED is set. It ends openConnection's wait loop.
                setConnectState(STATE_CONNECTED);
                notifyState(OnStateChangeListener.STATE_CONNECTED);
                return true;
            }
            return false;
        }

        /**
         * The constructor's read argument becomes notifyId.
         */
        private class DeviceUUID {
            public String serviceId;
            public String notifyId;
            public String writeId;
            public String descriptor;

            public DeviceUUID(String service, String read, String write, String descriptor) {
                this.serviceId = service;
                this.notifyId = read;
                this.writeId = write;
                this.descriptor = descriptor;
            }
        }
    }

    /**
     * Time limit for scans. Its handler uses the looper of the thread that built TCBleAPI. After
     * 20000 ms, if a scan callback is still set, it calls the public stopLeScan, which reports
     * STATE_TIME_OUT when not connected.
     */
    private class LeScanWatchdog {
        private Handler mHandler = new Handler();
        private Runnable mRunnable = () -> {
            JXLog.d(TAG, "LeScanWatchdog leScan timeout 10s, force stop");
            if (userScanCallback != null) {
                TCBleAPI.this.stopLeScan();
            }
        };

        public void startLeScan() {
            // Cancels any earlier timeout without reporting it, so a restarted scan has only one
            // timeout pending.
            stopLeScan(false);
            JXLog.d(TAG, "LeScanWatchdog wang wang");
            mHandler.postDelayed(mRunnable, 20000);
        }

        public void stopLeScan(boolean notifyFailure) {
            JXLog.d(TAG, "LeScanWatchdog exit");
            mHandler.removeCallbacks(mRunnable);
            // Reports a timeout only when asked to, and only when no link is fully connected.
            if (notifyFailure && !isConnected()) {
                notifyState(OnStateChangeListener.STATE_TIME_OUT);
            }
        }
    }
}
