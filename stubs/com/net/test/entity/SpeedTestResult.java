/*
 * Stand-in for the speed-test SDK's result (com.net.test.entity.SpeedTestResult), which no
 * registry serves: the timings of one download, in milliseconds, its speed in bytes per second and
 * its size in bytes.
 */
package com.net.test.entity;

public class SpeedTestResult {
    public long dnsDelay;
    public long connectDelay;
    public long sendRequestDelay;
    public long receiveResponseDelay;
    public long firstPackageDelay;
    public long downloadSpeed;
    public long fileSize;

    public long getDnsDelay() {
        return dnsDelay;
    }

    public long getConnectDelay() {
        return connectDelay;
    }

    public long getSendRequestDelay() {
        return sendRequestDelay;
    }

    public long getReceiveResponseDelay() {
        return receiveResponseDelay;
    }

    public long getFirstPackageDelay() {
        return firstPackageDelay;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getFileSize() {
        return fileSize;
    }
}
