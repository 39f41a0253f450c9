/*
 * Acts as a pass-through: once attached to a window it launches FECordovaActivity with the
 * knowledge-manage Cordova type, forwards the MSGID and ID extras, and finishes itself so only the
 * Cordova screen remains.
 */
package cn.telvobex.feoa.knowledge;

import android.content.Intent;
import android.os.Bundle;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.commonality.FECordovaActivity;

/**
 * 知识库
 */
public class KnowledgeActivity extends FEActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		String msgId = getIntent().getStringExtra("MSGID");
		String s_id = getIntent().getStringExtra("ID");

		Intent intent = new Intent(this, FECordovaActivity.class);
		intent.putExtra("FEIntent", FEEnum.CordovaType.KnowledgeManage.getValue());

		// ID is forwarded only together with a non-empty MSGID; otherwise the Cordova screen opens
		// with just its type.
		if (msgId != null && !"".equals(msgId)) {
			intent.putExtra("MSGID", msgId);
			intent.putExtra("ID", s_id);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		startActivity(intent);
		finish();
	}
}
