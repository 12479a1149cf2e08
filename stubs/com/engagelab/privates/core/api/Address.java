/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the push server's address, as the app configures it.
 */
package com.engagelab.privates.core.api;

public class Address {
    private String host;
    private int port;
    private String reportUrl;

    public Address setDefaultHost(String host) {
        this.host = host;
        return this;
    }

    public Address setDefaultPort(int port) {
        this.port = port;
        return this;
    }

    public Address setDefaultReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
        return this;
    }

    @Override
    public String toString() {
        return host + ":" + port + " (report " + reportUrl + ")";
    }
}
