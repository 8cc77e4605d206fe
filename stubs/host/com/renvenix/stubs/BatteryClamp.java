/*
 * Stand-in for the Bluetooth LE battery clamp, a device that can't be had here. It plays the
 * peripheral on Robolectric's Bluetooth shadows: switches the adapter on (or leaves it off),
 * advertises as "MaxBattery-01" to every LE scan, connects when the app calls connectGatt, offers
 * service fff0 with notify fff1 (descriptor 2902) and write fff2, and answers every write to
 * fff2 through onCharacteristicChanged, in 20-byte packets, from its own thread.
 *
 * It models a clamp on a battery from the values its caller gives: a voltage source (readings,
 * the last one repeats) and the measured CCA, internal resistance and battery state. The write
 * after the capacity write (the test request) gets a measurement frame; every other write a
 * status frame carrying the next voltage reading. Frames: AA55, a command byte, the length byte
 * (bytes after the first two), payload, a status byte (00 = accepted) and the XOR of the bytes
 * after AA55.
 */
package com.renvenix.stubs;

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

import com.renvenix.baselib.utils.ByteHexHelper;

import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class BatteryClamp {
    public static final String ADDRESS = "C8:47:8C:00:10:01";
    public static final String NAME = "MaxBattery-01";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Capacity commands are 13 bytes; the other commands are shorter. */
    private static final int CAPACITY_FRAME_BYTES = 12;

    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor();
    private final Deque<Double> mVoltages = new ArrayDeque<>();
    private double mLastVoltage;
    private int mCca;
    private double mResistance;
    private int mState;
    private int mTestStatus;
    private int mStatus;
    private boolean mInRange = true;
    private boolean mCapacityWritten;
    private BluetoothAdapter mAdapter;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private final Set<Object> mAdvertisedTo = Collections.synchronizedSet(new HashSet<>());
    /** Every write the app made to fff2, in order. */
    public final List<byte[]> writes = Collections.synchronizedList(new ArrayList<>());

    public BatteryClamp(double... voltages) {
        setVoltages(voltages);
    }

    /** The readings that the next status frames carry; the last one repeats. */
    public synchronized BatteryClamp setVoltages(double... voltages) {
        mVoltages.clear();
        for (double v : voltages) mVoltages.add(v);
        return this;
    }

    /** The measured values of the battery test; testStatus other than 0 is a failed test. */
    public synchronized BatteryClamp setMeasurement(int cca, double resistance, int state, int testStatus) {
        mCca = cca;
        mResistance = resistance;
        mState = state;
        mTestStatus = testStatus;
        return this;
    }

    /** The status byte of the status frames: 0 accepts the command, anything else refuses it. */
    public synchronized BatteryClamp setStatus(int status) {
        mStatus = status;
        return this;
    }

    /** Out of range, the clamp neither advertises nor connects. */
    public BatteryClamp setInRange(boolean inRange) {
        mInRange = inRange;
        return this;
    }

    public BatteryClamp attach(Context context, boolean bluetoothOn) {
        mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(mAdapter).setEnabled(bluetoothOn);
        mDevice = mAdapter.getRemoteDevice(ADDRESS);
        shadowOf(mDevice).setName(NAME);
        shadowOf(mDevice).setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowOf(mDevice).setGattConnectionInterceptor(gatt -> {
            if (mInRange) mThread.schedule(() -> connect(gatt), 50, TimeUnit.MILLISECONDS);
        });
        mThread.scheduleWithFixedDelay(this::advertise, 50, 50, TimeUnit.MILLISECONDS);
        return this;
    }

    public void detach() {
        mThread.shutdownNow();
    }

    private void advertise() {
        if (!mInRange) return;
        ShadowBluetoothAdapter shadow = shadowOf(mAdapter);
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadow.getLeScanCallbacks())) {
            if (mAdvertisedTo.add(callback)) {
                callback.onLeScan(mDevice, -50, new byte[0]);
            }
        }
        mAdvertisedTo.retainAll(shadow.getLeScanCallbacks());
    }

    private void connect(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Peripheral(app, notify));
        mGatt = gatt;
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    /** Sits between the shadow and the app's callback: sees each write and answers it. */
    private class Peripheral extends BluetoothGattCallback {
        private final BluetoothGattCallback mApp;
        private final BluetoothGattCharacteristic mNotify;

        Peripheral(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            mApp = app;
            mNotify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Delivered later on the clamp's thread, and not at all once the app closed it.
                mThread.execute(() -> {
                    if (!shadowOf(gatt).isClosed()) mApp.onConnectionStateChange(gatt, status, newState);
                });
            } else {
                mApp.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mApp.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mApp.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] command = c.getValue() == null ? new byte[0] : c.getValue().clone();
            writes.add(command);
            mThread.schedule(() -> answer(gatt, command), 2, TimeUnit.MILLISECONDS);
            mApp.onCharacteristicWrite(gatt, c, status);
        }

        private void answer(BluetoothGatt gatt, byte[] command) {
            if (shadowOf(gatt).isClosed()) return;
            byte[] frame = reply(command);
            for (int i = 0; i < frame.length; i += 20) {
                byte[] packet = new byte[Math.min(20, frame.length - i)];
                System.arraycopy(frame, i, packet, 0, packet.length);
                synchronized (mNotify) {
                    mNotify.setValue(packet);
                    mApp.onCharacteristicChanged(gatt, mNotify);
                }
            }
        }
    }

    private synchronized byte[] reply(byte[] command) {
        if (mCapacityWritten) {
            mCapacityWritten = false;
            return frame(hexByte(mTestStatus) + hexByte(mState) + decimal(reading())
                    + fourDigits(mCca) + decimal(mResistance), 0);
        }
        mCapacityWritten = mStatus == 0 && command.length >= CAPACITY_FRAME_BYTES;
        return frame(decimal(reading()), mStatus);
    }

    private double reading() {
        if (!mVoltages.isEmpty()) mLastVoltage = mVoltages.poll();
        return mLastVoltage;
    }

    /** AA55, command 00, length, three zero bytes, the payload, status, XOR of bytes 2.. */
    private static byte[] frame(String payload, int status) {
        String body = "000000" + payload + hexByte(status);
        int length = body.length() / 2 + 3;
        String frame = "00" + hexByte(length) + body;
        return ByteHexHelper.hexStringToBytes("AA55" + frame + ByteHexHelper.XOR(frame));
    }

    /** A voltage or resistance as four bytes of one digit each: tens, units, tenths, hundredths. */
    private static String decimal(double value) {
        return fourDigits(Math.round(value * 100));
    }

    /** A whole number as four bytes of one digit each: thousands, hundreds, tens, units. */
    private static String fourDigits(long value) {
        return hexByte((int) (value / 1000 % 10)) + hexByte((int) (value / 100 % 10))
                + hexByte((int) (value / 10 % 10)) + hexByte((int) (value % 10));
    }

    private static String hexByte(int value) {
        return ByteHexHelper.byteArrayToHexStr(new byte[]{(byte) value});
    }
}
