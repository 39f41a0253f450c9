/*
 * Shows the attachment list of a collaboration detail and opens whichever entry is clicked. The
 * base class hooks run in order: initState finds the tip and list views and attaches an adapter,
 * and loadData installs the click listener; showAttachments then fills the list or hides it. A
 * click on an associated matter opens either its href in AssociateCollaborationActivity or a
 * detail screen chosen by its numeric type, while ordinary files are handed to the row view's
 * openAttachment. onResume refreshes the adapter and onDestroy releases the shared CacheManager
 * and clears the adapter's files.
 */
package cn.telvobex.feoa.collaboration.view;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.telvobex.android.library.utility.CacheManager;
import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.AssociateCollaborationActivity;
import cn.telvobex.feoa.collaboration.activity.CollaborationDetailActivity;
import cn.telvobex.feoa.collaboration.adapter.AttachmentAdapter;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.commonality.list.BaseListFragment;
import cn.telvobex.feoa.form.bean.WpsAttachment;
import cn.telvobex.feoa.meeting.MeetingDetailActivity;

import java.util.List;

/**
 * Shows the attachment list of a collaboration detail
 */
public class CollaborationAttachmentFragment extends
        BaseListFragment {
    private TextView attachmentTip;
    private ListViewWithoutScroll attachmentList;
    private AttachmentAdapter adapter;
    /**
     * Records the outcome of the last showAttachments call and stays false until it is first
     * called.
     */
    private boolean hasAttachments;

    public List<WpsAttachment> getWpsAttachments() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle state) {
        IntentFilter intentFilterWPS = new IntentFilter();
        intentFilterWPS.addAction("com.kinggrid.iappoffice.save");
        return inflater.inflate(R.layout.collaboration_detail_attachment,
                container, false);
    }


    /*
     Shows the attachments, or hides the list when there are none <br>
     根据attachments的数量，显示附件
     */

    public void showAttachments(List<Attachment> attachments) {
        // A null list and an empty list are treated alike and hide both the list and the tip. This
        // dereferences the views without a check, so initState must have run first.
        if (attachments != null && attachments.size() > 0) {
            hasAttachments = true;
            attachmentList.setVisibility(View.VISIBLE);
            attachmentTip.setVisibility(View.VISIBLE);
            if (adapter != null) {
                // The tip text passes the attachment count as the format argument of
                // attachment_count_tip, so three attachments fill its placeholder with 3.
                // getActivity must be non-null at this point.
                adapter.setAttachments(attachments);
            }
            // 显示附件个数
            attachmentTip.setText(String.format(getActivity().getResources()
                    .getString(R.string.attachment_count_tip), attachments
                    .size()));
        } else {
            hasAttachments = false;
            attachmentList.setVisibility(View.GONE);
            attachmentTip.setVisibility(View.GONE);
        }
    }

    /*
    Check whether there are attachments <br> 查看是否有附件
     */


    public boolean getHasAttachments() {
        return hasAttachments;
    }

    /**
     * Creates the views and the adapter that showAttachments, loadData, onResume and onDestroy all
     * depend on.
     */
    @Override
    public void initState() {
        super.initState();
        attachmentTip = (TextView) findView(R.id.attachment_tip);
        attachmentList = (ListViewWithoutScroll) findView(R.id.attachment_list);
        adapter = new AttachmentAdapter(getActivity());
        attachmentList.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The listener is installed here rather than in initState, so clicks have no effect until
        // loadData has run.
        attachmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AttachMentControlView attachMentControlView = (AttachMentControlView) view;
                FileInfo fileInfo = (FileInfo) adapter.getItem(position);
                Attachment detailAttachment = fileInfo.getDetailAttachment();
                // Associated matters are routed to other screens instead of being downloaded. A
                // null detail attachment is treated as an ordinary file.
                if (detailAttachment != null && detailAttachment.isAssociateMatters()) {
                    openAttachment(detailAttachment);
                    return;
                }
                // Any exception from opening the file is printed and swallowed, so one failed open
                // does not end the click handling.
                try {
                    // Opens the downloaded file, or downloads it first.
                    attachMentControlView.openAttachment(fileInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until initState runs, so a resume before that skips the refresh.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the instance returned by CacheManager.getInstance() before the adapter's own
        // files are cleared.
        releaseFileManager();
        releaseAdapter(adapter);
        if (adapter != null) {
            adapter.clearFiles();
        }
    }

    private void releaseAdapter(AttachmentAdapter adapter) {
    }

    private void releaseFileManager() {
        CacheManager.getInstance().release();
    }

    private void openAttachment(Attachment attachment) {
        // A null or empty href falls back to opening a detail screen by type and id.
        if(attachment.getHref() != null && !"".equals(attachment.getHref())){
            openAssociateUrl(attachment.getHref());
        }else{
            openDetailByType(attachment.getType(), attachment.getId());
        }
    }

    private void openAssociateUrl(String url) {
        // The URL travels in the intent under the key ACTION_ASSOCIATE_URL.
        Intent intent = new Intent(getActivity(), AssociateCollaborationActivity.class);
        intent.putExtra("ACTION_ASSOCIATE_URL", url);
        startActivity(intent);
    }


    /**
     * Opens the detail page matching the type <br>
     * 根据类型打开相应的详情
     */
    private void openDetailByType(String attachmentType, String typeId){
        // The type must be a decimal integer string; otherwise parseInt throws
        // NumberFormatException. That exception is not caught, because the click listener's try
        // block only wraps openAttachment.
        int associateType = Integer.parseInt(attachmentType);
        // Only the collaboration file type opens a collaboration detail; every other value opens a
        // meeting detail.
        if(associateType == FEEnum.FileType.FileTypeCollaboration.getValue()){
            // The id is handed over only through the static open call, and the intent that follows
            // carries just the associate flag.
            CollaborationDetailActivity.open(typeId, FEEnum.ListRequestType.ListRequestTypeDone, "");
            Intent intent = new Intent(getActivity(), CollaborationDetailActivity.class);
            intent.putExtra(CollaborationDetailActivity.ACTION_ASSOCIATE, true);
            startActivity(intent);
        }else{
            // The meeting screen receives the id under KEY_MEETING_ID together with the same
            // associate flag.
            Intent intent = new Intent(getActivity(), MeetingDetailActivity.class);
            intent.putExtra(MeetingDetailActivity.KEY_MEETING_ID, typeId);
            intent.putExtra(CollaborationDetailActivity.ACTION_ASSOCIATE, true);
            startActivity(intent);
        }

    }




}
