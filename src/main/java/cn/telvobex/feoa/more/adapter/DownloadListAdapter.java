/*
 * Shows the tasks of the shared download manager as list rows. Each row has a name, type icon,
 * size and progress, plus a checkbox that starts or pauses the task, or a delete button in edit
 * mode. getView binds each row to a task id and keeps every holder it inflates. The TaskListener
 * registered on the manager walks the list and those holders by task id to update progress, untick
 * rows on error and remove finished tasks. After a download succeeds, the file is encrypted in
 * place when the application's flagF is set. refresh replaces the list with the manager's current
 * items.
 */
package cn.telvobex.feoa.more.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.crypto.FileEncryptor;
import cn.telvobex.android.library.utility.download.DownLoadService;
import cn.telvobex.android.library.utility.download.DownloadInfo;
import cn.telvobex.android.library.utility.download.DownloadListener;
import cn.telvobex.android.library.utility.download.DownloadManager;
import cn.telvobex.android.library.utility.download.model.DownloadTaskInfo;
import cn.telvobex.android.library.view.DeleteButton;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.FileIconResolver;
import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadListAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getApp casts it to reach the application.
     */
    private Context context = null;
    private boolean editMode = false;

    private DownloadManager downloadManager = null;

    /**
     * Row data; callbacks and listeners index into this same list, so refresh and removals change
     * what they see.
     */
    private ArrayList<DownloadInfo> downloads = null;
    /**
     * Holds every holder ever inflated, so callbacks can find the row currently bound to a given
     * task id.
     */
    private ArrayList<ViewHolder> holders;

    public DownloadListAdapter(Context context, ArrayList<DownloadInfo> downloads) {
        this.context = context;
        this.downloads = downloads;
        downloadManager = DownLoadService.getDownloadManager();

        holders = new ArrayList<ViewHolder>();

        // Registers a TaskListener as the manager's global listener, so the manager's callbacks
        // reach this adapter's rows.
        downloadManager.setGlobalListener(new TaskListener());
    }

    @Override
    public int getCount() {
        return null != downloads ? downloads.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows expose no item or id; callers work through positions and task ids instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        DownloadInfo info = null;
        // A position past the end of the list gets a placeholder task that is not paused and at 0
        // percent, so the row still renders without an index error.
        if (position >= downloads.size()) {
            info = new DownloadInfo();
            info.setSavePath("a.jpg");
            info.setPaused(false);
            info.setTaskId("b");
            info.setStatus(0);
        } else {
            info = downloads.get(position);
        }

        ViewHolder holder = null;

        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.filedownload_tesk_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.attachment_file_name);
            holder.progressText = (TextView) view.findViewById(R.id.attachment_download_progress_nums);
            holder.icon = (ImageView) view.findViewById(R.id.attachment_file_type_icon);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.attachment_file_download_progressbar);
            holder.sizeView = (TextView) view.findViewById(R.id.attachment_file_size);
            holder.deleteButton = (DeleteButton) view.findViewById(R.id.attachment_delete);
            holder.typeView = (TextView) view.findViewById(R.id.attachment_file_type);
            holder.checkBox = (CheckBox) view.findViewById(R.id.attachment_dowload_checkbox);

            view.setTag(holder);
            // Only new holders are added, so this list grows with the number of inflated rows, not
            // with the number of binds.
            holders.add(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        view.setBackgroundResource(R.drawable.listview_item_bg);

        // Binds the row to this task id, which progress callbacks match against. A recycled view is
        // rebound to the new task id.
        holder.taskId = info.getTaskId();

        String path = info.getSavePath();
        //根据文件路径获取文件名称,文件名称从数据库中获取
        String showName = DownLoadFileNameTableUtils.getShowName(info.getTaskId(), path);
        holder.nameView.setText(showName);
        int icon = FileIconResolver.getIcon(info.getFileExtension());
        holder.icon.setImageResource(icon);

        // These listeners capture this position and check it against the list size when they fire,
        // since the list may have shrunk by then.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
        holder.deleteButton.setOnConfirmClickListener(new DeleteListener(position));
        holder.typeView.setText(info.getFileExtension());
        holder.sizeView.setText(AppInfo.formatFileSize(info.getDownloadedBytes()));
        //显示进度
        int downLoadProgress = info.getStatus();
        holder.progressText.setText(downLoadProgress + "%");
        holder.progressBar.setProgress(downLoadProgress);
        // The checkbox listener is attached above, before these calls. If binding flips the
        // checked state, CompoundButton notifies it, and the task at this position is started or
        // paused.
        if (info.isPaused()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Edit mode swaps the checkbox for a delete button and calls reset on that button at each
        // bind.
        if (editMode) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.reset();
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Reloads the rows from the download manager's current tasks (names, progress, paused state)
     * and redraws them.
     */
    public void refresh() {
        // Without a manager the current list is kept and only redrawn.
        if (downloadManager != null) {
            downloads = downloadManager.getItems();
        }
        notifyDataSetChanged();
    }

    public void enterEditMode() {
        // Only a real change of mode invalidates the list, so repeated calls do nothing.
        if (!editMode) {
            editMode = true;
            notifyDataSetInvalidated();
        }
    }

    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            notifyDataSetInvalidated();
        }
    }

    static class ViewHolder {
        ImageView icon = null;
        TextView nameView = null;
        TextView typeView = null;
        TextView sizeView = null;
        TextView progressText = null;
        ProgressBar progressBar = null;
        DeleteButton deleteButton = null;
        CheckBox checkBox = null;

        /**
         * Task id of the row this holder last bound; the TaskListener matches against it.
         */
        String taskId;
    }

    class TaskListener implements DownloadListener {

        public void onStart(DownloadTaskInfo info) {

        }

        // 下载进度刷新回调
        public void onProgress(DownloadTaskInfo taskInfo, boolean background) {
            // Only the first list entry with the matching task id is updated, and then the loop
            // stops. Every holder with that id is redrawn directly, without a full list refresh.
            int tsize = downloads.size();
            // 更新当前项的显示
            for (int i = 0; i < tsize; i++) {
                DownloadInfo info = downloads.get(i);
                if (taskInfo.getTaskId().equals(info.getTaskId())) {

                    // Multiplying in long avoids int overflow. For example, 52428800 of 209715200
                    // bytes gives 100*52428800/209715200 = 25. An unknown file size of 0 gives
                    // a status of 0.
                    int status = taskInfo.getFileSize() > 0
                            ? (int) (100L * taskInfo.getDownLoadSize() / taskInfo.getFileSize()) : 0;
                    info.setStatus(status);
                    info.setDownloadedBytes(taskInfo.getDownLoadSize());

                    int hsize = holders.size();
                    for (int j = 0; j < hsize; j++) {
                        ViewHolder holder = holders.get(j);
                        // Every holder bound to this task id is updated, since recycling can leave
                        // more than one holder with the same task id.
                        if (holder.taskId.equals(info.getTaskId())) {
                            String sizeText = AppInfo.formatFileSize(info.getDownloadedBytes());
                            holder.sizeView.setText(sizeText);
                            holder.progressText.setText(info.getStatus() + "%");
                            holder.progressBar.setProgress(info.getStatus());
                        }
                    }
                    break;
                }
            }

        }

        public void onStop(DownloadTaskInfo info, boolean background) {
        }

        public void onError(DownloadTaskInfo taskInfo) { // 下载错误回调
            int n = downloads.size();
            for (int i = 0; i < n; i++) {
                DownloadInfo info = downloads.get(i);
                if (taskInfo.getTaskId().equals(info.getTaskId())) {
                    // The entry's paused flag is cleared and the first holder bound to the task is
                    // unticked. Unticking fires CheckChangeListener, which calls pauseTask for
                    // that row's position.
                    info.setPaused(false);

                    int tsize = holders.size();
                    for (int j = 0; j < tsize; j++) {
                        ViewHolder holder = holders.get(j);
                        if (holder.taskId.equals(info.getTaskId())) {
                            try {
                                holder.checkBox.setChecked(false);
                            } catch (Exception e) {
                                FELog.debugTag("ddd", "点击下载按钮出错了" + e.toString());
                            }
                            break;
                        }
                    }
                    break;
                }
            }

        }

        public void onSuccess(DownloadTaskInfo taskInfo) { // 下载成功回调

            int tsize = downloads.size();
            for (int i = 0; i < tsize; i++) {
                DownloadInfo info = downloads.get(i);
                if (taskInfo.getTaskId().equals(info.getTaskId())) {

                    // Removing and then breaking at once keeps the loop from reading past the
                    // shortened list.
                    downloads.remove(info);
                    notifyDataSetInvalidated();
                    // A FINISH_DOWNLOAN broadcast tells receivers that a task has finished.
                    Intent intent = new Intent("FINISH_DOWNLOAN");
                    context.sendBroadcast(intent);
                    break;
                }
            }
            if (taskInfo != null) {
                File file = new File(taskInfo.getFilePath());
                //下载文件加密标志开启,如果文件存在
                if (file != null && file.exists() && getApp(context).flagF) {
                    FileEncryptor encryptor = new FileEncryptor();
                    encryptor.encryptFile(taskInfo.getFilePath());
                }
            }
        }
    }

    class DeleteListener implements DeleteButton.OnConfirmClickListener {

        int position = 0;

        public DeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onConfirmClick(View v) {
            // The position was captured at bind time, and a position no longer in the list is
            // ignored. Otherwise the task is removed from the manager first, then from the list,
            // and the rows redraw.
            if (position < downloads.size()) {
                downloadManager.removeTask(downloads.get(position).getTaskId());
                downloads.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        int position = 0;

        public CheckChangeListener(int position) {
            this.position = position;
        }

        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Ticking marks the entry paused and calls startTask; unticking clears the flag and
            // calls pauseTask. The paused flag thus mirrors the checkbox, and getView reads it
            // back when rebinding.
            if (isChecked) {
                if (position < downloads.size()) {
                    downloads.get(position).setPaused(true);
                    downloadManager.startTask(downloads.get(position).getTaskId());
                }
            } else {
                if (position < downloads.size()) {
                    downloads.get(position).setPaused(false);
                    downloadManager.pauseTask(downloads.get(position).getTaskId());
                }
            }


        }
    }

    private static FEApplication getApp(Context context) {
        // Returns null for a null context; any other context must be an Activity for the cast to
        // work.
        return context == null ? null : (FEApplication) ((Activity) context).getApplication();
    }
}
