/*
 * Carries a user's codUsu, iniPer, nomPer and codPer as mutable strings. The three-argument
 * constructor leaves codPer null, and the four-argument one sets all four.
 * UserRepository.getLoggedInUser builds its result with the four-argument form from the first
 * stored row.
 */
package org.weltavo.lecturas.data.model;

public class User {
    private String codUsu;
    private String iniPer;
    private String nomPer;
    private String codPer;

    // Constructor sin codPer
    public User(String codUsu, String iniPer, String nomPer) {
        // codPer stays null here, so getCodPer returns null for users built this way until
        // setCodPer is called.
        this.codUsu = codUsu;
        this.iniPer = iniPer;
        this.nomPer = nomPer;
    }

    // Constructor con codPer
    public User(String codUsu, String iniPer, String nomPer, String codPer) {
        this.codUsu = codUsu;
        this.iniPer = iniPer;
        this.nomPer = nomPer;
        this.codPer = codPer;
    }

    public String getCodUsu() {
        return codUsu;
    }

    public void setCodUsu(String codUsu) {
        this.codUsu = codUsu;
    }

    public String getIniPer() {
        return iniPer;
    }

    public void setIniPer(String iniPer) {
        this.iniPer = iniPer;
    }

    public String getNomPer() {
        return nomPer;
    }

    public void setNomPer(String nomPer) {
        this.nomPer = nomPer;
    }

    // Getter y Setter para CodPer
    public String getCodPer() {
        return codPer;
    }

    public void setCodPer(String codPer) {
        this.codPer = codPer;
    }
}
