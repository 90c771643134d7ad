package mx.com.telvinix.mitcontroller.beans;

/**
 * Representa una promoción
 */

public class BeanPromotions {

    /**
     * Field names differ from the accessor names: descPromotoria, idPromotoria and clave back the
     * DescPromotion, IdPromotion and Key accessors. All stay null until set.
     */
    private String descPromotoria;
    private String idPromotoria;
    private String clave;

    /**
     * Constructor
     */
    public BeanPromotions() {

    }
    /**
     * Obtiene la descripción de la promoción
     * @return
     */
    public String getDescPromotion() {
        return descPromotoria;
    }
    /**
     * Obtiene el ID de la promoción
     * @return
     */
    public String getIdPromotion() {
        return idPromotoria;
    }
    /**
     * Obtiene la Clave
     * @return
     */
    public String getKey() {
        return clave;
    }
    /**
     * Establece la descripción de la promoción
     * @param descPromotion
     */
    public void setDescPromotion(String descPromotion) {
        this.descPromotoria = descPromotion;
    }
    /**
     * Establece el ID de la promoción
     * @param idPromotion
     */
    public void setIdPromotion(String idPromotion) {
        this.idPromotoria = idPromotion;
    }
    /**
     * Establece la Clave
     * @param key
     */
    public void setKey(String key) {
        this.clave = key;
    }
    /**
     * Convierte la clase a string
     * @return
     */
    @Override
    public String toString() {
        // Output keys use the accessor names, and unset fields print as null.
        return "BeanPromotions{" +
                "idPromotion='" + idPromotoria + '\'' +
                ", descPromotion='" + descPromotoria + '\'' +
                ", key='" + clave + '\'' +
                '}';
    }
}
