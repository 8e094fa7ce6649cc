/*
 * Serializable holder for one configured object. It stores an id, a name, an external and a local
 * address, a port for each as text, and a type. All seven values are filled by the constructor and
 * exposed through plain getters and setters, with no validation.
 */
package hr.rendatec.bitartizvjesce;

import java.io.Serializable;

/**
 * Serialization needs every field to be serializable, which int and String are; any new field must
 * be too.
 */
public class Objekt implements Serializable {
    private int objektId;
    private String naziv;
    private String adresaVanjska;
    private String adresaLokal;
    /**
     * Ports are kept as String, so the class does no numeric range check and any text is accepted.
     */
    private String adresaVanjskaPort;
    private String adresaLokalPort;
    private String tip;

    /**
     * Five String parameters sit side by side, so callers must pass them in this exact order:
     * name, external address, local address, external port, local port, then type.
     */
    public Objekt(int objektId, String naziv, String adresaVanjska, String adresaLokal, String adresaVanjskaPort, String adresaLokalPort, String tip) {
        this.objektId = objektId;
        this.naziv = naziv;
        this.adresaVanjska = adresaVanjska;
        this.adresaLokal = adresaLokal;
        this.adresaVanjskaPort = adresaVanjskaPort;
        this.adresaLokalPort = adresaLokalPort;
        this.tip = tip;
    }

    public int getObjektId() {
        return objektId;
    }

    public void setObjektId(int objektId) {
        this.objektId = objektId;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public String getAdresaVanjska() {
        return adresaVanjska;
    }

    public void setAdresaVanjska(String adresaVanjska) {
        this.adresaVanjska = adresaVanjska;
    }

    public String getAdresaLokal() {
        return adresaLokal;
    }

    public void setAdresaLokal(String adresaLokal) {
        this.adresaLokal = adresaLokal;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getAdresaVanjskaPort() {
        return adresaVanjskaPort;
    }

    public void setAdresaVanjskaPort(String adresaVanjskaPort) {
        this.adresaVanjskaPort = adresaVanjskaPort;
    }

    public String getAdresaLokalPort() {
        return adresaLokalPort;
    }

    public void setAdresaLokalPort(String adresaLokalPort) {
        this.adresaLokalPort = adresaLokalPort;
    }

}
