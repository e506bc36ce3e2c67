/*
 * Extends LoginUser with server settings, so one object carries both the credentials and where to
 * connect. All fields are plain get/set with no validation.
 */
package com.zalsato.utils;

/**
 * A login with its server: domain, host, port and the domainSp setting.
 */
public class LoginData extends LoginUser {

    private String domain;
    private String host;
    /**
     * The int fields start at 0 until set, while the String fields start at null.
     */
    private int domainSp;
    private int port;

    public String getDomain() {
        return domain;
    }
    public void setDomain(String domain) {
        this.domain = domain;
    }
    public String getHost() {
        return host;
    }
    public void setHost(String host) {
        this.host = host;
    }
    public int getDomainSp() {
        return domainSp;
    }
    public void setDomainSp(int domainSp) {
        this.domainSp = domainSp;
    }
    public int getPort() {
        return port;
    }
    public void setPort(int port) {
        this.port = port;
    }
}
