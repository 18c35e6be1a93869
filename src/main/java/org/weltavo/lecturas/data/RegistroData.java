/*
 * Holds one record's values as a plain mutable bean: each private field is read and written only
 * through its paired getter and setter, and fotoRegistrada is also public. No constructor is
 * declared, so every field starts as null and stays null until its setter runs. Nothing here
 * validates, parses or converts a value. Most values are kept as text, and a few as boxed Double
 * or Integer.
 */
package org.weltavo.lecturas.data;

public class RegistroData {
    private String socio;
    private String zonaRuta;
    private String zonaCodigo;
    private String categoria;
    private String medidor;
    /**
     * Dates are kept as plain strings; no format is checked or parsed here.
     */
    private String fechaLecAnt;
    private String direccion;
    /**
     * The earlier reading is text while lecturaRegistrada is an Integer, so any comparison of the
     * two needs a string-to-number conversion first.
     */
    private String lecturaAnterior;
    private String periodo;
    private String CubPre;
    private String nomSoc;
    private String deudas;
    private String corte;
    private String obssoc; // Campo para observaciones de socio
    /**
     * These four values are boxed Double, so each can be null; unboxing a null into a primitive
     * double throws NullPointerException.
     */
    private Double ProFueAgu;
    private Double ResSocAmb;
    private Double AfcFac;
    private Double BenVej;
    /**
     * Boxed Integer for the same reason: null means never set, and unboxing it into an int would
     * throw.
     */
    private Integer agua;
    private String LimMed;
    private Integer ConPro;
    /**
     * Public, unlike the other fields, so callers may read or write it directly as well as through
     * its getter and setter; both paths reach the same value.
     */
    public String fotoRegistrada;
    private Integer lecturaRegistrada;
    private String observacionRegistrada;
    private String fechaRegistro;

    // Getters y Setters
    public String getSocio() { return socio; }
    public void setSocio(String socio) { this.socio = socio; }

    public String getZonaRuta() { return zonaRuta; }
    public void setZonaRuta(String zonaRuta) { this.zonaRuta = zonaRuta; }

    public String getZonaCodigo() { return zonaCodigo; }
    public void setZonaCodigo(String zonaCodigo) { this.zonaCodigo = zonaCodigo; }

    public String getCategoria() { return categoria; }
    public void setCategoria(String categoria) { this.categoria = categoria; }

    public String getMedidor() { return medidor; }
    public void setMedidor(String medidor) { this.medidor = medidor; }

    public String getFechaLecAnt() { return fechaLecAnt; }
    public void setFechaLecAnt(String fechaLecAnt) { this.fechaLecAnt = fechaLecAnt; }

    public String getDireccion() { return direccion; }
    public void setDireccion(String direccion) { this.direccion = direccion; }

    public String getLecturaAnterior() { return lecturaAnterior; }
    public void setLecturaAnterior(String lecturaAnterior) { this.lecturaAnterior = lecturaAnterior; }

    public String getPeriodo() { return periodo; }
    public void setPeriodo(String periodo) { this.periodo = periodo; }

    public String getCubPre() { return CubPre; }
    /**
     * Assigns the capitalised field CubPre without this, which works because the parameter name
     * differs in case.
     */
    public void setCubPre(String cubPre) { CubPre = cubPre; }

    public String getNomSoc() { return nomSoc; }
    public void setNomSoc(String nomSoc) { this.nomSoc = nomSoc; }

    public String getDeudas() { return deudas; }
    public void setDeudas(String deudas) { this.deudas = deudas; }

    public String getCorte() { return corte; }
    public void setCorte(String corte) { this.corte = corte; }

    /**
     * The accessor names use ObsSoc while the backing field is obssoc; both refer to the same
     * value.
     */
    public String getObsSoc() { return obssoc; }
    public void setObsSoc(String obsSoc) { this.obssoc = obsSoc; }

    public Double getProFueAgu() { return ProFueAgu; }
    public void setProFueAgu(Double proFueAgu) { ProFueAgu = proFueAgu; }

    public Double getResSocAmb() { return ResSocAmb; }
    public void setResSocAmb(Double resSocAmb) { ResSocAmb = resSocAmb; }

    public Double getAfcFac() { return AfcFac; }
    public void setAfcFac(Double afcFac) { AfcFac = afcFac; }

    public Double getBenVej() { return BenVej; }
    public void setBenVej(Double benVej) { BenVej = benVej; }

    public Integer getAgua() { return agua; }
    public void setAgua(Integer agua) { this.agua = agua; }

    public String getLimMed() { return LimMed; }
    public void setLimMed(String limMed) { LimMed = limMed; }

    public Integer getConPro() { return ConPro; }
    public void setConPro(Integer conPro) { ConPro = conPro; }

    public String getFotoRegistrada() { return fotoRegistrada; }
    public void setFotoRegistrada(String fotoRegistrada) { this.fotoRegistrada = fotoRegistrada; }

    public Integer getLecturaRegistrada() { return lecturaRegistrada; }
    public void setLecturaRegistrada(Integer lecturaRegistrada) { this.lecturaRegistrada = lecturaRegistrada; }

    public String getObservacionRegistrada() { return observacionRegistrada; }
    public void setObservacionRegistrada(String observacionRegistrada) { this.observacionRegistrada = observacionRegistrada; }

    public String getFechaRegistro() { return fechaRegistro; }
    public void setFechaRegistro(String fechaRegistro) { this.fechaRegistro = fechaRegistro; }
}
