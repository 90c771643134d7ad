/*
 * Plain mutable holder of two strings: each setter stores its value unchecked, each getter returns
 * it, and both start null.
 */
package mx.com.telvinix.mposintegration.beans;

/**
 * A bonded Bluetooth device: its name and address.
 */
public class MPosBeanBondedDevices {

    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
