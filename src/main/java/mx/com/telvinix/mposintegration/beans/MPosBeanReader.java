/*
 * Describes a card reader: version strings, battery level, serial number, modelDevice, markDevice,
 * mac and capability flags, all filled through setters. Two derived checks read that state.
 * hasGoodBattery decides from the charging flag and the battery text. isUpdatedFirmwareVersion
 * compares the dot-stripped firmware version against a minimum that depends on isCute. toString
 * prints most fields but leaves out mac and isCute.
 */
package mx.com.telvinix.mposintegration.beans;

import app.util.MposHelper;

public class MPosBeanReader {

    private String bootLoaderVersion;
    private String firmwareVersion;
    private String hardwareVersion;
    private String levelBattery;
    private String serialNumber;
    private String modelDevice;
    private String markDevice;
    private String mac;
    private boolean isContactless;
    private boolean isCute;
    private boolean isOnCharging;
    /**
     * The only field given an explicit initial value; false is also Java's default, so the reader
     * starts without a keyboard either way.
     */
    private boolean hasKeyboard=false;

    public MPosBeanReader() {
    }

    public String getBootLoaderVersion() {
        return bootLoaderVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getLevelBattery() {
        return levelBattery;
    }

    public String getMac() {
        return mac;
    }

    public String getMarkDevice() {
        return markDevice;
    }

    public String getModelDevice() {
        return modelDevice;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * True when the reader is charging, whatever the level, or when the levelBattery text starts
     * with 100. For example, charging at 20 gives true, not charging at 100 gives true, and not
     * charging at 99 or null gives false. The primitive test is boxed into a Boolean, so the
     * result is never null.
     */
    public Boolean hasGoodBattery() {
        return (isOnCharging || (levelBattery != null && levelBattery.startsWith("100"))) ? true : false;
    }

    public boolean hasKeyboard() {
        return hasKeyboard;
    }

    public boolean isContactless() {
        return isContactless;
    }

    public boolean isCute() {
        return isCute;
    }

    public boolean isOnCharging() {
        return isOnCharging;
    }

    /**
     * The minimum starts at one value and is replaced by a larger one when isCute is set, so the
     * same firmware can pass on one kind of reader and fail on the other. Dots are removed before
     * the text goes to MposHelper.parseAmountToLong, e.g. 1.2.3 becomes 123. A null
     * firmwareVersion returns false without making that call.
     */
    public Boolean isUpdatedFirmwareVersion() {
        long lastVersion = 568400;

        if (isCute) {
            lastVersion = 5912024164L;
        }

        return (firmwareVersion != null && MposHelper.parseAmountToLong(firmwareVersion.replace(".", "")) >= lastVersion) ? true : false;
    }

    public void setBootLoaderVersion(String bootLoaderVersion) {
        this.bootLoaderVersion = bootLoaderVersion;
    }

    public void setContactless(boolean contactless) {
        isContactless = contactless;
    }

    public void setCute(boolean cute) {
        isCute = cute;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setHasKeyboard(boolean hasKeyboard) {
        this.hasKeyboard = hasKeyboard;
    }

    public void setLevelBattery(String levelBattery) {
        this.levelBattery = levelBattery;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMarkDevice(String markDevice) {
        this.markDevice = markDevice;
    }

    public void setModelDevice(String modelDevice) {
        this.modelDevice = modelDevice;
    }

    public void setOnCharging(boolean onCharging) {
        isOnCharging = onCharging;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * The label reads MposBeanReader, which differs from the class name in the case of the p, so
     * log searches must use that spelling.
     */
    @Override
    public String toString() {
        return "MposBeanReader{" +
                "bootLoaderVersion='" + bootLoaderVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", levelBattery='" + levelBattery + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", modelDevice='" + modelDevice + '\'' +
                ", markDevice='" + markDevice + '\'' +
                ", isContactless=" + isContactless +
                ", isOnCharging=" + isOnCharging +
                ", hasKeyboard=" + hasKeyboard +
                '}';
    }
}
