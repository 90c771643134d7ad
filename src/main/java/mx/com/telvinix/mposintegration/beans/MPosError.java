package mx.com.telvinix.mposintegration.beans;

/**
 * Error reported by the SDK: its id (e.g. MPOS_E001) and description.
 */
public class MPosError {

    private String id;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
