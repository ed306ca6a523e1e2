/*
 * Holds one sensor row. The constructor takes the title and six device values as strings, and the
 * getters return them unchanged, so any formatting of range, resolution or power happens where the
 * object is built.
 */
package com.galtetro.model;

/**
 * One sensor row of ActivitySensor: its screen title and the values the device reports, as text.
 */
public class SensorDetail {

    private String title;
    private String name;
    private String vendor;
    private String version;
    private String range;
    private String resolution;
    private String power;

    /**
     * The arguments are all strings taken in order, so swapping two still compiles. The order is
     * title, name, vendor, version, range, resolution, power.
     */
    public SensorDetail(String title, String name, String vendor, String version, String range,
                        String resolution, String power) {
        this.title = title;
        this.name = name;
        this.vendor = vendor;
        this.version = version;
        this.range = range;
        this.resolution = resolution;
        this.power = power;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getVendor() {
        return vendor;
    }

    public String getVersion() {
        return version;
    }

    public String getRange() {
        return range;
    }

    public String getResolution() {
        return resolution;
    }

    public String getPower() {
        return power;
    }
}
