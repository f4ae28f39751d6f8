/*
 * Realm-persisted description of one bar entry. It holds a type and display name, a double amount
 * with a separate int percentage and unit of measure, and int values for a small icon and a
 * details image. It also has detail and exposure texts, five stage texts, a bar value text, a
 * ranking, and flags for how the entry is categorised or shown. Every member is a plain getter or
 * setter with no validation and no derived values, so the callers that fill the object must keep
 * amount, percentage and the texts consistent.
 */
package com.galtarel.shamir.services.db.models;

import io.realm.RealmObject;

public class RealmBarDataModel extends RealmObject{

    /**
     * Read and written only through getMid and setMid. It is not annotated as a Realm primary key,
     * so duplicate values are stored without complaint.
     */
    private int mid;
    /**
     * The icon and the details image are kept as int values, not as image data, and both stay 0
     * until their setters run.
     */
    private int smallIcon;
    /**
     * Ranking has no bounds check, and a stored 0 cannot be told apart from a ranking that was
     * never set.
     */
    private int ranking;
    private String type;
    private String typeName;
    /**
     * Amount and percentage are set independently and neither is computed from the other. For
     * example, writing 2.5 and 40 returns exactly 2.5 and 40, even if they disagree.
     */
    private double amount;
    private int percentage;
    private int detailsImage;
    private String detailsText;
    private String exposuresInfo;
    /**
     * The unit of measure and its display text are separate strings, each null until its own
     * setter is called.
     */
    private String unitOfMeasure;
    private String unitOfMeasureText;
    /**
     * These two flags have no initializer but still start false, which is the Java default for
     * boolean fields and matches the three flags initialised below.
     */
    private boolean isGoodToCheck;
    private boolean isNeedBetaImage;
    /**
     * The five stage texts are separate columns, each null until set, not a list. A sixth stage
     * would need a new field plus its own getter and setter.
     */
    private String firstStageText;
    private String secondStageText;
    private String thirdStageText;
    private String fourthStageText;
    private String fifthStageText;
    /**
     * The bar value text is stored apart from amount and is never produced from it.
     */
    private String barValueText;
    /**
     * The explicit false only restates the boolean default. The type flags are independent, so
     * lifestyle and exposure can both be true at once.
     */
    private boolean isLifeStyleType = false;
    private boolean isExposureType = false;
    private boolean isNeedActivation = false;

    public String getType() {
        return type;
    }

    public void setType(String mType) {
        this.type = mType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double mAmount) {
        this.amount = mAmount;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int mPercentage) {
        this.percentage = mPercentage;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mMid) {
        this.mid = mMid;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String mUnitOfMeasure) {
        this.unitOfMeasure = mUnitOfMeasure;
    }

    public boolean isGoodToCheck() {
        return isGoodToCheck;
    }

    public void setIsGoodToCheck(boolean mIsGoodToCheck) {
        this.isGoodToCheck = mIsGoodToCheck;
    }

    public void setSmallIcon(int mSmallIcon) {
        this.smallIcon = mSmallIcon;
    }

    public void setDetailsImage(int mDetailsImage) {
        this.detailsImage = mDetailsImage;
    }

    public void setTypeName(String mTypeName) {
        this.typeName = mTypeName;
    }

    public void setDetailsText(String mDetailsText) {
        this.detailsText = mDetailsText;
    }

    public void setExposuresInfo(String mExposuresInfo) {
        this.exposuresInfo = mExposuresInfo;
    }

    public void setIsNeedBetaImage(boolean mIsNeedBetaImage) {
        this.isNeedBetaImage = mIsNeedBetaImage;
    }

    public void setUnitOfMeasureText(String mUnitOfMeasureText) {
        this.unitOfMeasureText = mUnitOfMeasureText;
    }

    public void setIsLifeStyleType(boolean mIsLifeStyleType) {
        this.isLifeStyleType = mIsLifeStyleType;
    }

    public void setIsExposureType(boolean mIsExposureType) {
        this.isExposureType = mIsExposureType;
    }

    public String getDetailsText() {
        return detailsText;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getDetailsImage() {
        return detailsImage;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getExposuresInfo() {
        return exposuresInfo;
    }

    public boolean isNeedBetaImage() {
        return isNeedBetaImage;
    }

    public String getUnitOfMeasureText() {
        return unitOfMeasureText;
    }

    public boolean isLifeStyleType() {
        return isLifeStyleType;
    }

    public boolean isExposureType() {
        return isExposureType;
    }

    public void setRanking(int mRanking) {
        this.ranking = mRanking;
    }

    public void setFirstStageText(String mFirstStageText) {
        this.firstStageText = mFirstStageText;
    }

    public void setSecondStageText(String mSecondStageText) {
        this.secondStageText = mSecondStageText;
    }

    public void setThirdStageText(String mThirdStageText) {
        this.thirdStageText = mThirdStageText;
    }

    public void setFourthStageText(String mFourthStageText) {
        this.fourthStageText = mFourthStageText;
    }

    public void setFifthStageText(String mFifthStageText) {
        this.fifthStageText = mFifthStageText;
    }

    public int getRanking() {
        return ranking;
    }

    public String getFirstStageText() {
        return firstStageText;
    }

    public String getSecondStageText() {
        return secondStageText;
    }

    public String getThirdStageText() {
        return thirdStageText;
    }

    public String getFourthStageText() {
        return fourthStageText;
    }

    public String getFifthStageText() {
        return fifthStageText;
    }

    public void setBarValueText(String mBarValueText) {
        this.barValueText = mBarValueText;
    }

    public String getBarValueText() {
        return barValueText;
    }

    public boolean isNeedActivation() {
        return isNeedActivation;
    }

    public void setIsNeedActivation(boolean mIsNeedActivation) {
        this.isNeedActivation = mIsNeedActivation;
    }
}
