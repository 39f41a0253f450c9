package cn.telvobex.feoa.meeting;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import oaserver.ListPart;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the meeting and work-plan tests: the 扩展功能 entries, the texts a screen
 * shows, the reply input bar and the stand-in's state.
 */
public abstract class MeetingFlow extends AppFlow {

    /** Logs in, opens the 扩展功能 tab, taps the entry with the name and opens its screen. */
    protected Activity openModule(String name) throws Exception {
        return openModule(loginToMain(), name);
    }

    /** Types the text into the reply input bar the screen shows last and submits it. */
    protected static void submitReply(Activity screen, String text) throws InterruptedException {
        ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        View input = views.get(views.size() - 1);
        ((EditText) input.findViewById(R.id.voice_input_edit)).setText(text);
        input.findViewById(R.id.submit).performClick();
        settle(1000);
    }

    /** The HTML the first web view under the view was given. */
    protected static String html(View view) {
        if (view instanceof WebView) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String html = html(((ViewGroup) view).getChildAt(i));
                if (html != null) {
                    return html;
                }
            }
        }
        return null;
    }

    /** The stand-in's state. */
    protected JsonObject serverData() throws Exception {
        java.lang.reflect.Method data = server.getClass().getDeclaredMethod("data");
        data.setAccessible(true);
        return (JsonObject) data.invoke(server);
    }

    /** The row of zhangsan's list of the type whose id is given, or null. */
    protected JsonArray serverRow(String type, String id) throws Exception {
        for (JsonElement row : ListPart.rows(serverData(), "1001", type)) {
            if (id.equals(row.getAsJsonArray().get(0).getAsString())) {
                return row.getAsJsonArray();
            }
        }
        return null;
    }

    /** Reads a private field. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, Class<?> type, String name) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
