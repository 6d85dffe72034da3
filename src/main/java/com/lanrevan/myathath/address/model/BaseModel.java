/*
 * Holds one address as twelve nullable Strings, each written or read through a plain accessor with
 * no checks or conversion. It carries no behaviour of its own; the map and form code fill it and
 * read it field by field.
 */
package com.lanrevan.myathath.address.model;

import java.io.Serializable;

/**
 * An address read from reverse geocoding of the map point; it is passed between the map and the
 * address form as an intent extra. Every field is a String and may be null.
 */
public class BaseModel implements Serializable {
    /**
     * The field names and types make up the serialized shape; with no serialVersionUID declared,
     * Java derives one from the class, so changing the fields stops earlier serialized copies from
     * being read.
     */
    private String latitude;
    private String longitude;
    private String governorate;
    private String building;
    private String area;
    private String street;
    private String block_no;
    private String apartment;
    private String floor;
    private String country;
    private String countryCode;
    private String postalcode;

    /**
     * Coordinates are kept as text, so whatever formatting the caller gives the number is stored
     * exactly.
     */
    public void setLatitude(String latitude) { this.latitude = latitude; }

    public void setLongitude(String longitude) { this.longitude = longitude; }

    public String getGovernorate() { return governorate; }

    public void setGovernorate(String governorate) { this.governorate = governorate; }

    public String getBuilding() { return building; }

    public void setBuilding(String building) { this.building = building; }

    public String getArea() { return area; }

    public void setArea(String area) { this.area = area; }

    public String getStreet() { return street; }

    public void setStreet(String street) { this.street = street; }

    public String getBlock_no() { return block_no; }

    public void setBlock_no(String block_no) { this.block_no = block_no; }

    public String getApartment() { return apartment; }

    public void setApartment(String apartment) { this.apartment = apartment; }

    public String getFloor() { return floor; }

    public void setCountry(String country) { this.country = country; }

    public String getCountryCode() { return countryCode; }

    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }

    public String getPostalcode() { return postalcode; }

    public void setPostalcode(String postalcode) { this.postalcode = postalcode; }
}
