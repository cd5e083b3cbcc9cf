/*
 * Holds the device side of a record: platform id, device and system details, carrier, network,
 * screen, CPU, memory, OpenGL, identifiers, language and brand. Every field but platID is a
 * string, so numbers such as screen size and memory are carried as text. There are setters only.
 */
package com.calbedex.v2.model;

/**
 * The device a record comes from. Sent as part of a record by CalbeDexV2API.
 */
public class TerminalBean {
    /**
     * An int, left at 0 when setPlatID is never called.
     */
    private int platID;
    private String deviceId;
    private String systemSoftware;
    private String systemHardware;
    private String telecomOper;
    private String network;
    private String screenWidth;
    private String screenHight;
    private String density;
    private String cpuHardware;
    /**
     * A string, like the digits-only kB figure that ContextUtil.getTotalMemory returns, or "" when
     * that read fails.
     */
    private String memory;
    private String openglRender;
    private String openglVersion;
    private String imei;
    private String imsi;
    private String macAddress;
    private String androidSystemID;
    private String sysLang;
    private String brand;
    /**
     * ContextUtil.getAdvertisingId, the matching reader, always returns "", so this field holds ""
     * when it is filled from that reader.
     */
    private String idfa;

    public void setPlatID(int platID) {
        this.platID = platID;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSystemSoftware(String systemSoftware) {
        this.systemSoftware = systemSoftware;
    }

    public void setSystemHardware(String systemHardware) {
        this.systemHardware = systemHardware;
    }

    public void setTelecomOper(String telecomOper) {
        this.telecomOper = telecomOper;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHight(String screenHight) {
        this.screenHight = screenHight;
    }

    public void setDensity(String density) {
        this.density = density;
    }

    public void setCpuHardware(String cpuHardware) {
        this.cpuHardware = cpuHardware;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setOpenglRender(String openglRender) {
        this.openglRender = openglRender;
    }

    public void setOpenglVersion(String openglVersion) {
        this.openglVersion = openglVersion;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setAndroidSystemID(String androidSystemID) {
        this.androidSystemID = androidSystemID;
    }

    public void setSysLang(String sysLang) {
        this.sysLang = sysLang;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }
}
