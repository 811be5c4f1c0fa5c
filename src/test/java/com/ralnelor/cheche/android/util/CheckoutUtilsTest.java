/*
 * Checks the CheckoutUtils validators against fixed inputs: IDCardValidate answers the string
 * "true" or a Chinese error message, and each of the other validators answers a boolean.
 */
package com.ralnelor.cheche.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 校验规则：身份证（长度、地区码、出生日期、校验码）、车牌、VIN、手机号、姓名、发动机号。
 */
public class CheckoutUtilsTest {

    @Test
    public void idCard() {
        assertEquals("true", CheckoutUtils.IDCardValidate("11010519491231002x"));
        assertEquals("true", CheckoutUtils.IDCardValidate("110105491231002"));
        // Has the same first 17 characters as the accepted 18-character number above but ends in 1
        // instead of x, so it must be refused as not legal.
        assertEquals("身份证无效，不是合法的身份证号码", CheckoutUtils.IDCardValidate("110105194912310021"));
        // 1949年2月没有30日
        assertEquals("身份证出生日期无效", CheckoutUtils.IDCardValidate("11010519490230002X"));
        assertEquals("身份证地区编码错误", CheckoutUtils.IDCardValidate("990105194912310021"));
        // Has thirteen characters, which is neither 15 nor 18.
        assertEquals("身份证号码长度应该为15位或18位", CheckoutUtils.IDCardValidate("1101051949123"));
    }

    @Test
    public void licensePlate() {
        assertTrue(CheckoutUtils.validateLicenseNo("京a12345"));
        assertTrue(CheckoutUtils.validateLicenseNo("粤BD12345"));
        assertFalse(CheckoutUtils.validateLicenseNo("AB12345"));
    }

    @Test
    public void vinEngineMobileAndName() {
        assertTrue(CheckoutUtils.validateVinNo("LSVAU033512345678"));
        // Differs from the accepted VIN above only by the letter O where that one has the digit 1.
        assertFalse(CheckoutUtils.validateVinNo("LSVAU0335O2345678"));
        assertTrue(CheckoutUtils.validateEngineNo("G4FC-AW123456"));
        assertTrue(CheckoutUtils.isMobile("13812345678"));
        assertFalse(CheckoutUtils.isMobile("12812345678"));
        assertTrue(CheckoutUtils.validateName("阿依古丽·买买提"));
        assertFalse(CheckoutUtils.validateName("Tom"));
    }
}
