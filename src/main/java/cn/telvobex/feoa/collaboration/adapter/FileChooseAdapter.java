/*
 * Lists the entries of one directory with three-state check boxes and keeps the check states of a
 * whole file tree consistent. setFiles points the list at a cached, sorted entry list for each
 * key, so states set earlier survive when the same key is shown again. A check-box change or
 * toggleItem pushes the new state down through applyItemState, which builds children lazily with
 * loadChildFiles and records checked plain files in checkedFiles. It then pulls the state up
 * through updateParentState, which recomputes every ancestor from its children. The cache map and
 * the checked list both come from the FileManagerData passed in, so they are shared with whoever
 * holds that object.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.FileIconResolver;
import cn.telvobex.feoa.collaboration.utility.HiddenFileFilter;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.commonality.view.ThreeStateCheckBox;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// 选择状态：0 未选，1 选定，2 部分选择
public class FileChooseAdapter extends BaseAdapter {
    private Context context;
    /**
     * Cache of entry lists by the key given to setFiles. Each list is sorted once when first
     * stored and reused afterwards, so the same FileInfo instances, with their states, come back
     * each time.
     */
    private HashMap<String, ArrayList<FileInfo>> readFilesMap;
    /**
     * Only plain files reach this list, through updateCheckedList; directories are tracked by
     * their state alone.
     */
    private ArrayList<FileInfo> checkedFiles;
    /**
     * Null until setFiles runs; while it is null, getCount reports 0.
     */
    private ArrayList<FileInfo> files;
    // 文件目录的状态由层级相似的目录下文件夹的状态决定，而不带有自身特性。而文件则随上层状态的变化同步变化
    private boolean readOnly;

    public FileChooseAdapter(Context context, FileManagerData data,
                             boolean readOnly) {
        this.context = context;
        this.readFilesMap = data.getReadFiles();
        this.checkedFiles = data.getCheckedFiles();
        this.readOnly = readOnly;
    }

    public int getCount() {
        if (files == null || files.size() == 0) {
            return 0;
        }
        return files.size();
    }

    /**
     * Returning an item also fills its children through loadChildFiles, so a directory picked from
     * the list already has its child entries.
     */
    public Object getItem(int position) {
        final FileInfo file = files.get(position);
        loadChildFiles(file);
        return file;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        FileDetailViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collaboration_choose_att_detail_list_item, null);
            holder = new FileDetailViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.choose_att_detail_list_item_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.choose_att_detail_list_item_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.choose_att_detail_list_item_size);
            holder.typeView = (TextView) convertView.findViewById(R.id.choose_att_detail_list_item_type);
            holder.checkBox = (ThreeStateCheckBox) convertView.findViewById(R.id.choose_att_detail_list_item_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (FileDetailViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.listview_item_bg);

        final FileInfo file = files.get(position);
        holder.nameView.setText(file.getFileName());
        holder.sizeView.setText(file.getSize());
        String type = file.getType();
        holder.iconView.setImageResource(FileIconResolver.getIcon(type));
        if (StringUtils.isBlank(type)) {
            holder.typeView.setVisibility(View.GONE);
        } else {
            holder.typeView.setVisibility(View.VISIBLE);
            holder.typeView.setText(type);
        }

        // In read-only mode the check box is hidden. Otherwise the listener is set again on every
        // bind because rows are recycled, and it captures the FileInfo for this position.
        if (!readOnly) {
            holder.checkBox.setCheckStateType(file.getStateType());
            holder.checkBox.setOnCheckStateListener(new ThreeStateCheckBox.OnCheckStateListener() {
                @Override
                public void onCheckStateChanged(View v, int state) {
                    // Order matters: the item and its descendants take the new state before the
                    // ancestors are recomputed from their children, and only then does the list
                    // redraw.
                    applyItemState(file, state);
                    updateParentState(file);
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 根据一个item的状态更改父目录的状态
     *
     * @param file
     */
    public static void updateParentState(FileInfo file) {
        // Recurses up through the parent links set by loadChildFiles until it reaches an entry
        // with no parent, counting each level's child states. Children in states 1, 1, 0 give
        // checkNum 2 and partialNum 0; since 2 is neither 0 nor the size 3, the parent becomes 2.
        // Children 1, 1 make it 1, and any child in state 2 makes it 2.
        FileInfo parentFile = file.getParentFile();
        if (parentFile != null) {
            ArrayList<FileInfo> parentFiles = parentFile.getChildFiles();
            if (parentFiles == null || parentFiles.size() == 0) {
                // 没有子节点，则状态为未选择状态
                parentFile.setStateType(0);
            } else { // 如果有一个节点为部分选择状态，则为父节点为部分选择状态；
                // 否则，全部选定则为选定状态，全部为未选则为未选择状态；没有部分选择但有全选和未选且
                // 未选数目不为0则为部分选择状态
                int checkNum = 0, partialNum = 0;

                for (FileInfo f : parentFiles) {
                    if (f.getStateType() == 1) {
                        ++checkNum;
                    } else if (f.getStateType() == 2)
                        ++partialNum;
                }

                if (partialNum != 0) {
                    parentFile.setStateType(2);
                } else {
                    if (checkNum == 0) {
                        parentFile.setStateType(0);
                    } else if (checkNum == parentFiles.size()) {
                        parentFile.setStateType(1);
                    } else {
                        parentFile.setStateType(2);
                    }
                }
            }
            updateParentState(parentFile);
        }
    }

    /**
     * 根据当前路径获取文件列表
     *
     * @param key
     * @param datas
     */
    public void setFiles(String key, ArrayList<FileInfo> datas) {
        // For a key seen before, the stored list is kept and the new datas is ignored, so states
        // set on that list persist.
        if (!readFilesMap.containsKey(key)) {
            Collections.sort(datas);
            readFilesMap.put(key, datas);
        }
        this.files = readFilesMap.get(key);
        notifyDataSetChanged();
    }

    public ArrayList<FileInfo> getCheckedFiles() {
        return checkedFiles;
    }

    public HashMap<String, ArrayList<FileInfo>> getReadFiles() {
        return readFilesMap;
    }

    /**
     * 应用一个item的状态
     */
    private void applyItemState(FileInfo file, int checked) {
        // For a directory, each plain child file takes the state and is added to or removed from
        // checkedFiles, and each subdirectory recurses; the directory itself is set last. A plain
        // file updates only the checked list before its own state is set.
        if (file.isDirectory()) {
            loadChildFiles(file);
            ArrayList<FileInfo> childFiles = file.getChildFiles();
            for (FileInfo f : childFiles) {
                if (f.isFile()) {
                    f.setStateType(checked);
                    updateCheckedList(f, checked);
                } else {
                    loadChildFiles(f);
                    applyItemState(f, checked);
                }
            }
        } else {
            updateCheckedList(file, checked);
        }
        file.setStateType(checked);
    }

    private void updateCheckedList(FileInfo file, int checked) {
        // State 1 adds the file once, with no duplicates. State 0 removes it. Any other value,
        // such as the partial state 2, leaves the list unchanged.
        if (checked == 1 && !checkedFiles.contains(file)) {
            checkedFiles.add(file);
        } else if (checked == 0 && checkedFiles.contains(file)) {
            checkedFiles.remove(file);
        }
    }

    /**
     * 切换item的选择状态
     */
    public void toggleItem(int position) {
        FileInfo file = files.get(position);

        // Only 0 and 1 are swapped. A partial entry becomes checked.
        int oriState = file.getStateType(), destState;
        if (oriState == 1) {
            destState = 0;
        } else if (oriState == 0) {
            destState = 1;
        } else {
            destState = 1;
        }

        // Uses the same push-down then pull-up order as a check-box change.
        applyItemState(file, destState);
        updateParentState(file);
        notifyDataSetChanged();
    }

    private class FileDetailViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
        public TextView typeView;
        public ThreeStateCheckBox checkBox;
    }

    public void loadChildFiles(FileInfo file) {
        // Children are built at most once. A non-null list, even an empty one, means they are
        // already loaded.
        if (file.getChildFiles() != null) {
            return;
        }

        ArrayList<FileInfo> childFiles = new ArrayList<FileInfo>();
        FileInfo childFileInfo;
        if (file.getChildFiles() == null) {
            // listFiles returns null for a non-directory or a failed read, which leaves an empty
            // child list. Each child gets this entry as its parent so updateParentState can climb
            // back up.
            File[] files = file.getFile().listFiles(new HiddenFileFilter());
            if (files != null) {
                for (File f : files) {
                    childFileInfo = new FileInfo();
                    childFileInfo.setFile(f);
                    childFileInfo.setParentFile(file);
                    childFiles.add(childFileInfo);
                }
            }
            file.setChildFiles(childFiles);
        }
    }
}
