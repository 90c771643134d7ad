/*
 * Plain holder for one record of six String fields, with getters, setters and a toString that
 * prints all six in declaration order.
 */
package mx.com.telvinix.mposintegration.beans;

/**
 * There is no constructor with arguments and no validation, so every field starts as null until
 * its setter runs; unlike BeanToken and MPosCheckinSearch, this class is not Serializable.
 */
public class MITTaeProducts {

    private String stCapt;
    private String idCat;
    private String idProvider;
    private String nameProvider;
    private String id;
    private String description;

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getIdCat() {
        return idCat;
    }

    public String getIdProvider() {
        return idProvider;
    }

    public String getNameProvider() {
        return nameProvider;
    }

    public String getStCapt() {
        return stCapt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdCat(String idCat) {
        this.idCat = idCat;
    }

    public void setIdProvider(String idProvider) {
        this.idProvider = idProvider;
    }

    public void setNameProvider(String nameProvider) {
        this.nameProvider = nameProvider;
    }

    public void setStCapt(String stCapt) {
        this.stCapt = stCapt;
    }

    /**
     * Each value is wrapped in single quotes, so a field that was never set appears as 'null' in
     * the text.
     */
    @Override
    public String toString() {
        return "MITTaeProducts{" +
                "stCapt='" + stCapt + '\'' +
                ", idCat='" + idCat + '\'' +
                ", idProvider='" + idProvider + '\'' +
                ", nameProvider='" + nameProvider + '\'' +
                ", id='" + id + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
