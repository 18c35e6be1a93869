/*
 * Holds one row of the factor table: the two dates, the month and the two amounts are kept as
 * strings, while the factor itself is a double. Each field is read and written only through its
 * getter and setter.
 */
package com.example.lecturas2.models;

public class Factor {
    private String fecha;
    private String fechaa;
    private String mes;
    /**
     * The only numeric field; it matches the NUMERIC factor column, while the other amount-like
     * values (monto, montoa) stay text.
     */
    private double factor;
    private String monto;
    private String montoa;

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaa() {
        return fechaa;
    }

    public void setFechaa(String fechaa) {
        this.fechaa = fechaa;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public double getFactor() {
        return factor;
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMontoa() {
        return montoa;
    }

    public void setMontoa(String montoa) {
        this.montoa = montoa;
    }

}
