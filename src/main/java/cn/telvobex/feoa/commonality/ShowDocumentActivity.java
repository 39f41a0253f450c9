/*
 * Shows the text of a local document named by the intent's data URI in a TextView, reading it on
 * the UI thread. The intent's MIME type must be "application/msword"; past that gate, the file
 * extension decides whether the file is read as plain text with a detected charset or as a Word
 * file through WordExtractor. A missing file shows nothing, while an unsupported or unreadable
 * document opens a dialog whose close button finishes the activity.
 */
package cn.telvobex.feoa.commonality;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.view.TitleBar;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.CharsetDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.textmining.text.extraction.WordExtractor;

/**
 * Title: ShowDocumentActivity.java
 * Description：查看文本或Doc文档内容，目前只支持文本和Doc文档
 */
public class ShowDocumentActivity extends FEActivity {

    /**
     * Bound only in the msword branch of onCreate, so it stays null for any other intent type.
     */
    TextView documentTextView = null;
    String filePath = null;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setLayoutContent(R.layout.collaboration_show_document, true);

        Intent intent = this.getIntent();

        // filePath stays null when the intent carries no data URI.
        if (intent.getData() != null) {
            filePath = intent.getData().getPath();
        }

        // Any other type, including no type at all, only shows a toast and leaves the layout
        // empty.
        if (!"application/msword".equals(intent.getType())) {
            ToastUtils.show(getResources().getString(R.string.check_attachment_no_format));
        } else {
            TitleBar titleBar = (TitleBar) this.findViewById(R.id.collaboration_show_doc_titlebar);
            // The title is the text after the last slash: "/sdcard/a/report.doc" gives
            // "report.doc", and a path with no slash gives lastIndexOf -1 and so the whole path.
            titleBar.setTitle(filePath.substring(filePath.lastIndexOf("/") + 1,
                    filePath.length()));

            documentTextView = (TextView) this.findViewById(R.id.collaboration_show_doc_title);

            File file = new File(filePath);
            // A path that does not exist falls through silently, with no toast or dialog.
            if (file.exists()) {
                // The extension keeps its dot and starts at the last dot anywhere in the path:
                // "/x/notes.TXT" gives ".TXT", which matches case-insensitively below, and a path
                // with no dot gives "".
                String fileFormat = filePath.lastIndexOf(".") < 0 ? "" : filePath.substring(
                        filePath.lastIndexOf("."), filePath.length());
                if (".txt".equalsIgnoreCase(fileFormat)) {
                    // 直接读取文本并显示
                    String documentText = readTextFile(filePath);
                    documentTextView.setText(documentText);
                } else if (".doc".equalsIgnoreCase(fileFormat)) {
                    // 提取Doc文档中的文本
                    String documentText = extractWordText(filePath);

                    // extractWordText returns null when opening or extracting throws, which is the
                    // case routed to the dialog.
                    if (documentText != null) {
                        documentText = documentText.substring(0, documentText.length());
                        documentTextView.setText(documentText);
                    } else {
                        showErrorDialog(getResources().getString(
                                R.string.check_attachment_cannot_open_document));
                    }
                } else {
                    showErrorDialog(getResources().getString(
                            R.string.check_attachment_no_document_format));
                }
            }
        }
    }

    /**
     * Closing the dialog also finishes the activity, so every error shown here ends the viewer.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setTitle(getResources().getString(R.string.dialog_default_title));
        builder.setIcon(R.drawable.important_2);
        builder.setPositiveButton(getResources().getString(R.string.dialog_default_close_button_text),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ShowDocumentActivity.this.finish();
                    }
                });
        builder.show();
    }

    /**
     * Returning true for every key code consumes all key-down events here, and Back finishes the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return true;
    }

    String placeholder = " ";

    /**
     * Feeds the file stream to WordExtractor and returns its text, or null if any exception
     * occurs; the finally block closes the stream in both cases.
     */
    public String extractWordText(String filePath) {
        String fileText = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(filePath));
            WordExtractor extractor = new WordExtractor();
            fileText = extractor.extractText(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileText;
    }

    /**
     * Decodes the file with the charset found by CharsetDetector, using "utf-8" when none is found
     * and the name "Unicode" in place of "windows-1252". Returns "" on any failure.
     */
    public String readTextFile(String filePath) {
        String fileText = "";
        FileInputStream fis = null;
        try {
            String charsetName = new CharsetDetector().detectCharset(filePath);
            if (charsetName == null) {
                charsetName = "utf-8";
            } else {
                if (charsetName.equals("windows-1252")) {
                    charsetName = "Unicode";
                }
            }
            fis = new FileInputStream(new File(filePath));
            InputStreamReader isReader = new InputStreamReader(fis, charsetName);
            BufferedReader br = new BufferedReader(isReader);
            StringBuffer text = new StringBuffer();
            String line = "";
            // readLine strips "\n", "\r" or "\r\n", and each line gets "\n" back, so "a\r\nb"
            // becomes "a\nb\n".
            while ((line = br.readLine()) != null) {
                text = text.append(line + "\n");
            }

            fis.close();
            br.close();
            fileText = text.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This close also runs when an exception was thrown before the stream was closed in
            // the try block.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return fileText;
    }
}
