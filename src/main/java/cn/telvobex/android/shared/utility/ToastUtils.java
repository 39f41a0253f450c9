/*
 * Shows messages in one reused custom toast built from the application context. The first call, or
 * any call with no text view, inflates the layout; later calls only change the text and show the
 * same Toast object again. Toast creation needs a Looper thread, normally the main thread.
 */
package cn.telvobex.android.shared.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

public class ToastUtils {

    private static TextView hintView;
    private static Toast toast;

    public static void show(String msg) {
        if (toast == null) {
            toast = createToast(msg);
        } else if (hintView == null) {
            toast = createToast(msg);
        } else {
            hintView.setText(msg);
        }

        toast.show();
    }


    private static Toast createToast(String msg) {
        Context context = FEApplication.getAppContext();
        Toast toast = new Toast(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.fe_toast_layout, null);
        hintView = (TextView) layout.findViewById(R.id.toast_hint);
        hintView.setText(msg);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        return toast;
    }

}
