/*
 * Joins a customer, a product, an id and a tail number in one order object that Jackson reads and
 * writes, skipping unknown keys.
 */
package com.valneria.app.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppOrder extends BaseModel {
    private Customer customer;
    private String GDID;
    private Product product;
    private String tailNum;


    public Customer getCustomer() {
        return customer;
    }

    public String getGDID() {
        return GDID;
    }

    public Product getProduct() {
        return product;
    }

    public String getTailNum() {
        return tailNum;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Without this name, Jackson would derive gdid from getGDID; the annotation keeps the JSON key
     * as GDID for both reading and writing.
     */
    @JsonProperty("GDID")
    public void setGDID(String GDID) {
        this.GDID = GDID;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @JsonProperty("tailNum")
    public void setTailNum(String tailNum) {
        this.tailNum = tailNum;
    }
}
