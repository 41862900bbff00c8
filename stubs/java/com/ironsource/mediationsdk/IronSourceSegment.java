// Stand-in for IronSource's IronSourceSegment: what the app tells of its user, kept as given.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Only the name is read back, by IronSource.setSegment; the other values are kept but sent
 * nowhere, unlike the real SDK.
 */
public class IronSourceSegment {
    private String segmentName;
    private int age;
    private String gender;
    private int level;
    private long userCreationDate;
    private double iapTotal;
    private boolean paying;
    private final Map<String, String> custom = new HashMap<>();

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setUserCreationDate(long userCreationDate) {
        this.userCreationDate = userCreationDate;
    }

    public void setIAPTotal(double iapTotal) {
        this.iapTotal = iapTotal;
    }

    public void setIsPaying(boolean paying) {
        this.paying = paying;
    }

    public void setCustom(String key, String value) {
        custom.put(key, value);
    }
}
