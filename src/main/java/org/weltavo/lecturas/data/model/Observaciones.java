/*
 * Holds one entry with an int code and two strings, all set by the sole constructor and changeable
 * afterwards through setters; the fields have package access, so classes in the same package can
 * also reach them directly.
 */
package org.weltavo.lecturas.data.model;

public class Observaciones {
    int CodObl;
    String DesObl;
    String ObsObl;

    public Observaciones(int CodObl, String DesObl, String ObsObl) {
        this.CodObl=CodObl;
        this.DesObl=DesObl;
        this.ObsObl=ObsObl;
    }

    public int getCodObl() {
        return CodObl;
    }

    public void setCodObl(int codObl) {
        CodObl = codObl;
    }

    public String getDesObl() {
        return DesObl;
    }

    public void setDesObl(String desObl) {
        DesObl = desObl;
    }

    public String getObsObl() {
        return ObsObl;
    }

    public void setObsObl(String obsObl) {
        ObsObl = obsObl;
    }
}
