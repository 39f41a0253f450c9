/*
 * Forwarding screen: once attached to a window it starts FECordovaActivity with the Activity
 * Cordova type, copies MSGID and ID across, then finishes itself so that only the Cordova screen
 * remains.
 */
package cn.telvobex.feoa.activity.list;

import android.content.Intent;
import android.os.Bundle;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.commonality.FECordovaActivity;

public class ActivityListActivity extends FEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String msgId = getIntent().getStringExtra("MSGID");
        String id = getIntent().getStringExtra("ID");

        Intent i = new Intent(this, FECordovaActivity.class);
        i.putExtra("FEIntent", FEEnum.CordovaType.Activity.getValue());
        // ID is forwarded only together with a non-empty MSGID, so an ID that arrives without
        // MSGID is dropped.
        if (msgId != null && !"".equals(msgId)) {
            i.putExtra("MSGID", msgId);
            i.putExtra("ID", id);
        }

        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(i);
        finish();
    }
}
