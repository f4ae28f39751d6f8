/*
 * One bar of a chart, filled from JSON. It carries a type, an amount, a percentage, a median and a
 * unit, plus a stage and ranges.
 */
package com.galtarel.shamir.services.model.objects;

import com.google.gson.annotations.SerializedName;

public class BarData {

    @SerializedName("type")
    private String mType;
    @SerializedName("amount")
    private float mAmount;
    /**
     * DataModelProviderImpl.removeEmptyData keeps a bar only when this value is above zero.
     */
    @SerializedName("percentage")
    private int mPercentage;
    @SerializedName("median")
    private int mMid;
    @SerializedName("unitOfMeasure")
    private String mUnitOfMeasure;

    /**
     * barStage and barRanges have no setters in this class, so only deserialization fills them.
     */
    @SerializedName("barStage")
    private int barStage;
    @SerializedName("barRanges")
    private int[] barRanges;

    public String getType() {
        return mType;
    }

    public float getAmount() {
        return mAmount;
    }

    public int getPercentage() {
        return mPercentage;
    }

    public String getUnitOfMeasure() {
        return mUnitOfMeasure;
    }

    public int getMid() {
        return mMid;
    }

    /**
     * True only when the median is strictly greater than the amount. For example, median 10 with
     * amount 9.5 gives true, and with amount 10 gives false.
     */
    public boolean isGoodToCheck() {
        return mMid > mAmount;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public void setAmount(float amount) {
        this.mAmount = amount;
    }

    public void setPercentage(int percentage) {
        this.mPercentage = percentage;
    }

    public void setMid(int mid) {
        this.mMid = mid;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.mUnitOfMeasure = unitOfMeasure;
    }

    public int getBarStage() {
        return barStage;
    }

    public int[] getBarRanges() {
        return barRanges;
    }

}
