/*
 * Builds and sends battery-tester commands over a TCInterfaceAPI link and decodes the hex replies
 * into voltage, current, resistance, state of charge and state of health. Each typed send goes
 * through esc_write_bytes, which clears the receive buffer, records the start time and hands the
 * API the command type and the inner Handler. The Handler appends each incoming chunk to
 * mReceiveBleCmd and gives the text to the listener once its length matches the frame's length
 * byte, while BLE_STATE messages skip assembly. A listener must be set before replies arrive, and
 * a new send discards any partial reply.
 */
package com.renvenix.baselib.battery.cmd;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvenix.baselib.battery.api.TCInterfaceAPI;
import com.renvenix.baselib.bean.BatteryResult;
import com.renvenix.baselib.utils.ByteHexHelper;
import com.renvenix.baselib.utils.NLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BaseCmd extends TCCommand {
    /**
     * Command-type codes passed to writeBuffer with each send; BLE_STATE is the what value the
     * Handler treats as a state message rather than reply data.
     */
    public static final int BATTERY_CAPACITY = 105;
    public static final int BATTERY_TEST = 106;
    public static final int BATTERY_TYPE = 103;
    public static final int BLE_STATE = 1000;
    public static final int CHECK_CONNSTATE = 101;
    public static final int GET_VOLTAGE = 104;
    public static final int QUERY_CONNSTATE = 102;
    // Frame header of the type and capacity commands: start bytes AA55, then zeroed fields up to
    // the payload digit that each builder appends.
    public static final String mDataStartCmd = "AA5500000000000";
    public static final int RESET_TYPE = 100;
    private OnBleDataChangeListener mOnBleDataChangeListener;
    private long mStartTime = 0;
    /**
     * Hex text of the reply being assembled; reset to empty on every typed send.
     */
    private String mReceiveBleCmd;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BLE_STATE) {
                if (mOnBleDataChangeListener != null) {
                    mOnBleDataChangeListener.onResult(msg.what, String.valueOf(msg.obj));
                }
                return;
            }
            // Accumulate chunks until the length byte says the command is complete
            mReceiveBleCmd = mReceiveBleCmd + msg.obj;
            if (mOnBleDataChangeListener != null && !TextUtils.isEmpty(mReceiveBleCmd) && mReceiveBleCmd.startsWith("")) {
                // Byte 3 of the frame, hex characters 6-7, holds the length; the reply is complete
                // when its hex length equals twice that plus 4. Example: length byte 0A gives 10,
                // so the handler waits for 24 hex characters.
                int dataLength = Integer.parseInt(mReceiveBleCmd.substring(6, 8), 16);
                if (mReceiveBleCmd.length() == (dataLength * 2) + 4) {
                    NLog.d("kevin:", "handleMessage:收到完整指令：" + mReceiveBleCmd);
                    mOnBleDataChangeListener.onResult(msg.what, mReceiveBleCmd);
                }
            }
        }
    };

    public interface OnBleDataChangeListener {
        void onResult(int state, String cmdData);
    }

    public BaseCmd(TCInterfaceAPI api) {
        super(api);
    }

    /**
     * Returns false if the link is down or the write fails. Callers such as reset() pass an empty
     * array, so for those commands only the type reaches writeBuffer.
     */
    public boolean esc_write_bytes(byte[] bytes, int cmdType) {
        this.mReceiveBleCmd = "";
        this.mStartTime = System.currentTimeMillis();
        if (!this.mAPI.isConnected() || !this.mAPI.writeBuffer(bytes, 0, bytes.length, cmdType, this.mHandler, System.currentTimeMillis())) {
            return false;
        }
        return true;
    }

    /**
     * Plain write with no type or Handler; mReceiveBleCmd is left untouched.
     */
    public boolean esc_write_bytes(byte[] bytes) {
        if (!this.mAPI.isConnected() || !this.mAPI.writeBuffer(bytes, 0, bytes.length)) {
            return false;
        }
        return true;
    }

    public boolean reset() {
        return esc_write_bytes(new byte[0], RESET_TYPE);
    }

    public boolean checkConnState() {
        boolean result;
        // Repeats the send with no delay or cap until it succeeds or the link reports
        // disconnected.
        do {
            result = esc_write_bytes(new byte[0], CHECK_CONNSTATE);
            NLog.d("kevin", "checkConnState result=" + result + ",mAPI.isConnected()=" + this.mAPI.isConnected());
        } while (!result && this.mAPI.isConnected());
        return result;
    }

    public boolean queryConnState() {
        return esc_write_bytes(new byte[0], QUERY_CONNSTATE);
    }

    public boolean setBatteryType(int type) {
        StringBuilder stringBuilder = new StringBuilder(mDataStartCmd);
        // Types 1 to 5 each append their own digit to the header.
        if (type == 1) {
            stringBuilder.append(1);
        } else if (type == 2) {
            stringBuilder.append(2);
        } else if (type == 3) {
            stringBuilder.append(3);
        } else if (type == 4) {
            stringBuilder.append(4);
        } else if (type == 5) {
            stringBuilder.append(5);
        }
        // Characters 4-15 are the fields after the AA55 start bytes; their XOR from ByteHexHelper
        // is appended to close the frame. For type 3 the frame before the XOR is AA55000000000003.
        String substring = stringBuilder.toString().substring(4, 16);
        String string = ByteHexHelper.XOR(substring);
        NLog.d("kevin:", "setBatteryType:substring:" + substring + ",xor:" + string);
        stringBuilder.append(string);
        return esc_write_bytes(ByteHexHelper.hexStringToBytes(stringBuilder.toString()), BATTERY_TYPE);
    }

    public boolean getVoltage() {
        return esc_write_bytes(new byte[0], GET_VOLTAGE);
    }

    public boolean setBatteryCapacity(int group, int capacity) {
        StringBuilder stringBuilder = new StringBuilder(mDataStartCmd);
        // After the header come the group and four getFixNum parts of the capacity, with arguments
        // 4 down to 1, each preceded by a 0; characters 4-23 then feed the XOR appended at the
        // end.
        stringBuilder.append(0);
        stringBuilder.append(group);
        stringBuilder.append(0);
        stringBuilder.append(ByteHexHelper.getFixNum(capacity, 4));
        stringBuilder.append(0);
        stringBuilder.append(ByteHexHelper.getFixNum(capacity, 3));
        stringBuilder.append(0);
        stringBuilder.append(ByteHexHelper.getFixNum(capacity, 2));
        stringBuilder.append(0);
        stringBuilder.append(ByteHexHelper.getFixNum(capacity, 1));
        stringBuilder.append(ByteHexHelper.XOR(stringBuilder.toString().substring(4, 24)));
        byte[] optData = ByteHexHelper.hexStringToBytes(stringBuilder.toString());
        NLog.d("kevin:", "setBatteryCapacity:substring:" + stringBuilder.toString());
        return esc_write_bytes(optData, BATTERY_CAPACITY);
    }

    public boolean setBatteryTest() {
        return esc_write_bytes(new byte[0], BATTERY_TEST);
    }

    public boolean checkCmdData(String data) {
        // Takes the second-to-last byte of the hex reply, and only "00" counts as success; a reply
        // ending in 0033 passes.
        String substring = data.substring(data.length() - 4, data.length() - 2);
        NLog.d("kevin:", "checkCmdData:substring:" + substring);
        if ("00".equals(substring)) {
            return true;
        }
        return false;
    }

    public boolean checkBatteryTestState(String data) {
        // Byte 7 of the reply, hex characters 14-15, must be 00.
        String substring = data.substring(14, 16);
        NLog.d("kevin:", "checkCmdData:substring:" + substring);
        if ("00".equals(substring)) {
            return true;
        }
        return false;
    }

    public BatteryResult getBatteryTestData(String batteryCode, String data, int area) {
        NLog.d("kevin:", "" + batteryCode + ",msg=" + data + ",standard=" + area);
        DecimalFormat df = new DecimalFormat("#0.00");
        // State is the single hex character 17; bytes 9-12 then give voltage, 13-16 current and
        // 17-20 resistance.
        String state = data.substring(17, 18);
        NLog.d("kevin:", "getBatteryTestData:state:" + state);
        // Two decimals, with any comma swapped for a dot, so locales with a decimal comma still
        // yield text that getSoc can parse.
        String voltage = df.format(getVoltage(data.substring(18, 20), data.substring(20, 22), data.substring(22, 24), data.substring(24, 26))).replace(",", ".");
        NLog.d("kevin:", "getBatteryTestData:电压:" + voltage);
        String electric = df.format(getElectric(data.substring(26, 28), data.substring(28, 30), data.substring(30, 32), data.substring(32, 34))).replace(",", ".");
        NLog.d("kevin:", "getBatteryTestData:电流:" + electric);
        NLog.d("kevin:", "getBatteryTestData:电流111:" + electric);
        // Resistance reuses the voltage weighting.
        String res = df.format(getVoltage(data.substring(34, 36), data.substring(36, 38), data.substring(38, 40), data.substring(40, 42))).replace(",", ".");
        NLog.d("kevin:", "getBatteryTestData:电阻:" + res);
        // batteryCode is passed to getSOH as nCap and the measured current as cf.
        return new BatteryResult(state, voltage, batteryCode, electric, res, getSoc(voltage), getSOH(batteryCode, electric, area));
    }

    public double getVoltage(String voltageHigh, String voltageLow, String voltageDLow, String voltageDHigh) {
        // Each byte is a hex value weighted 10, 1, 0.1 and 0.01; bytes 01 02 03 04 give 10 + 2 +
        // 0.3 + 0.04 = 12.34.
        return ((Integer.parseInt(voltageHigh, 16) * 10) + Integer.parseInt(voltageLow, 16) + ((Integer.parseInt(voltageDLow, 16) * 1.0d) / 10.0d)) + ((Integer.parseInt(voltageDHigh, 16) * 1.0d) / 100.0d);
    }

    public double getElectric(String electricHigh, String electricLow, String electricDLow, String electricDHigh) {
        // Weights 1000, 100, 10 and 1; bytes 00 05 02 00 give 520.
        return (Integer.parseInt(electricHigh, 16) * 1000) + (Integer.parseInt(electricLow, 16) * 100) + (Integer.parseInt(electricDLow, 16) * 10) + Integer.parseInt(electricDHigh, 16);
    }

    /**
     * Clamps the voltage to 12.0-12.6 and maps it linearly onto 0-100 percent; unparsable text
     * counts as 0 V and so gives 0. Example: 12.3 gives 1 - 0.3/0.6 = 0.5, returned as "50".
     */
    public String getSoc(String voltage) {
        if (voltage == null) {
            voltage = "0";
        }
        float voltageValue = 0.0f;
        try {
            voltageValue = Float.parseFloat(voltage);
        } catch (NumberFormatException e) {
            NLog.e(e);
        }
        double voltage1 = voltageValue;
        if (voltage1 < 12.0d) {
            voltage1 = 12.0d;
        }
        if (voltage1 > 12.6d) {
            voltage1 = 12.6d;
        }
        float soc2 = (float) (1.0d - ((12.6d - voltage1) / 0.6d));
        if (soc2 >= 1.0f) {
            soc2 = 1.0f;
        }
        if (soc2 < 0.0f) {
            soc2 = 0.0f;
        }
        NLog.d("kevin:", "" + Math.round(soc2 * 100.0f));
        return String.valueOf(Math.round(100.0f * soc2));
    }

    /**
     * Ratio of cf to nCap, which is further divided by 9 when nCap is under 30 or by 8 otherwise
     * when area is 6. The ratio is then squared and clamped to 0-1. Example: area 6, nCap 60, cf
     * 432 gives 432/480 = 0.9, squared 0.81, returned as "81". Non-numeric text gives 0.
     */
    public String getSOH(String nCap, String cf, int area) {
        float soh;
        if (nCap == null) {
            nCap = "0";
        }
        try {
            if (area == 6) {
                int ncap2 = Integer.parseInt(nCap);
                NLog.d("kevin", "ratedCapacity=" + ncap2);
                if (ncap2 < 30) {
                    soh = Float.parseFloat(cf) / (Float.parseFloat(nCap) * 9.0f);
                } else {
                    soh = Float.parseFloat(cf) / (Float.parseFloat(nCap) * 8.0f);
                }
            } else {
                soh = Float.parseFloat(cf) / Float.parseFloat(nCap);
            }
        } catch (NumberFormatException e) {
            NLog.e(e);
            soh = 0.0f;
        }
        float soh3 = soh * soh;
        if (soh3 >= 1.0f) {
            soh3 = 1.0f;
        }
        if (soh3 < 0.0f) {
            soh3 = 0.0f;
        }
        NLog.d("kevin:", "" + Math.round(soh3 * 100.0f));
        return String.valueOf(Math.round(100.0f * soh3));
    }

    public String getRipple(double ca) {
        // Ripple is 120 times ca, rounded half-up to two decimals, so ca 1 gives "120.00".
        BigDecimal bd = new BigDecimal(1000.0d * ca * 0.12d);
        return bd.setScale(2, RoundingMode.HALF_UP).toString();
    }

    public void setOnBleDataChangeListener(OnBleDataChangeListener listener) {
        this.mOnBleDataChangeListener = listener;
    }
}
