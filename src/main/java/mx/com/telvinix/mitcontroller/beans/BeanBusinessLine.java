/*
 * Holds an idLinea and descLinea pair that is filled through setters after the no-argument
 * constructor; nothing is checked, and toString prints both values quoted, with an unset one shown
 * as 'null'.
 */
package mx.com.telvinix.mitcontroller.beans;

public class BeanBusinessLine {

    private String idLinea;
    private String descLinea;

    public BeanBusinessLine() {}

    public String getDescLinea() {
        return descLinea;
    }

    public String getIdLinea() {
        return idLinea;
    }

    public void setDescLinea(String descLinea) {
        this.descLinea = descLinea;
    }

    public void setIdLinea(String idLinea) {
        this.idLinea = idLinea;
    }

    @Override
    public String toString() {
        return "BeanBusinessLine{" +
                "idLinea='" + idLinea + '\'' +
                ", descLinea='" + descLinea + '\'' +
                '}';
    }

}
