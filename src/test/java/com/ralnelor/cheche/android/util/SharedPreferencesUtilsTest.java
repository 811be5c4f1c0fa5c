package com.ralnelor.cheche.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnelor.cheche.android.model.AutoTypeSupplementInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's object cache (the cached car behind the home city) runs on the Android host. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    @Test
    public void storedObjectIsReadBackFromItsPreferenceFile() {
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "cachAuto");
        assertNull(prefs.getObject("auto", AutoTypeSupplementInfo.class));
        prefs.setObject("auto", new AutoTypeSupplementInfo("大众FV7160"));
        AutoTypeSupplementInfo back = new SharedPreferencesUtils(RuntimeEnvironment.getApplication(), "cachAuto")
                .getObject("auto", AutoTypeSupplementInfo.class);
        assertEquals("大众FV7160", back.getAutoModel());
    }
}
