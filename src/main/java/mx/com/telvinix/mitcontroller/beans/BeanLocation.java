package mx.com.telvinix.mitcontroller.beans;

/**
 * Device position sent with a ban payment, as the "location" object of the request.
 */
public class BeanLocation {

    private String latitude;
    private String longitude;

    public BeanLocation(String latitude, String longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
