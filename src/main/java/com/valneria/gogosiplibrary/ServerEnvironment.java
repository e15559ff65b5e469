/*
 * Defines each backend deployment as a fixed set of SIP hosts and web service URLs, which callers
 * read through getters once a constant is chosen, for example by EnvironmentPrefs. Several URLs
 * are format templates, and callers must fill their %s placeholders in order before use.
 */
package com.valneria.gogosiplibrary;

public enum ServerEnvironment {
    /**
     * Constructor arguments are positional: registration host, SBC host, then the six URLs in
     * field order, so reordering them here silently swaps their roles.
     */
    LAB("sip-reg-lab.carrier.example", "sip-sbc-test.carrier.example",
            "https://utils.carrier.example/services/ba/%s",
            "http://portal.onboard.example/abp/page/abpRoaming.do",
            "https://portal.onboard.example/gbp/talkAndText.do;jsessionid=%s?guid=%s",
            "http://portal.onboard.example/abp/ws/absServices/statusTray",
            "http://test-api.carrier.example/v2/aircraft/tailno/%s?apikey=YOUR_TEST_API_KEY",
            "http://internal-sit.edge.carrier-cloud.example/tailService/v1/taillookup/"),
    /**
     * EXTERNAL uses the lab registration host, but an SBC host with explicit port 5062 and a
     * different status tray URL; its other entries match LAB.
     */
    EXTERNAL("sip-reg-lab.carrier.example", "sip-droid.carrier.example:5062",
            "https://utils.carrier.example/services/ba/%s",
            "http://portal.onboard.example/abp/page/abpRoaming.do",
            "https://portal.onboard.example/gbp/talkAndText.do;jsessionid=%s?guid=%s",
            "http://status.cloudhost.example/status_tray.json",
            "http://test-api.carrier.example/v2/aircraft/tailno/%s?apikey=YOUR_TEST_API_KEY",
            "http://internal-sit.edge.carrier-cloud.example/tailService/v1/taillookup/"),
    /**
     * PROD is the fallback EnvironmentPrefs returns when nothing is stored; its aircraft lookup
     * uses HTTPS with the production key, while its tail service URL matches the other entries.
     */
    PROD("sip-reg.carrier.example", "sip-sbc.carrier.example",
            "https://utils.carrier.example/services/ba/%s",
            "http://portal.onboard.example/abp/page/abpRoaming.do",
            "https://portal.onboard.example/gbp/talkAndText.do;jsessionid=%s?guid=%s",
            "http://portal.onboard.example/abp/ws/absServices/statusTray",
            "https://api.carrier.example/v2/aircraft/tailno/%s?apikey=YOUR_PROD_API_KEY",
            "http://internal-sit.edge.carrier-cloud.example/tailService/v1/taillookup/");

    private final String registrationHost;
    private final String sbcHost;
    /**
     * Takes one %s, which becomes the final path segment.
     */
    private final String baUrlTemplate;
    private final String roamingUrl;
    /**
     * Takes two placeholders: the session id fills the first %s and the guid the second.
     */
    private final String talkAndTextUrl;
    private final String statusTrayUrl;
    /**
     * Takes one %s for the tail number; the API key is already in the query string.
     */
    private final String aircraftLookupUrl;
    private final String tailServiceUrl;

    ServerEnvironment(String registrationHost, String sbcHost, String baUrlTemplate,
                      String roamingUrl, String talkAndTextUrl, String statusTrayUrl,
                      String aircraftLookupUrl, String tailServiceUrl) {
        this.registrationHost = registrationHost;
        this.sbcHost = sbcHost;
        this.baUrlTemplate = baUrlTemplate;
        this.roamingUrl = roamingUrl;
        this.talkAndTextUrl = talkAndTextUrl;
        this.statusTrayUrl = statusTrayUrl;
        this.aircraftLookupUrl = aircraftLookupUrl;
        this.tailServiceUrl = tailServiceUrl;
    }

    public String getRegistrationHost() {
        return registrationHost;
    }

    public String getSbcHost() {
        return sbcHost;
    }

    public String getBaUrlTemplate() {
        return baUrlTemplate;
    }

    public String getRoamingUrl() {
        return roamingUrl;
    }

    public String getTalkAndTextUrl() {
        return talkAndTextUrl;
    }

    public String getStatusTrayUrl() {
        return statusTrayUrl;
    }

    public String getAircraftLookupUrl() {
        return aircraftLookupUrl;
    }

    public String getTailServiceUrl() {
        return tailServiceUrl;
    }

}
