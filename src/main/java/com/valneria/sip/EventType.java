/*
 * Lists SIP and ground-registration outcomes, each pairing a number with display text; toString
 * returns that text, which is what callers pass around and compare.
 */
package com.valneria.sip;

public enum EventType {
    GROUND_REG_SUCCESS(0,"Ground Registration SUCCESSFUL"),
    UNREGISTER_DEVICE_SUCCESS(1,"Device unregistered"),
    NO_DATA_CONNECTIVITY(2,"No Data Connectivity"),
    SIM_OPERATOR_NOT_FOUND(3,"SIM operator is not found \nGround Registration Failed"),
    /**
     * This text is shared with FAILED_TO_GET_CERTIFICATE and MOBILE_DATA_TURNED_OFF, so comparing
     * by text cannot tell these three apart.
     */
    FAILED_TO_GET_SMS_TO_SEND(4,"Ground Registration Failed"),
    SENDING_GROUND_REG_SMS_FAIL(5,"SMS not sent \nGround Registration Failed"),
    FAILED_TO_GET_CERTIFICATE(6,"Ground Registration Failed"),
    SIP_CONNECTION_SUCCESS(7,"SIP Connected"),
    SIP_CONNECTION_FAIL(8,"SIP Connection Failed"),
    AIRPLANE_MODE_DISABLED(9,"Airplane mode is Disabled"),
    NOT_GROUND_REGISTERED(10,"Not Ground Registered"),
    SIP_DISCONNECTED(11,"SIP Disconnected"),
    NOT_CONNECTED_TO_GOGO_NETWORK(12,"Not Connected to Gogo network"),
    SEND_MESSAGE_SUCCESS(13,"Text Sent"),
    SEND_MESSAGE_FAILED(14,"Text NOT sent"),
    RECEIVE_MESSAGE_SUCCESS(15,"Message Received"),
    MOBILE_DATA_TURNED_OFF(16, "Ground Registration Failed");

    private final int code;
    private final String message;

    EventType(int code, String message){
        this.code = code;
        this.message = message;

    }
    /**
     * Overrides Enum.toString, so name() is needed to get the constant's identifier.
     */
    public String toString(){
        return message;
    }
}
