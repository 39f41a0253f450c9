/*
 * Two-pane file browser: the left list is a breadcrumb of directories (menuAdapter) and the right
 * list shows the contents of the selected directory (detailAdapter). When isCheckAttachment is
 * false, it is in select mode: it starts at external storage, restores the earlier selection from
 * DataStack "attachmentData", and lets files be toggled. On leaving, it writes the checked and
 * read files back to the shared FileManagerData and sets result code 100. In check mode it starts
 * at initialFilePath and only browses, changing no selection.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.adapter.FileChooseAdapter;
import cn.telvobex.feoa.collaboration.adapter.FileMenuAdapter;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.collaboration.utility.HiddenFileFilter;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FileManagerActivity extends FEActivity {

    private ListView menuList, detailList;
    private FileMenuAdapter menuAdapter;
    private FileChooseAdapter detailAdapter;
    private DataStack dataStack;
    /**
     * Static, so it outlives the activity; select mode replaces it from the DataStack when the key
     * exists, and check mode reuses whatever instance is already there.
     */
    private static FileManagerData sharedAttachments = new FileManagerData();

    private boolean checkMode;
    private String initialPath;
    private int resultCode = 100;
    private FEToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collaboration_choose_attachment);
    }

    @Override
    public void initViews() {
        menuList = (ListView) findViewById(R.id.choose_att_menu_list);
        detailList = (ListView) findViewById(R.id.choose_att_detail_list);
        detailList.setDividerHeight(0);
        toolbar = (FEToolbar) findViewById(R.id.toolBar);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            checkMode = intent.getBooleanExtra("isCheckAttachment", false);
            initialPath = intent.getStringExtra("initialFilePath");
        }
    }

    @Override
    public void initData() {
        toolbar.setTitle(getResources().getString(R.string.collaboration_choose_file_title));
        readIntentExtras();
        File initialFile;
        if (!checkMode) {
            dataStack = DataStack.getInstance();

            if (dataStack.containsKey("attachmentData")) {
                sharedAttachments = (FileManagerData) dataStack.get("attachmentData");
            }
            initialFile = Environment.getExternalStorageDirectory();
        } else {
            // In check mode the intent must carry initialFilePath, because new File((String) null)
            // throws NullPointerException.
            initialFile = new File(initialPath);
        }

        menuAdapter = new FileMenuAdapter(this);
        menuList.setAdapter(menuAdapter);
        menuAdapter.addFile(initialFile);

        detailAdapter = new FileChooseAdapter(this, sharedAttachments, checkMode);
        detailList.setAdapter(detailAdapter);
        // Only the first listing is built here, with state 0 for every entry; later directory
        // changes are passed to the adapters by the click listeners.
        detailAdapter.setFiles(initialFile.getPath(), loadFiles(initialFile, 0));

        // The divider bitmap is decoded from the raw resource, and the stream is closed in finally
        // with any close failure ignored.
        InputStream dividerStream = getResources().openRawResource(R.drawable.appendix_menu_fe);
        Drawable drawable;
        try {
            drawable = BitmapDrawable.createFromStream(dividerStream, "appendix_menu_fe");
        } finally {
            try {
                dividerStream.close();
            } catch (IOException ignored) {
            }
        }
        menuList.setDivider(drawable);
        menuList.setDividerHeight(30);
        menuList.setFooterDividersEnabled(false);
    }

    @Override
    public void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!checkMode) {
                    // Twenty or more checked files block leaving: a toast is shown and the screen
                    // stays open.
                    if (detailAdapter.getCheckedFiles().size() >= 20) {
                        ToastUtils.show(getResources().getString(R.string.collaboration_too_much_file));
                        return;
                    }

                    Intent intent = new Intent();
                    // Copies the adapter's checked and read files into the shared data and
                    // republishes it under the key, so the caller can read it back from the
                    // DataStack.
                    sharedAttachments.setCheckedFiles(detailAdapter.getCheckedFiles());
                    sharedAttachments.setReadFiles(detailAdapter.getReadFiles());
                    dataStack.put("attachmentData", sharedAttachments);
                    setResult(resultCode, intent);
                }
                finish();
            }
        });

        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                File parentFile = (File) parent.getItemAtPosition(position);

                if (parentFile.isDirectory()) {
                    // Tapping a breadcrumb drops every crumb after it and selects it, then passes
                    // a null file list along with the directory path.
                    menuAdapter.removeFilesFrom(position);
                    menuAdapter.setSelectedPosition(position);
                    menuAdapter.notifyDataSetChanged();
                    detailAdapter.setFiles(parentFile.getPath(), null);
                }
            }
        });

        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                FileInfo fileInfo = (FileInfo) parent.getItemAtPosition(position);
                File childFile = fileInfo.getFile();

                if (childFile.isDirectory()) {
                    // The new crumb is selected at the index where addFile appends it; for
                    // example, with two crumbs it is selected at index 2.
                    menuAdapter.setSelectedPosition(menuAdapter.getCount());
                    menuAdapter.addFile(childFile);
                    menuAdapter.notifyDataSetChanged();
                    detailAdapter.setFiles(fileInfo.getPath(), fileInfo.getChildFiles());
                } else if (!checkMode) {
                    // Files are toggled only in select mode; in check mode tapping a file does
                    // nothing.
                    detailAdapter.toggleItem(position);
                }
            }
        });
    }

    private ArrayList<FileInfo> loadFiles(File parent, int checkedFileState) {
        ArrayList<FileInfo> files = new ArrayList<FileInfo>();

        // File.listFiles returns null when the parent is not a readable directory; that case shows
        // a toast and returns an empty list.
        File[] childFiles = parent.listFiles(new HiddenFileFilter());
        if (childFiles != null) {
            for (File childFile : childFiles) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setStateType(checkedFileState);
                fileInfo.setFile(childFile);

                files.add(fileInfo);
            }
        } else {
            ToastUtils.show(getString(R.string.collaboration_not_such_folder));
        }
        return files;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In select mode every key press saves the selection before the key is passed on; with 20
        // or more checked files the key is consumed and the screen stays open.
        if (!checkMode) {
            if (detailAdapter.getCheckedFiles().size() >= 20) {
                ToastUtils.show(getString(R.string.collaboration_too_much_file));
                return true;
            }

            Intent intent = new Intent();
            sharedAttachments.setCheckedFiles(detailAdapter.getCheckedFiles());
            sharedAttachments.setReadFiles(detailAdapter.getReadFiles());
            dataStack.put("attachmentData", sharedAttachments);
            setResult(resultCode, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
