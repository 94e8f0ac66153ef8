/*
 * A single shared holder for one string, written by setDna and read by getDna.
 */
package com.velnenex.framework.devicedns;

/**
 * Holds the device fingerprint ("dna") the server hands out; null until one is set.
 */
public class DeviceDnsManager {

    private static final DeviceDnsManager instance = new DeviceDnsManager();

    /**
     * volatile, so a value set on one thread is seen at once by readers on other threads.
     */
    private volatile String dna;

    public static DeviceDnsManager getInstance() {
        return instance;
    }

    public String getDna() {
        return dna;
    }

    public void setDna(String dna) {
        this.dna = dna;
    }
}
