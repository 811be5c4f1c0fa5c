/*
 * Serializable vehicle record holding plate, engine number, VIN, owner, registration date,
 * identity details, vehicle type and area, with plain accessors. Two methods grade how complete
 * the record is with the same null checks: getAutoElements returns a code, and checkAutoElements
 * starts a screen to collect what is missing. Plate and owner are checked first, and identity,
 * engine number and VIN are checked only once both are present. Only null counts as missing, so an
 * empty string passes every check.
 */
package com.ralnelor.cheche.android.model;

import android.content.Context;
import android.content.Intent;

import com.ralnelor.cheche.android.ui.AutoElementsActivity;
import com.ralnelor.cheche.android.ui.BuyAutoInsActivity;

import java.io.Serializable;

public class Auto implements Serializable{
    private Long id;
    private String licensePlateNo;
    private String engineNo;
    private String owner;
    private String vinNo;
    private String enrollDate;
    private String identity;
    private IdentityType identityType;
    private AutoType autoType;
    private Area area;
    private String insuredIdNo;

    @Override
    public String toString() {
        // Lists every field except identityType and insuredIdNo.
        return "Auto{" +
            "id=" + id +
            ", licensePlateNo='" + licensePlateNo + '\'' +
            ", engineNo='" + engineNo + '\'' +
            ", owner='" + owner + '\'' +
            ", vinNo='" + vinNo + '\'' +
            ", enrollDate='" + enrollDate + '\'' +
            ", identity='" + identity + '\'' +
            ", autoType=" + autoType +
            ", area=" + area +
            '}';
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	public String getLicensePlateNo() {
		return licensePlateNo;
	}

	public void setLicensePlateNo(String licensePlateNo) {
		this.licensePlateNo = licensePlateNo;
	}

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getVinNo() {
        return vinNo;
    }

    public void setVinNo(String vinNo) {
        this.vinNo = vinNo;
    }

    public String getEnrollDate() {
        return enrollDate;
    }

    public void setEnrollDate(String enrollDate) {
        this.enrollDate = enrollDate;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public AutoType getAutoType() {
        return autoType;
    }

    public void setAutoType(AutoType autoType) {
        this.autoType = autoType;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public IdentityType getIdentityType() {
        return identityType;
    }

    public void setIdentityType(IdentityType identityType) {
        this.identityType = identityType;
    }

    public String getInsuredIdNo() {
        return insuredIdNo;
    }

    public void setInsuredIdNo(String insuredIdNo) {
        this.insuredIdNo = insuredIdNo;
    }
    //车牌号，所有人，车主身份，发动机号，车架号。如果车牌号，所有人存在，才能判断其余信息是否完整
    public void checkAutoElements(Context mContext){
        // A missing plate or owner opens BuyAutoInsActivity, whatever the other three fields hold.
        if (getLicensePlateNo()==null||getOwner()==null){
            Intent intent = new Intent();
            intent.setClass(mContext, BuyAutoInsActivity.class);
            mContext.startActivity(intent);
        }else {
            // With plate and owner present, a null identity, engine number or VIN opens
            // AutoElementsActivity; when all five are set, no activity starts.
            if (getIdentity() == null || getEngineNo() == null || getVinNo() == null){
                Intent intent = new Intent();
                intent.setClass(mContext, AutoElementsActivity.class);
                mContext.startActivity(intent);
            }
        }
    }
    /**
     * Returns the same grading as checkAutoElements as a code: 2 when plate or owner is null, 3
     * when only identity, engine number or VIN is null, 1 when all five are set. For example,
     * plate and owner set but VIN null gives 3, and a null plate gives 2 even if everything else
     * is filled.
     */
    public int getAutoElements(){
        if (getLicensePlateNo()==null||getOwner()==null){
            return 2;
        }else {
            if (getIdentity() == null || getEngineNo() == null || getVinNo() == null){
                return 3;
            }else {
                return 1;
            }
        }
    }
}
