/*
 * A dialog that shows a non-scrolling list of attachments handed to it before display. The list is
 * stored by setAttachments and only reaches the adapter when the view is built in onCreateView.
 * Clicking a row either closes the dialog, for entries whose detail attachment is an associated
 * matter, or asks the clicked row view to open the file.
 */
package cn.telvobex.feoa.collaboration.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.adapter.AttachmentAdapter;
import cn.telvobex.feoa.collaboration.model.FileInfo;

import java.util.List;

/**
 * Dialog that lists attachments
 */
public class AttachmentDialogFragment extends DialogFragment {

	private List<Attachment> attachments;

	/**
	 * Returns this so the call can be chained when building the dialog. The list is read once,
	 * when the view is built, so setting it after onCreateView does not change what is shown.
	 */
	public AttachmentDialogFragment setAttachments(List<Attachment> attachments) {
		this.attachments = attachments;
		return this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fe_attachment_for_popwindow, container);
		setupAttachmentList(view);
		return view;
	}

	private void setupAttachmentList(View view) {
		// Rows are FileInfo items built by this adapter, which the click listener relies on when
		// it casts getItem.
		final AttachmentAdapter adapter = new AttachmentAdapter(getActivity(), true);
		ListViewWithoutScroll listView = (ListViewWithoutScroll) view.findViewById(R.id.attachment_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				FileInfo fileInfo = (FileInfo) adapter.getItem(i);
				Attachment detailAttachment = fileInfo.getDetailAttachment();
                // Associated matters are not opened from this dialog: the click only dismisses it.
                // A null detail attachment counts as an ordinary file and falls through to
                // openAttachment.
                if (detailAttachment != null && detailAttachment.isAssociateMatters()) {
                    dismiss();
                    return;
                }
				((AttachMentControlView) view).openAttachment(fileInfo);
			}
		});
		// The list is given to the adapter after the listener is attached; a null list is passed
		// through as is.
		adapter.setAttachments(attachments);
	}
}
