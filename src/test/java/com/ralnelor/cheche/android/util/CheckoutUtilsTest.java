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
    public void idCardWithRightCheckDigitIsValidAndLowerCaseXAccepted() {
        assertEquals("true", CheckoutUtils.IDCardValidate("11010519491231002x"));
    }

    @Test
    public void idCardWithWrongCheckDigitIsRejected() {
        assertEquals("身份证无效，不是合法的身份证号码", CheckoutUtils.IDCardValidate("110105194912310021"));
    }

    @Test
    public void idCardWithImpossibleBirthDateIsRejected() {
        // 1949年2月没有30日
        assertEquals("身份证出生日期无效", CheckoutUtils.IDCardValidate("11010519490230002X"));
    }

    @Test
    public void idCardWithUnknownAreaCodeIsRejected() {
        assertEquals("身份证地区编码错误", CheckoutUtils.IDCardValidate("990105194912310021"));
    }

    @Test
    public void idCardOfOtherLengthIsRejected() {
        assertEquals("身份证号码长度应该为15位或18位", CheckoutUtils.IDCardValidate("1101051949123"));
    }

    @Test
    public void oldFifteenDigitIdCardIsValid() {
        assertEquals("true", CheckoutUtils.IDCardValidate("110105491231002"));
    }

    @Test
    public void plateTypedInLowerCaseIsValid() {
        assertTrue(CheckoutUtils.validateLicenseNo("京a12345"));
    }

    @Test
    public void newEnergyPlateIsValid() {
        assertTrue(CheckoutUtils.validateLicenseNo("粤BD12345"));
    }

    @Test
    public void plateWithoutProvinceIsRejected() {
        assertFalse(CheckoutUtils.validateLicenseNo("AB12345"));
    }

    @Test
    public void vinOfSeventeenCharsIsValid() {
        assertTrue(CheckoutUtils.validateVinNo("LSVAU033512345678"));
    }

    @Test
    public void vinWithLetterOIsRejected() {
        assertFalse(CheckoutUtils.validateVinNo("LSVAU0335O2345678"));
    }

    @Test
    public void mobileNumberIsValid() {
        assertTrue(CheckoutUtils.isMobile("13812345678"));
    }

    @Test
    public void mobileNumberWithSecondDigitTwoIsRejected() {
        assertFalse(CheckoutUtils.isMobile("12812345678"));
    }

    @Test
    public void minorityNameWithMiddleDotIsValid() {
        assertTrue(CheckoutUtils.validateName("阿依古丽·买买提"));
    }

    @Test
    public void latinNameIsRejected() {
        assertFalse(CheckoutUtils.validateName("Tom"));
    }

    @Test
    public void engineNumberWithHyphenIsValid() {
        assertTrue(CheckoutUtils.validateEngineNo("G4FC-AW123456"));
    }
}
