package com.ralnelor.cheche.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralnelor.cheche.android.ui.MainActivity;
import com.ralnelor.cheche.android.util.AppRequestQueue;
import com.ralnelor.cheche.android.util.Constants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (README) and the test of job 1: launches the manifest's launcher activity from the
 * launcher intent against the stand-in server, waits for home to fill, prints the texts the screen
 * shows and writes a PNG of it to target/start.png.
 * Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void startsOnHomeFilledFromServer() throws Exception {
        // The intent comes from the manifest's launcher entry rather than naming MainActivity, so
        // the test follows whichever activity the manifest declares; getLaunchIntentForPackage
        // returns null when none is declared, and the next line would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity, before
        // Robolectric tries to build it.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        final ListView offers = (ListView) activity.findViewById(R.id.lv_topic_events);
        final TextView count = (TextView) activity.findViewById(R.id.tv_topic_count);
        final ViewGroup faq = (ViewGroup) activity.findViewById(R.id.llayout_topic_answer);
        // All three conditions are checked together because the adapter, the FAQ children and the
        // count text are filled by separate answers, and waiting on one alone could leave the
        // others empty when the assertions run.
        Wait.until("home filled", () -> offers.getAdapter() != null && faq.getChildCount() > 0
                && count.getText().toString().startsWith("已有"));
        // 让布局、图片（UIL 的回调）落定
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("北京市专区", text(activity, R.id.tv_topic_cityname));
        assertEquals("京", text(activity, R.id.tv_topic_cityplateno));
        assertEquals(1, offers.getAdapter().getCount());
        assertEquals("春季投保商业险立减5%", ((TextView) offers.getChildAt(0).findViewById(R.id.tv_item_marketing_name)).getText().toString());
        // Reads the same endpoint the app uses, over a plain URL connection outside Volley. For
        // example, an insured value of 1200 makes the expected text the count sentence with 1200
        // in the middle.
        int insured = get("system/count").getJSONObject("data").getInt("insured");
        assertEquals("已有 " + insured + " 位用户在安途进行投保", count.getText().toString());

        View decor = activity.getWindow().getDecorView();
        System.out.println("== 首页显示的文字 ==");
        printTexts(decor);

        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // must already be laid out; the idleFor above gives layout and image callbacks time to
        // finish.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // mkdirs creates target when it does not exist yet; its result is ignored because it also
        // returns false when the directory is already there.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
        System.out.println("== 屏幕截图 " + decor.getWidth() + "x" + decor.getHeight() + ": " + png.getAbsolutePath());
    }

    @Test
    public void leavingBeforeHomeFills() {
        AtomicInteger ended = new AtomicInteger();
        // Volley calls the listener for every request that finishes on the shared queue, whether
        // it succeeded, failed or was cancelled; only requests tagged "tabtopic" are counted.
        RequestQueue.RequestFinishedListener<Object> listener = request -> {
            if ("tabtopic".equals(request.getTag())) {
                ended.incrementAndGet();
            }
        };
        AppRequestQueue.getInstance().getRequestQueue().addRequestFinishedListener(listener);
        // 打开应用马上按返回退出：首页的活动、首页图片与常见问题、投保人数三个请求答复时首页已不在，应用不崩溃
        Robolectric.buildActivity(MainActivity.class).create().start().resume().pause().stop().destroy();
        // Uses >= rather than == so the wait still ends if extra tagged requests finish; if fewer
        // than three finish, Wait throws after its 10 seconds.
        Wait.until("home requests ended", () -> ended.get() >= 3);
        AppRequestQueue.getInstance().getRequestQueue().removeRequestFinishedListener(listener);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** 按界面顺序打印可见的文字；空的输入框打印其提示（方括号内）。 */
    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String s = tv.getText().toString().trim();
            if (s.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                s = "[" + tv.getHint() + "]";
            }
            // Texts drawn with Constants.iconfont are left out; the typeface is compared by
            // identity, not by equals.
            if (!s.isEmpty() && (tv.getTypeface() != Constants.iconfont)) {
                System.out.println(s);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static JSONObject get(String path) throws Exception {
        // Reads the whole body as UTF-8 and parses it as a single JSON object; for HTTP, an error
        // status makes openStream throw IOException, which fails the test.
        try (InputStream in = new URL(Constants.RootApiUrl + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
