/*
 * Plain holder for the summary of one ping run, filled through setters. There are no getters, so
 * no shown code reads the values back.
 */
package com.dalrevex.sdk.http.utils.netdiagnosis.bean;

/**
 * One ping run: packets sent and lost, total time (ms), round-trip min/avg/max (ms).
 */
public class PingDiagResult {
    private String host;
    private int count;
    /**
     * The number of packets lost, not a percentage.
     */
    private int loss;
    private long total;
    /**
     * The round-trip figures are floats because ping reports fractions of a millisecond.
     */
    private float min;
    private float avg;
    private float max;

    public void setHost(String host) {
        this.host = host;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLoss(int loss) {
        this.loss = loss;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setAvg(float avg) {
        this.avg = avg;
    }

    public void setMax(float max) {
        this.max = max;
    }
}
