/*
 * Carries flight and aircraft details filled in from the status tray, tail lookup and flight info
 * replies. Most fields are strings stored as given. utcTime, expectedArrival and departureTime are
 * parsed into Date objects by their setters, which store null when the text does not match, while
 * destinationTime stays a string. getSipAddress reuses the tail number, and several status getters
 * return null.
 */
package com.valneria.sip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Receipt {

    /**
     * These come only from parsing, and a failed parse leaves null, so callers must check them
     * before use.
     */
    private Date utcTime;
    private Date expectedArrival;

    private Date departureTime;
    /**
     * Stored as the received text, unlike departureTime, which is parsed.
     */
    private String destinationTime;

    private String tailNumber;
    private String airlineName;
    private String airlineIcao;
    private String airlineIata;
    private String flightNumber;
    private String flightNumberNumeric;

    private String departureIcao;
    private String departureIata;
    private String destinationIcao;
    private String destinationIata;

    /**
     * The status tray task sets hSpeed, altitude, latitude and longitude; the flight info task
     * does not touch them, so a receipt from the tail lookup chain leaves them null.
     */
    private String hSpeed;
    /**
     * The flight info task sets txRouting; the status tray task does not, so its receipts leave it
     * null.
     */
    private String txRouting;
    private String altitude;
    private String latitude;
    private String longitude;

    public String getAltitude() {
        return altitude;
    }

    public void setDestinationTime(String destinationTime) {
        this.destinationTime = destinationTime;
    }

    public Date getExpectedArrival() {
        return expectedArrival;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public Date getUtcTime() {
        return utcTime;
    }

    public void setExpectedArrival(String expectedArrival) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; the
        // pattern has no zone field, so the text is read in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            // The text must include the dot and milliseconds; an empty string, as getStringOrEmpty
            // gives for an absent key, throws ParseException and leaves null.
            this.expectedArrival = formatter.parse(expectedArrival);
        } catch (ParseException e) {
            this.expectedArrival = null;
        }
    }

    public String getAirlineName() {
        return this.airlineName;
    }

    public void setUtcTime(String utcTime) {
        // Uses a new formatter per call and the default time zone, like the other date setters,
        // but with its own pattern.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:sss");

        try {
            this.utcTime = formatter.parse(utcTime);
        } catch (ParseException e1) {
            // Unlike the other date setters, a failed parse here also prints the stack trace
            // before storing null.
            e1.printStackTrace();
            this.utcTime = null;
        }
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setAirlineName(String name) {
        this.airlineName = name;
    }

    public String getTailNumber() {
        return tailNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getDepartureIcao() {
        return this.departureIcao;
    }

    public void setTailNumber(String tailNumber) {
        this.tailNumber = tailNumber;
    }

    public String getDestinationIcao() {
        return this.destinationIcao;
    }

    public void setDepartureIcao(String departureIcao) {
        this.departureIcao = departureIcao;
    }

    public String getHSpeed() {
        return this.hSpeed;
    }

    public void setDestinationIcao(String destinationIcao) {
        this.destinationIcao = destinationIcao;
    }

    public String getAirlineIcao() {
        return this.airlineIcao;
    }

    public void setHSpeed(String hSpeed) {
        this.hSpeed = hSpeed;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setAirlineIcao(String airlineIcao) {
        this.airlineIcao = airlineIcao;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAirlineIata() {
        return this.airlineIata;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getFlightNumberNumeric() {
        return this.flightNumberNumeric;
    }

    public void setAirlineIata(String airlineIata) {
        this.airlineIata = airlineIata;
    }

    public String getDepartureIata() {
        return this.departureIata;
    }

    public void setFlightNumberNumeric(String numericFlightNumber) {
        this.flightNumberNumeric = numericFlightNumber;
    }

    public String getDestinationIata() {
        return this.destinationIata;
    }

    public void setDepartureIata(String departureIata) {
        this.departureIata = departureIata;
    }

    public String getTxRouting() {
        return this.txRouting;
    }

    public void setDestinationIata(String destinationIata) {
        this.destinationIata = destinationIata;
    }

    public void setDepartureTime(String departureTime) {
        // Uses the same millisecond pattern as setExpectedArrival; the flight info reply's
        // DepartureTime must match it or the field becomes null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            this.departureTime = formatter.parse(departureTime);
        } catch (ParseException e) {
            this.departureTime = null;
        }
    }

    public void setTxRouting(String txRouting) {
        this.txRouting = txRouting;
    }

    public Date getDepartureTime() {
        return departureTime;
    }

    /**
     * The provisioning service knows the aircraft by its tail number.
     */
    public String getSipAddress() {
        // An empty tail, from a tail lookup reply without a tail key, passes through as the
        // address.
        return tailNumber;
    }

    /**
     * No source gives flight status, phase, heading, distance to go or aircraft type, so these
     * stay null.
     */
    public String getFlightStatus() {
        return null;
    }

    public String getFlightPhase() {
        return null;
    }

    public String getHeading() {
        return null;
    }

    public String getDistanceToGo() {
        return null;
    }

    public String getAircraftType() {
        return null;
    }
}
