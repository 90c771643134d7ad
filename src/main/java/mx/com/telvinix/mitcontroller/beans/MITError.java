package mx.com.telvinix.mitcontroller.beans;

/**
 * Error reported to MITListener: an id (an MITErrorMessage name, a server code or "") and a
 * description.
 */
public class MITError {

    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
