/*
 * Keeps a single shared instance that holds one RFCOMM Bluetooth link at a time in its fields.
 * connectPrinter opens the link to the first bonded device address, sendDataToPoint writes raw
 * bytes over it, and releaseBTPrint closes it. connectPrinter must succeed before sends do
 * anything; a failed connect or write releases the socket, after which sends return silently until
 * connectPrinter is called again.
 */
package com.renvenix.baselib.battery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BtPrintManager {
    public static String TAG = "BtPrintManager";

    private static Context mContext;

    /**
     * Holds the bonded addresses from the most recent connectPrinter call; it is refilled on each
     * call, and index 0 is the address connected to.
     */
    private List<String> mpairedDeviceList = new ArrayList<String>();
    private static BtPrintManager instance = null;
    private BtPrintManager() {

    }
    /**
     * Double-checked creation: the class lock is taken only while no instance exists yet.
     */
    public static BtPrintManager getInstance() {
        if (instance == null) {
            synchronized (BtPrintManager.class) {
                if (instance == null) {
                    instance = new BtPrintManager();
                }
            }
        }
        return instance;
    }

    /**
     * BT
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothDevice = null;
    private BluetoothSocket mBluetoothSocket = null;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord; the remote device must offer a
     * service record with this UUID for connect() to succeed.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    Set<BluetoothDevice> pairedDevices = null;
    private boolean isUsbConnection = false;// 打印机是否usb连接



    /**
     * Connects to the first of the currently paired addresses. connect() blocks, so call this off
     * the main thread.
     */
    public void connectPrinter()
    {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null)
        {
            Log.d(TAG, "connectPrinter()，mBluetoothAdapter = null");
            return;//BT is not available
        }
        // enable() only asks the adapter to turn on, which happens asynchronously, so this call
        // returns without connecting and must be repeated once Bluetooth is on.
        if(!mBluetoothAdapter.isEnabled())
        {
            Log.d(TAG, "connectPrinter()，蓝牙未打开");
            mBluetoothAdapter.enable();
            return;//BT is not enable
        }

        String name = mBluetoothAdapter.getName();
        Log.d(TAG, "getName = " + name);
        pairedDevices = mBluetoothAdapter.getBondedDevices();

        //每次只缓存现在已配对的蓝牙设备的地址
        while(mpairedDeviceList.size()>0)
        {
            mpairedDeviceList.remove(0);
        }
        // With nothing bonded the list stays empty and no connection is attempted.
        if (pairedDevices.size() == 0) {
            Log.d(TAG, "connectPrinter()，pairedDevices.size == 0");
            return;
        }
        for(BluetoothDevice device : pairedDevices)
        {
            mpairedDeviceList.add(device.getAddress());
            Log.d(TAG, "device name: " + device.getName() + " address: " + device.getAddress());
        }

        // getBondedDevices returns a Set, so when several devices are bonded, which one is first
        // depends on the set's iteration order.
        String address = mpairedDeviceList.get(0);
        Log.d(TAG, "address = " + address + ", mBluetoothDevice = " + mBluetoothDevice);
        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        // A link left from an earlier call is closed before the new one replaces it.
        releaseBTPrint();
        try
        {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(SPP_UUID);

            // Throws IOException if the link cannot be made; the catch then closes the socket and
            // leaves it null.
            mBluetoothSocket.connect();


            Log.d(TAG, "mBluetoothDevice = " + mBluetoothDevice + ", mBluetoothSocket = " + mBluetoothSocket);
            // The streams are taken only from a connected socket; sendDataToPoint needs both the
            // socket and mOutputStream.
            if(mBluetoothSocket.isConnected())
            {
                mInputStream = mBluetoothSocket.getInputStream();
                mOutputStream = mBluetoothSocket.getOutputStream();
                Log.d(TAG, "connectPrinter（），蓝牙BluetoothSocket已经建立连接");
            }

        } catch (IOException e)
        {
        	e.printStackTrace();
            Log.d(TAG, "connectPrinter（），IOException == " + e.getMessage());
            releaseBTPrint();
        }
    }

    /**
     * Synchronized, so concurrent callers write whole arrays one after another; it returns without
     * writing when there is no connected link.
     */
    public synchronized void sendDataToPoint(byte [] sendData) {
        if (mBluetoothSocket == null) {
            return;
        }
        if (!mBluetoothSocket.isConnected())
        {
            return;
        }
        if (mOutputStream == null)
        {
            return;
        }
        try
        {
            // flush() pushes the bytes out at once instead of leaving them buffered.
            mOutputStream.write(sendData);
            mOutputStream.flush();
        } catch (IOException e) {
        	e.printStackTrace();
            // After this, mBluetoothSocket is null, so every later send returns at the first check
            // until connectPrinter reconnects.
            releaseBTPrint();
        }
    }


    /**
     * Also clears mBluetoothAdapter, which connectPrinter fetches again on its next call; the
     * socket ends up null whether or not close() throws.
     */
    public void releaseBTPrint()
    {
        mBluetoothAdapter = null;
        if(mBluetoothSocket != null)
        {
            try
            {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            } catch (IOException e) {
            	e.printStackTrace();
                Log.d(TAG, "releasePrint()，IOException ：", e);
                mBluetoothSocket = null;
            }
        }
    }

    private Bitmap contentBitmap = null;
    private Bitmap shopBitmap = null;


}
