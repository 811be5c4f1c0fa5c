/*
 * Holds one shipping address: recipient, phone, region ids with their display names, street, and a
 * default flag. No constructor or setters are declared, so fields keep Java defaults unless filled
 * by reflection or deserialization. Serializable lets it be passed as an extra.
 */
package com.ralnelor.cheche.android.model;

import java.io.Serializable;

/**
 * 收货地址。province、city、district 为地区 id，没有时为 null。
 */
public class Address implements Serializable {
    private Long id;
    private String name;//收货人
    private String mobile;
    /**
     * Boxed, so a missing id stays distinct from 0; callers must null-check before unboxing.
     */
    private Integer province;
    private String provinceName;
    private Integer city;
    private String cityName;
    private Integer district;
    private String districtName;
    private String street;//详细地址
    /**
     * Primitive, so it reads false when the data omits it.
     */
    private boolean defaultAddress;//默认地址

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public Integer getProvince() {
        return province;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Integer getCity() {
        return city;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getDistrict() {
        return district;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getStreet() {
        return street;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }
}
