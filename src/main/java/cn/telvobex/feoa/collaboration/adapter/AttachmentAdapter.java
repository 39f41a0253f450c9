/*
 * Shows a list of attachment rows, each an AttachMentControlView, built either from the checked
 * files of a FileManagerData or from server Attachment objects converted to FileInfo. Every data
 * change goes through refresh, which first reports the current list to the OnFilesChangedListener
 * and then redraws. In delete mode each row shows a delete button. Pressing it removes the row
 * and, when enabled, first deletes the local file and its copy in the common directory. Removing a
 * local file also resets its selection state among the FileManagerData's read files.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.view.AttachMentControlView;
import cn.telvobex.android.library.view.DeleteButton;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.FileIconResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AttachmentAdapter extends BaseAdapter {

    private Context context;
    /**
     * Set to null by setFileManagerData(null) or when no files are checked; getCount and getView
     * treat null as an empty list.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private FileManagerData fileManagerData;
    private boolean deleteMode;
    private OnFilesChangedListener listener;

    // 删除时是否同时删除本地文件
    private boolean deleteLocalFiles = false;
    /**
     * A shared holder that is reassigned on every getView call, so it only points at the row
     * currently being bound.
     */
    private AttachmentHolder holder = null;
    private boolean transparentBackground = false;

    public AttachmentAdapter(Context context) {
        this.context = context;
    }

    public AttachmentAdapter(Context context, boolean transparentBackground) {
        this.context = context;
        this.transparentBackground = transparentBackground;
    }

    public void setDeleteLocalFiles(boolean deleteLocalFiles) {
        this.deleteLocalFiles = deleteLocalFiles;
    }

    @Override
    public int getCount() {
        return fileInfos == null ? 0 : fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row view is its own holder's attachment view, and the holder is kept in the view tag
        // so recycled rows can reuse it.
        if (convertView == null) {
            holder = new AttachmentHolder();
            holder.attachmentView = new AttachMentControlView(context);
            convertView = holder.attachmentView;
            convertView.setTag(holder);
        } else {
            holder = (AttachmentHolder) convertView.getTag();
        }
        // The background is set on every bind because a recycled row keeps whatever background it
        // had before.
        if (transparentBackground)
            convertView.setBackgroundColor(Color.TRANSPARENT);
        else
            convertView.setBackgroundResource(R.drawable.listview_item_bg);

        if (fileInfos != null) {
            if (fileInfos.size() > position) {
                final FileInfo info = fileInfos.get(position);
                holder.attachmentView.setFileTypeImage(FileIconResolver.getIcon(info.getType()));
                if (info != null) {
                    try {
                        // An exception here is printed and swallowed, so the row still gets its
                        // delete button and listener.
                        holder.attachmentView.setViewInfo(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.attachmentView.setDeleteVisibility(((deleteMode) ? View.VISIBLE : View.GONE));
                    // A new listener is set on each bind, so a recycled row deletes the position
                    // it now shows, not the one it was created for.
                    holder.attachmentView.setDeleteListener(new DeleteButton.OnDeleteListener() {
                        @Override
                        public void onDelete(View view) {
                            // With deleteLocalFiles, the local file is deleted first, and the row is
                            // removed only if that deletion succeeded.
                            if (deleteLocalFiles) {
                                if (deleteFile(position)) {
                                    removeFile(position);
                                } else {
                                    ToastUtils.show(context.getString(R.string.delete_file_fail));
                                }
                            } else {
                                removeFile(position);
                            }

                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Returns whether the listed file itself was deleted, and false when it no longer exists. The
     * common-directory copy is deleted without checking the result. The context must be an
     * Activity, because the application is read through it.
     */
    private boolean deleteFile(int position) {
        boolean deleted;
        File file = fileInfos.get(position).getFile();

        if (getFEApplication(context).useCommonDirectory) {

            // 删除共通目录下的文件。
            String commonPath = AppInfo.getCommonPath() + "/" + file.getName();
            File commonCopy = new File(commonPath);
            if (commonCopy.exists())
                commonCopy.delete();

            if (file.exists()) {
                deleted = file.delete();
            } else {
                deleted = false;
            }
        } else {
            if (file.exists()) {
                deleted = file.delete();
            } else {
                deleted = false;
            }
        }

        return deleted;
    }

    public void setFileManagerData(FileManagerData fileManagerData) {
        this.fileManagerData = fileManagerData;

        if (fileManagerData == null) {
            this.fileInfos = null;
            refresh();
            return;
        }

        // The returned list is reversed in place before display, and delete mode is reset for the
        // new data. The null paths above keep the old delete mode.
        this.fileInfos = fileManagerData.getCheckedFiles();
        if (this.fileInfos == null) {
            refresh();
            return;
        }
        FELog.infoTag("attachMent", "--->>>>info:" + this.fileInfos.size());
        Collections.reverse(fileInfos);
        this.deleteMode = false;
        refresh();
    }

    /**
     * Replaces the list with non-local entries for the server attachments and leaves delete mode.
     */
    public void setAttachments(List<Attachment> attachments) {
        deleteMode = false;

        fileInfos = convertToFileInfos(attachments);

        refresh();
    }

    public FileManagerData getFileManagerData() {
        return fileManagerData;
    }

    /**
     * A local file is matched among the read files of its parent directory, and each equal entry
     * gets state 0 and has its parent state updated. A remote attachment whose id is null stays in
     * the list and a toast is shown. Every other case shows a success toast, drops the row and
     * refreshes.
     */
    private void removeFile(int index) {
        FileInfo info = fileInfos.get(index);
        if (info.isLocalFile()) {
            ArrayList<FileInfo> files = fileManagerData.getReadFiles().get(info.getFile().getParent());
            if (files != null) {
                for (FileInfo f : files) {
                    if (f.equals(info)) {
                        f.setStateType(0);
                        FileChooseAdapter.updateParentState(f);
                    }
                }
            }
        } else {
            if (info.getDetailAttachment().getId() == null) {
                ToastUtils.show(context.getString(R.string.collaboration_attachment_document));
                return;
            }
        }
        ToastUtils.show(context.getString(R.string.delete_file_success));
        fileInfos.remove(index);
        refresh();
    }

    /**
     * The listener runs first and then the list, so the listener gets the list before the rows are
     * redrawn.
     */
    public void refresh() {
        if (listener != null) {
            listener.onFilesChanged(fileInfos);
        }
        this.notifyDataSetChanged();
    }

    public void enterDeleteMode() {
        deleteMode = true;
        refresh();
    }

    public void exitDeleteMode() {
        deleteMode = false;
        refresh();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setListener(OnFilesChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Each file type is derived from the attachment name. The result holds one entry per
     * attachment, in the same order.
     */
    public static ArrayList<FileInfo> convertToFileInfos(List<Attachment> attachments) {
        ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
        for (Attachment attachment : attachments) {
            FileInfo info = new FileInfo();
            info.setLocalFile(false);
            info.setDetailAttachment(attachment);
            info.setType(AppInfo.getFileType(attachment.getName()));

            fileInfos.add(info);
        }
        return fileInfos;
    }

    /**
     * 获取Application
     */
    private FEApplication getFEApplication(Context activity) {
        if (activity == null)
            return null;
        return (FEApplication) ((Activity) activity).getApplication();
    }

    class AttachmentHolder {
        AttachMentControlView attachmentView;
    }

    /**
     * Unlike refresh, this notifies only the list and never calls the listener.
     */
    public void clearFiles() {
        if (fileInfos != null && fileInfos.size() > 0)
            fileInfos.clear();
        notifyDataSetChanged();
    }

    public interface OnFilesChangedListener {
        void onFilesChanged(ArrayList<FileInfo> files);
    }
}
