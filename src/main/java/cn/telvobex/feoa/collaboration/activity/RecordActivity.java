/*
 * Records audio as one or more WAV segments, merges them into a single WAV file, lets the user
 * rename it and returns it as an attachment. Checking the record box starts ExtAudioRecorder on a
 * new temp file and a once-per-second timer. Unchecking it stops the recorder, keeps the segment
 * and opens the rename dialog, which merges again only when new segments exist. Confirming the
 * rename adds the file to the FileManagerData shared through DataStack and finishes with a result
 * code. The back key and cancel button ask for confirmation while recording, and onDestroy stops
 * recording and deletes the segment files.
 */
package cn.telvobex.feoa.collaboration.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.TimeUtils;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.collaboration.model.FileManagerData;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.collaboration.utility.DataStack;
import cn.telvobex.feoa.collaboration.utility.ExtAudioRecorder;
import cn.telvobex.feoa.commonality.util.CacheCleaner;
import cn.telvobex.feoa.commonality.util.StatusBarUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class RecordActivity extends FEActivity {

	private String recordDirPath;
	private File recordDir;
	private TextView timeView;
	private CheckBox recordCheckBox;
	private Button cancelButton;
	/**
	 * Result code passed to setResult once a recording has been attached.
	 */
	private final int attachResultCode = 20;
	private final int backDialogId = 500;
	private final int renameDialogId = 600;
	private DataStack dataStack;

	/**
	 * Starts at -1 so the first tick, posted immediately when recording starts, shows 0. It is not
	 * reset between segments, so the display keeps counting across them.
	 */
	private int elapsedSeconds = -1;
	private boolean recording;
	/**
	 * Set in onDestroy so that the stop triggered there does not open the rename dialog.
	 */
	private boolean destroying;
	/**
	 * Merged result of all segments; replaced by the renamed file when renaming succeeds.
	 */
	private File recordFile;// 录音文件
	/**
	 * Segments in recording order. An entry can be null when its temp file could not be created
	 * and the box was later unchecked.
	 */
	private ArrayList<File> recordedFiles = new ArrayList<File>(); // 录音文件集合
	private View renameView;// 录音renameDiglog的内容
	private EditText renameEdit;
	private View focusView;

	private FileManagerData attachmentData = new FileManagerData();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collaboration_add_attachment_record);
		StatusBarUtils.applyWindowStyle(getWindow(), false);

		initRenameView();
	}

	public void initViews() {
		super.initViews();
		timeView = (TextView) findViewById(R.id.record_time);
		recordCheckBox = (CheckBox) findViewById(R.id.record_button);
		cancelButton = (Button) findViewById(R.id.record_cancel);
	}

	public void initData() {
		super.initData();
		timeView.setText("00:00");

		dataStack = DataStack.getInstance();
		// The shared instance replaces the field's initial value; addAttachment adds to it and
		// puts it back under the same key.
		attachmentData = (FileManagerData) dataStack.get("attachmentData");
		initRecordDir();
	}

	/**
	 * 设置录音文件参数
	 */
	private void initRecordDir() {
		String ext_storage_state = Environment.getExternalStorageState();
		// The directory is only set up when external storage is mounted. Otherwise recordDir stays
		// null and File.createTempFile uses the default temp directory.
		if (ext_storage_state.equals(Environment.MEDIA_MOUNTED)) {

			recordDirPath = AppInfo.getRecordDirPath();
			recordDir = new File(recordDirPath);
			recordDir.mkdirs();
		}
	}

	@Override
	public void bindListeners() {
		super.bindListeners();
		recordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			private File tempFile;
			// One recorder per listener, reused for every start and stop of a segment.
			private ExtAudioRecorder recorder = ExtAudioRecorder.getInstance(true);

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				recording = isChecked;

				if (recording) {// 开始录音
					tempFile = null;
					try {
						tempFile = File.createTempFile("MUSIC_", ".wav", recordDir);
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Without a segment file the screen cannot record, so it shows a toast and
					// closes.
					if (tempFile == null) {
						ToastUtils.show(getString(R.string.collaboration_not_such_folder));
						RecordActivity.this.finish();
					} else {
						recorder.setOutputFile(tempFile.getAbsolutePath());
						recorder.prepare();
						recorder.start();
						// Removing pending ticks first keeps a second start from running two timer
						// chains at once.
						timerHandler.removeCallbacks(timerTask);
						timerHandler.post(timerTask);
					}
				} else {// 停止录音
					recorder.stop();
					recorder.release();
					// CompoundButton only notifies on a real state change, so this branch runs
					// only when setChecked(false) ends an active recording.
					recordedFiles.add(tempFile);
					if (!destroying) {
						showRenameDialog();
					}
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stopping an active recording needs confirmation; otherwise the screen closes and
				// any segments are deleted in onDestroy.
				if (recording) {
					showDialog(backDialogId);
				} else {
					recordCheckBox.setChecked(false);
					RecordActivity.this.finish();
				}
			}
		});

	}

	/**
	 * 合并所有录音文件为一个文件
	 */
	private File mergeRecordedFiles() {
		// The local recordFile shadows the field; the caller assigns the returned file to it.
		File recordFile = null;
		// Segments are appended in recording order, as one WAV file. With no segments, null is
		// returned.
		if (recordedFiles.size() != 0) { // 如果录制了多个音频文件，那么把这些文件合并为一个文件
			try {
				recordFile = File.createTempFile("MUSIC_", ".wav", recordDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (recordFile == null) {
				return null;
			}

			BufferedOutputStream bufferedOutputStream = null;
			try {
				// Each call writes into a fresh empty temp file, so append mode only matters
				// across the segment loop.
				bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFile, true));
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (File recordingFile : recordedFiles) {
				BufferedInputStream inputStream = null;
				try {
					inputStream = new BufferedInputStream(new FileInputStream(recordingFile));
					// The whole segment is read into memory before it is written out.
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					byte[] buff = new byte[1024];
					int len = -1;
					while ((len = inputStream.read(buff)) != -1) {
						byteArrayOutputStream.write(buff, 0, len);
					}
					byteArrayOutputStream.flush();
					byte[] segment = byteArrayOutputStream.toByteArray();
					// Later segments go in without their WAV header; the first header is given the
					// merged sizes below.
					int headerSize = recordingFile == recordedFiles.get(0) ? 0 : Math.min(ExtAudioRecorder.HEADER_SIZE, segment.length);
					bufferedOutputStream.write(segment, headerSize, segment.length - headerSize);
					bufferedOutputStream.flush();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			try {
				bufferedOutputStream.close();
				// A single segment already has a correct header. For two segments, with the
				// 44-byte header implied by byte 40 and sizes of 1,044 and 544 bytes, the file is
				// 1,544 bytes: RIFF size 1,536 and data size 1,500.
				if (recordedFiles.size() > 1) {
					// The RIFF size at byte 4 and the data size at byte 40 cover all the segments.
					RandomAccessFile wav = new RandomAccessFile(recordFile, "rw");
					wav.seek(4);
					wav.writeInt(Integer.reverseBytes((int) wav.length() - 8));
					wav.seek(ExtAudioRecorder.HEADER_SIZE - 4);
					wav.writeInt(Integer.reverseBytes((int) wav.length() - ExtAudioRecorder.HEADER_SIZE));
					wav.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return recordFile;
	}

	/**
	 * 添加音频文件到附件列表
	 */
	private void addAttachment(File soundFile) {
		// A null or missing file adds nothing and leaves the screen open.
		if (soundFile != null && soundFile.exists()) {

			FileInfo fileInfo = new FileInfo();
			fileInfo.setFile(soundFile);
			attachmentData.getCheckedFiles().add(fileInfo);

			dataStack.put("attachmentData", attachmentData);

			Intent intent = new Intent();
			setResult(attachResultCode, intent);
			finish();
		}
	}

	/**
	 * Handles any key. Once a segment exists, recording stops and the rename dialog opens. During
	 * the first segment, before any segment is stored, a confirmation is asked instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (recordedFiles.size() != 0) {// 如果存在录音文件，则结束录音后，直接重命名
			recordCheckBox.setChecked(false);
			showRenameDialog();
			return true;
		} else {
			if (recording) {
				showDialog(backDialogId);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 生成录音退出提示的Dialog，重命名Dialog
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog = null;
		switch (id) {
		case backDialogId:
			mDialog = new AlertDialog.Builder(this).setTitle(R.string.collaboration_back_tips)
					.setMessage(R.string.collaboration_isrecording)
					.setPositiveButton(R.string.collaboration_recorder_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stopping here stores the segment. Renaming then offers the merged
							// file, while the negative button discards everything by finishing.
							recordCheckBox.setChecked(false);
							showRenameDialog();
						}
					})
					.setNegativeButton(R.string.collaboration_recorder_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							recordCheckBox.setChecked(false);
							RecordActivity.this.finish();
						}
					}).create();
			break;
		case renameDialogId: // 重命名dialog
			mDialog = new AlertDialog.Builder(this)
					.setView(renameView)
					.setTitle(R.string.collaboration_record_rename_tig)
					.setPositiveButton(R.string.collaboration_recorder_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The rename must run first so the attachment points at the renamed
							// file.
							renameRecordFile();
							addAttachment(recordFile);
						}
					})
					.setNegativeButton(R.string.collaboration_recorder_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							recordCheckBox.setChecked(false);
							RecordActivity.this.finish();
						}
					}).create();
			break;
		default:
			mDialog = super.onCreateDialog(id);
			break;
		}
		return mDialog;
	}

	/**
	 * Drops each ".wav" in the entered name and appends one, in parentDirPath. For example,
	 * "memo.wav" becomes <dir>/memo.wav. When renaming fails, a toast is shown and the old file
	 * and name are kept.
	 */
	private File renameRecordFile() {
		if (recordFile == null) {
			return null;
		}
		String renameString = renameEdit.getText().toString();

		if (renameString.endsWith(".wav")) {
			renameString = renameString.replace(".wav", "");
		}
		renameString = parentDirPath + '/' + renameString + ".wav";
		File renameFile = new File(renameString);
		if (recordFile.renameTo(renameFile)) {
			recordFile = renameFile;
		} else {
			ToastUtils.show(getString(R.string.rename_fail));
		}
		return recordFile;
	}

	private void showRenameDialog() {
		prepareRenameView();
		showDialog(renameDialogId);
	}

	private void initRenameView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		renameView = inflater.inflate(R.layout.record_rename_view, null);
		renameEdit = (EditText) renameView.findViewById(R.id.record_rename_edit);
		focusView = renameView.findViewById(R.id.record_rename_lootfocus_view);
	}

	/**
	 * Directory of the last merged file, used as the target of the rename.
	 */
	private String parentDirPath;
	/**
	 * Number of segments in the current recordFile.
	 */
	private int mergedCount;

	private void prepareRenameView() { // 当有一段新的录音产生则合并录音，mergedCount 自增加
		// For example, after two segments are merged mergedCount is 2. A third segment makes the
		// size 3, so the old merged file is deleted and all three segments are merged again.
		if (mergedCount != recordedFiles.size()) {

			if (recordFile != null && recordFile.exists()) {
				recordFile.delete();
			}
			recordFile = mergeRecordedFiles();
		}
		mergedCount = recordedFiles.size(); // 某一段录音结束，合并，mergedCount 自增加

		String recordFilename = null;
		if (recordFile != null) {
			parentDirPath = recordFile.getParent();
			recordFilename = recordFile.getName();
		}

		if (recordFilename != null) {
			renameEdit.setText(recordFilename);
		}

		// Moves focus to a separate view so the name field does not take focus when the dialog
		// opens.
		focusView.requestFocus();
	}

	/**
	 * Only segment files are deleted here; the merged or renamed file stays on disk.
	 */
	protected void onDestroy() {
		super.onDestroy();
		destroying = true;
		recordCheckBox.setChecked(false);
		timerHandler.removeCallbacks(timerTask);
		CacheCleaner cacheCleaner = new CacheCleaner();
		for (File file : recordedFiles) {
			if (file != null) {
				cacheCleaner.deleteRecursive(file.getPath());
			}
		}
	}

	/**
	 * Each message carries the elapsed seconds in what and shows it as formatted time.
	 */
	private Handler timerHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			timeView.setText(TimeUtils.formatSeconds(msg.what));
		}
	};

	/**
	 * Reschedules itself every second while recording and stops once recording turns false.
	 */
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			if (recording) {
				elapsedSeconds++;
				timerHandler.sendEmptyMessage(elapsedSeconds);
				timerHandler.postDelayed(timerTask, 1000L);
			}
		}
	};

	protected void onResume() {
		super.onResume();
		// Umeng analytics tracks this screen as the "Record" page between resume and pause.
		MobclickAgent.onPageStart("Record");
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Record");
		MobclickAgent.onPause(this);
	}

}
