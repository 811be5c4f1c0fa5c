/*
 * Checks that PayResult splits its input only at the semicolons between braced fields, so result
 * keeps its own semicolon and equals signs intact.
 */
package com.ralnelor.cheche.android.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void parsesFieldsWhoseValuesHoldSemicolonsAndEquals() {
        PayResult payResult = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\";sign=\"a=b\"}");
        assertEquals("9000", payResult.getResultStatus());
        assertEquals("partner=\"2088\"&success=\"true\";sign=\"a=b\"", payResult.getResult());
    }
}
