/*
 * Builds reply attachments from picked file paths and opens a collaboration's details on screen.
 * addAttachments moves each file into the attachment directory under a name prefixed with a fresh
 * id, then adds a matching Attachment to the reply. openCollaboration picks the native workflow
 * screen for collaboration-type items and a web view of the form URL for every other type.
 */
package cn.telvobex.feoa.collaboration.utility;

import android.content.Context;
import android.content.Intent;

import cn.telvobex.android.protocol.entity.CollaborationDetailsResponse;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.activity.WorkFlowActivity;
import cn.telvobex.feoa.commonality.WebViewShowActivity;

import java.util.ArrayList;
import java.util.UUID;

public class CollaborationHelper {
    public static void addAttachments(Reply reply, ArrayList<String> attachmentPaths) {
        // A null or empty list leaves the reply unchanged; otherwise each new attachment is
        // appended to the reply's existing list.
        if (attachmentPaths != null && attachmentPaths.size() > 0) {
            for (int i = 0; i < attachmentPaths.size(); i++) {
                String attachmentFullPath = attachmentPaths.get(i);
                // The random id becomes both the attachment id and the stored file's name prefix,
                // so two files with the same name do not overwrite each other.
                String attachmentID = UUID.randomUUID().toString();
                // The name is the text after the last "/", e.g. "/sdcard/a/b.jpg" gives "b.jpg";
                // with no slash, lastIndexOf is -1 and the whole path is kept.
                String attachmentName = attachmentFullPath.substring(attachmentFullPath.lastIndexOf("/") + 1, attachmentFullPath.length());
                AppInfo.moveFile(attachmentFullPath, AppInfo.getAttachmentDirectory() + "/(" + AppInfo.encodeName(attachmentID) + ")" + attachmentName);
                Attachment newAttachment = new Attachment();
                newAttachment.setId(attachmentID);
                newAttachment.setName(attachmentName);
                newAttachment.setType("0");
                reply.getAttachments().add(newAttachment);
            }
        }
    }

    public static void openCollaboration(Context context, CollaborationDetailsResponse detailsItem) {
        if (detailsItem != null) {
            Intent intent = new Intent();

            if (detailsItem.getType() == FEEnum.CollaborationType.CollaborationTypeCollaboration) {
                // The workflow screen reads its flow and mode from static setters, so both must be
                // set before startActivity.
                WorkFlowActivity.setFlowData(detailsItem.getFlow(), detailsItem.getCurrentFlowNodeGUID());
                WorkFlowActivity.setMode(WorkFlowActivity.MODE_VIEW);
                intent.setClass(context, WorkFlowActivity.class);
            } else {
                intent.putExtra("URL_DATA_KEY", detailsItem.getFormFlowUrl());
                intent.putExtra("TITLE_DATA_KEY", context.getString(R.string.flow_titleshow));
                intent.putExtra("LOAD_KEY", true);
                intent.setClass(context, WebViewShowActivity.class);
            }
            // A null detailsItem starts nothing.
            context.startActivity(intent);
        }
    }
}
