/*
 * Forwards straight to FECordovaActivity opened as the schedule page, and passes MSGID and ID
 * along only when MSGID is non-empty. It does this once the window is attached, then finishes
 * itself.
 */
package cn.telvobex.feoa.schedule;

import android.content.Intent;
import android.os.Bundle;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.commonality.FECordovaActivity;

/**
 * 日程安排标签
 */
public class ScheduleActivity extends FEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();


        String msgID = getIntent().getStringExtra("MSGID");
        String id = getIntent().getStringExtra("ID");

        Intent intent = new Intent(this, FECordovaActivity.class);
        intent.putExtra("FEIntent", FEEnum.CordovaType.Schedule.getValue());

        if(msgID != null && !"".equals(msgID)){
            intent.putExtra("MSGID",msgID);
            intent.putExtra("ID",id);
        }

        // The new activity is brought to the front, and finish() then closes this one, so the
        // screen never stays visible.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();

    }
}
