/*
 * Value type pairing an international dialing code with a country name. Equality and hashing both
 * use the two fields, while toString yields only the country name, so a list of these shows as
 * plain names.
 */
package com.lornedor.lornedor.service.data;

/**
 * Representa o DDI de um país (Brasil - 55)
 */
public class Ddi {
    /**
     * Código do DDI
     */
    private int cod;
    /**
     * Nome do país
     */
    private String country;

    public Ddi(int cod, String country) {
        this.cod = cod;
        this.country = country;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Two Ddi objects are equal only when cod matches and country matches, with two null countries
     * counting as equal. A subclass instance never equals a Ddi, because the classes must match
     * exactly.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Ddi ddi = (Ddi) o;

        if (cod != ddi.cod)
            return false;
        if (country != null ? !country.equals(ddi.country) : ddi.country != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = cod;
        result = 31 * result + (country != null ? country.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return country;
    }


}
