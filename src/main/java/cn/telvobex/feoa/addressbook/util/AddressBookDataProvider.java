package cn.telvobex.feoa.addressbook.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.utility.JsonUtils;
import cn.telvobex.android.shared.bean.AddressBookBean;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.bean.AddressBookListBean;
import cn.telvobex.feoa.dbmodel.utils.AddressBookTableUtils;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The offline address book. downFile fetches the book, a JSON array of AddressBookBean, from the
 * server as a plain file and stores it in the local table, posting PROGRESS messages (arg1 the
 * size, arg2 the bytes so far) and, when done or failed, DOWNLOAD_FINISHED. The list, the letter index
 * and the letter groups are read from the local table, so before any download they show what an
 * earlier one stored (null when the table is empty).
 */
public class AddressBookDataProvider {
    /**
     * The download has ended; the list is to be read again. Differs from LetterIndexAdapter's 1.
     */
    public static int DOWNLOAD_FINISHED = 2;
    /**
     * Download progress: arg1 the total size, arg2 the bytes read so far.
     */
    public static int PROGRESS = 3;

    private static final String TAG = "AddressBookDataProvider";

    private Context context;
    private Handler handler;
    private AddressBookTableUtils tableUtils = new AddressBookTableUtils();

    public AddressBookDataProvider(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The rows from the local table: letter headers and people, sectioned by letter.
     */
    public List<AddressBookListBean> getAddressBookList() {
        return tableUtils.select();
    }

    /**
     * Letter (and first character of a name) to list position, from the last getAddressBookList.
     */
    public HashMap<String, Integer> getIndex() {
        return tableUtils.getLetterIndexer();
    }

    /**
     * Letter to the first characters of the names in its section, from the last
     * getAddressBookList.
     */
    public HashMap<String, ArrayList> getLetterGroups() {
        return tableUtils.getLetterlist();
    }

    /**
     * Downloads and stores the book in the background; the table keeps the old book if the
     * download or the parse fails.
     */
    public void downFile(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = download(url);
                    List<AddressBookBean> beans = JsonUtils.fromJsonList(json,
                            new TypeToken<List<AddressBookBean>>() {
                            }.getType());
                    if (beans == null) {
                        throw new IOException("empty address book");
                    }
                    long ms = tableUtils.insertStatement(beans);
                    FELog.infoTag(TAG, "stored " + beans.size() + " entries in " + ms + " ms");
                } catch (Exception e) {
                    FELog.errorTag(TAG, "download of " + url + " failed: " + e);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(context.getString(R.string.addressbook_download_failed));
                        }
                    });
                }
                sendMessage(DOWNLOAD_FINISHED, 0, 0);
            }
        }).start();
    }

    private String download(String url) throws IOException {
        if (url == null) {
            throw new IOException("no address book url");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            int total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : 8192);
            byte[] buffer = new byte[8192];
            int read;
            int done = 0;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                sendMessage(PROGRESS, total > 0 ? total : done, done);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private void sendMessage(int what, int arg1, int arg2) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, arg1, arg2);
            handler.sendMessage(msg);
        }
    }

    private void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }
}
