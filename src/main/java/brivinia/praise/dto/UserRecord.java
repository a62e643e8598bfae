package brivinia.praise.dto;

import java.util.Date;

/**
 * One record of the user: distance, health index, the date and the time it took.
 */
public class UserRecord {
    private double distance;
    private double healthIndex;
    private Date recordDate;
    private String recordTime;

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getHealthIndex() {
        return healthIndex;
    }

    public void setHealthIndex(double healthIndex) {
        this.healthIndex = healthIndex;
    }

    public void setRecordDate(Date recordDate) {
        this.recordDate = recordDate;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
