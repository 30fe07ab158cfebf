/*
 * Plain holder of the text fields describing one print utility, each filled through its setter.
 */
package com.ralvevio.pos.restaurant.listutils.model;

/**
 * A print utility found on the network, as it announced itself.
 */
public class PrinterUtility {

    /**
     * Every field starts null and stays null until its setter runs; no getter supplies a default.
     */
    private String devicename;
    private String platform;
    private String ip;
    private String terminalid;
    private String application;
    private String version;

    public String getDevicename() {
        return devicename;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setTerminalid(String terminalid) {
        this.terminalid = terminalid;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
