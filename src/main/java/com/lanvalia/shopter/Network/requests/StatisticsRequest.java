package com.lanvalia.shopter.Network.requests;

/**
 * Date range of the statistics, as yyyy-MM-dd strings.
 */
public class StatisticsRequest {

    private String from;
    private String to;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
