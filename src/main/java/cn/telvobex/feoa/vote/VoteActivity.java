/*
 * Acts as a pass-through that opens the Cordova screen in vote mode and then closes itself. The
 * redirect runs in onAttachedToWindow. MSGID and ID are forwarded only when MSGID is non-empty,
 * and ID is copied as read, even if it is null.
 */
package cn.telvobex.feoa.vote;

import android.content.Intent;
import android.os.Bundle;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.commonality.FECordovaActivity;

public class VoteActivity extends FEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final String msgId = getIntent().getStringExtra("MSGID");
        final String id = getIntent().getStringExtra("ID");

        Intent intent = new Intent(this, FECordovaActivity.class);
        intent.putExtra("FEIntent", FEEnum.CordovaType.Vote.getValue());
        if (msgId != null && !"".equals(msgId)) {
            intent.putExtra("MSGID", msgId);
            intent.putExtra("ID", id);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);

        this.finish();
    }
}
