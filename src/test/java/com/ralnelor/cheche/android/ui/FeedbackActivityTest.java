package com.ralnelor.cheche.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ralnelor.cheche.android.AppTestRunner;
import com.ralnelor.cheche.android.R;
import com.ralnelor.cheche.android.Wait;
import com.ralnelor.cheche.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * 意见反馈：最多 100 字，显示已输入字数，提交到服务器。
 */
@RunWith(AppTestRunner.class)
public class FeedbackActivityTest {

    private final StandInServer server = StandInServer.get();

    @Before
    public void loggedIn() throws Exception {
        OrderFixture.logIn("13900000811");
    }

    /** 像用户敲键盘一样在光标处输入。 */
    private static void key(EditText et, String s) {
        // Inserting into the Editable at the cursor runs the field's filters and watchers as
        // typing would, so the counter and the cap react.
        et.getText().insert(et.getSelectionEnd(), s);
    }

    @Test
    public void feedbackReachesTheServer() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText et = (EditText) a.findViewById(R.id.et_feedback_opinion);
        et.requestFocus();
        key(et, "报价页能否显示保单起期");
        // The sample text is 11 characters long.
        assertEquals("11", ((TextView) a.findViewById(R.id.tv_feedback_num)).getText().toString());
        a.findViewById(R.id.btn_feedback_evaluate).performClick();

        // Sending is asynchronous, so the test waits for the screen to close.
        Wait.until("feedback sent", a::isFinishing);
        assertEquals("感谢您宝贵的建议！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbacks("13900000811").contains("报价页能否显示保单起期"));
    }

    @Test
    public void textStopsAtOneHundredCharacters() {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText et = (EditText) a.findViewById(R.id.et_feedback_opinion);
        et.requestFocus();
        for (int i = 0; i < 101; i++) {
            // Adds 100 copies of one character and then a different 101st; the cap must drop that
            // last one.
            key(et, i < 100 ? "好" : "多");
        }
        assertEquals(100, et.getText().length());
        assertEquals(-1, et.getText().toString().indexOf('多'));
        assertEquals("100", ((TextView) a.findViewById(R.id.tv_feedback_num)).getText().toString());

        // The empty-input toast is checked straight after the click, so the check comes before any
        // request.
        et.setText("");
        a.findViewById(R.id.btn_feedback_evaluate).performClick();
        assertEquals("意见不能为空哦！", ShadowToast.getTextOfLatestToast());
    }
}
