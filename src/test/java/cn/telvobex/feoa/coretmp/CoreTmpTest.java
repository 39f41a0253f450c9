package cn.telvobex.feoa.coretmp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.auth.login.view.LoginActivity;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.dbmodel.utils.UserTableUtils;
import oaserver.OaServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreTmpTest {
    @Test
    public void login() throws Exception {
        OaServer server = new OaServer(0).start();
        try {
            UserBean b = UserTableUtils.find();
            b.setServerAddress(server.getAddress());
            b.setServerPort(String.valueOf(server.getPort()));
            UserTableUtils.insert(b);
            PreferenceHelper.getInstance().put("GUIDE_STATE", 1);
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.txt_username)).setText("zhangsan");
            ((EditText) login.findViewById(R.id.txt_password)).setText("123456");
            login.findViewById(R.id.btn_login).performClick();
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
                Thread.sleep(50);
            }
            Activity main = Robolectric.buildActivity(FEMainActivity.class, next).setup().get();
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = main.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            dump(root, 0, 0, 0);
        } finally {
            server.stop();
        }
    }

    private static void dump(View v, int depth, int x, int y) {
        if (depth > 6) return;
        int ax = x + v.getLeft(), ay = y + v.getTop();
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (depth <= 5) System.out.println("DUMP " + "  ".repeat(depth) + v.getClass().getSimpleName() + " " + id + " y=" + ay + " h=" + v.getHeight() + " pad=" + v.getPaddingTop() + "/" + v.getPaddingBottom());
        if (v instanceof ViewGroup && !(v instanceof android.widget.AbsListView)) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), depth + 1, ax, ay);
    }
}
