/*
 * Holds the outcome of one battery test as a serializable, mutable record: readings are kept as
 * strings, with a few int and boolean status flags, a test timestamp and the name and path of a
 * report. BatteryResultDao stores each instance as one row of the BATTERY_RESULT table. It reads
 * rows back through the 22-argument constructor and reads or writes fields through these getters
 * and setters. The id stays null until the DAO inserts the row and writes back the key that SQLite
 * assigned.
 */
package com.renvenix.baselib.bean;

import java.io.Serializable;

public class BatteryResult implements Serializable {
    /**
     * The fixed value keeps Java serialization from deriving its own, so previously serialized
     * instances still load after edits that keep the fields compatible. Changing it makes those
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = -0x20000060L;

    /**
     * Machine Id ; Auto Increase
     */
    private Long id;

    /**
     * Primitive fields such as this one map to NOT NULL columns and default to 0 when a
     * constructor does not set them.
     */
    private int type;
    /**
     * Readings are plain strings stored as nullable TEXT. Nothing here parses or validates them,
     * so their format is whatever the caller supplies.
     */
    private String voltage;
    private String cca;
    private String inputCCA;
    private String standard;
    private String unit;
    private String resistance;
    private String state;
    private String soc;
    private String soh;
    private String onLoadVoltage;
    private String noLoadVoltage;
    /**
     * Stored as an INTEGER NOT NULL column. A value of 0 can mean either "set to 0" or "never
     * set".
     */
    private int noLoadVoltageState;
    private String ripple;
    /**
     * Persisted as 1 or 0. On read, any non-zero column value becomes true.
     */
    private boolean rippleState;
    private String startTime;
    private String startVoltage;
    /**
     * Its accessors are named getIsStartVoltageLow and setIsStartVoltageLow rather than
     * isStartVoltageLow. BatteryResultDao calls them by those names, so renaming them breaks the
     * DAO.
     */
    private boolean isStartVoltageLow;

    /**
     * A null value is written as SQL NULL and read back as null, not as 0.
     */
    private Long testTime;
    private String reportName;
    private String reportPath;


    public String getReportPath() {
        return reportPath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getCca() {
        return cca;
    }

    public void setCca(String cca) {
        this.cca = cca;
    }

    public String getInputCCA() {
        return inputCCA;
    }

    public void setInputCCA(String inputCCA) {
        this.inputCCA = inputCCA;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getResistance() {
        return resistance;
    }

    public void setResistance(String resistance) {
        this.resistance = resistance;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getSoh() {
        return soh;
    }

    public void setSoh(String soh) {
        this.soh = soh;
    }

    public String getOnLoadVoltage() {
        return onLoadVoltage;
    }

    public void setOnLoadVoltage(String onLoadVoltage) {
        this.onLoadVoltage = onLoadVoltage;
    }

    public String getNoLoadVoltage() {
        return noLoadVoltage;
    }

    public void setNoLoadVoltage(String noLoadVoltage) {
        this.noLoadVoltage = noLoadVoltage;
    }

    public int getNoLoadVoltageState() {
        return noLoadVoltageState;
    }

    public void setNoLoadVoltageState(int noLoadVoltageState) {
        this.noLoadVoltageState = noLoadVoltageState;
    }

    public String getRipple() {
        return ripple;
    }

    public void setRipple(String ripple) {
        this.ripple = ripple;
    }

    /**
     * Boolean getter with a get prefix. BatteryResultDao's bindValues calls it under this name.
     */
    public boolean getRippleState() {
        return this.rippleState;
    }

    public void setRippleState(boolean rippleState) {
        this.rippleState = rippleState;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartVoltage() {
        return startVoltage;
    }

    public void setStartVoltage(String startVoltage) {
        this.startVoltage = startVoltage;
    }

    public boolean getIsStartVoltageLow() {
        return this.isStartVoltageLow;
    }

    public void setIsStartVoltageLow(boolean isStartVoltageLow) {
        this.isStartVoltageLow = isStartVoltageLow;
    }

    public Long getTestTime() {
        return testTime;
    }

    public void setTestTime(Long testTime) {
        this.testTime = testTime;
    }

    public String getReportName() {
        return reportName;
    }

    public void setReportName(String reportName) {
        this.reportName = reportName;
    }

    /**
     * Parameter order differs from field order: state comes first and inputCCA precedes cca. Both
     * of those are String, so swapping them still compiles but silently stores each value in the
     * other field. Every field not listed stays null, 0 or false, including id, so an insert
     * treats the instance as a new row.
     */
    public BatteryResult(String state,String voltage, String inputCCA,String cca,String resistance
        ,String soc,String soh){
        this.state = state;
        this.inputCCA = inputCCA;
        this.voltage = voltage;
        this.cca = cca;
        this.resistance = resistance;
        this.soc = soc;
        this.soh = soh;
    }

    /**
     * The parameter order matches the column indexes 0 to 21 that BatteryResultDao.readEntity
     * reads in sequence. Adding or moving a field means changing this signature and the DAO calls
     * together.
     */
    public BatteryResult(Long id, int type, String voltage, String cca,
            String inputCCA, String standard, String unit, String resistance,
            String state, String soc, String soh, String onLoadVoltage,
            String noLoadVoltage, int noLoadVoltageState, String ripple,
            boolean rippleState, String startTime, String startVoltage,
            boolean isStartVoltageLow, Long testTime, String reportName,
            String reportPath) {
        this.id = id;
        this.type = type;
        this.voltage = voltage;
        this.cca = cca;
        this.inputCCA = inputCCA;
        this.standard = standard;
        this.unit = unit;
        this.resistance = resistance;
        this.state = state;
        this.soc = soc;
        this.soh = soh;
        this.onLoadVoltage = onLoadVoltage;
        this.noLoadVoltage = noLoadVoltage;
        this.noLoadVoltageState = noLoadVoltageState;
        this.ripple = ripple;
        this.rippleState = rippleState;
        this.startTime = startTime;
        this.startVoltage = startVoltage;
        this.isStartVoltageLow = isStartVoltageLow;
        this.testTime = testTime;
        this.reportName = reportName;
        this.reportPath = reportPath;
    }

    /**
     * Leaves every field at its default, for callers that fill the instance through setters.
     */
    public BatteryResult() {
    }



    /**
     * A null string field prints inside the quotes as 'null', so it cannot be told apart from the
     * literal text "null".
     */
    @Override
    public String toString() {
        return "BatteryResult{" +
                "id=" + id +
                ", type=" + type +
                ", voltage='" + voltage + '\'' +
                ", cca='" + cca + '\'' +
                ", inputCCA='" + inputCCA + '\'' +
                ", standard='" + standard + '\'' +
                ", unit='" + unit + '\'' +
                ", resistance='" + resistance + '\'' +
                ", state='" + state + '\'' +
                ", soc='" + soc + '\'' +
                ", soh='" + soh + '\'' +
                ", onLoadVoltage='" + onLoadVoltage + '\'' +
                ", noLoadVoltage='" + noLoadVoltage + '\'' +
                ", noLoadVoltageState=" + noLoadVoltageState +
                ", ripple='" + ripple + '\'' +
                ", rippleState=" + rippleState +
                ", startTime='" + startTime + '\'' +
                ", startVoltage='" + startVoltage + '\'' +
                ", isStartVoltageLow=" + isStartVoltageLow +
                ", testTime=" + testTime +
                ", reportName='" + reportName + '\'' +
                ", reportPath='" + reportPath + '\'' +
                '}';
    }
}
