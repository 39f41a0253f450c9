/*
 * Shows a dialog with a single paste entry for an EditText; tapping the entry closes the dialog
 * and inserts the clipboard text at the cursor. The target field and the dialog are held in static
 * fields. The dismiss listener clears both only when the dialog being dismissed is still the
 * current one, so an older dialog closing does not wipe the target of a newer one.
 */
package cn.telvobex.android.library.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.feoa.R;

@SuppressWarnings("deprecation")
public class PasteHelper {

	
	static Dialog pasteDialog = null;
	static EditText targetEdit = null;
	
	public static void showPasteDialog(final Context context,EditText edit){
		targetEdit = edit;		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		TextView textView = new TextView(context);
		textView.setText(context.getString(R.string.util_paste));
		textView.setTextSize(20f);
		textView.setPadding(10, 20, 10, 20);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(pasteDialog != null) pasteDialog.dismiss();
				pasteFromClipboard(context);				
			}
		});
		builder.setView(textView);
		builder.setTitle(context.getString(R.string.util_edit_text));
		pasteDialog = builder.create();
		pasteDialog.setCanceledOnTouchOutside(true);
		pasteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Identity comparison: a second call to showPasteDialog replaces pasteDialog, and
				// the older dialog's dismissal then leaves the new state alone.
				if(pasteDialog == dialog){
					pasteDialog = null;
					targetEdit = null;
				}
			}
		});
		pasteDialog.show();			
	}
	
	private static void pasteFromClipboard(final Context context){
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Text is inserted at the selection start without replacing anything, so with a selection
		// the pasted text goes in front of it. An empty clipboard inserts nothing.
		int index = targetEdit.getSelectionStart();
		if(cmb.getText()!= null){
			targetEdit.getText().insert(index, cmb.getText());
		}
	}
}
