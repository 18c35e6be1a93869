/*
 * Holds one rate row for a category, with fields named after the columns of the tarifario table,
 * from CodCat through AplFacUfv. The monetary values are doubles and the apply flag is an int. The
 * fields have package access, so code in the same package can read or write them directly as well
 * as through the accessors.
 */
package com.example.lecturas2.models;

public class Tarifario {

    String codCat;
    double cfaTme;
    double cflTme;
    double cc1Tme;
    double cc2Tme;
    double cc3Tme;
    double cc4Tme;
    double benVej;
    /**
     * An int, matching the INTEGER AplFacUfv column; its capitalised name differs from the setter
     * parameter only by case.
     */
    int AplFacUfv;
    public String getCodCat() {
        return codCat;
    }

    public void setCodCat(String codCat) {
        this.codCat = codCat;
    }

    public double getCfaTme() {
        return cfaTme;
    }

    public void setCfaTme(double cfaTme) {
        this.cfaTme = cfaTme;
    }

    public double getCflTme() {
        return cflTme;
    }

    public void setCflTme(double cflTme) {
        this.cflTme = cflTme;
    }

    public double getCc1Tme() {
        return cc1Tme;
    }

    public void setCc1Tme(double cc1Tme) {
        this.cc1Tme = cc1Tme;
    }

    public double getCc2Tme() {
        return cc2Tme;
    }

    public void setCc2Tme(double cc2Tme) {
        this.cc2Tme = cc2Tme;
    }

    public double getCc3Tme() {
        return cc3Tme;
    }

    public void setCc3Tme(double cc3Tme) {
        this.cc3Tme = cc3Tme;
    }

    public double getCc4Tme() {
        return cc4Tme;
    }

    public void setCc4Tme(double cc4Tme) {
        this.cc4Tme = cc4Tme;
    }

    public int getAplFacUfv() {
        return AplFacUfv;
    }

    /**
     * No this. is needed here because the parameter aplFacUfv and the field AplFacUfv differ in
     * case.
     */
    public void setAplFacUfv(int aplFacUfv) {
        AplFacUfv = aplFacUfv;
    }


}
