/*
 * Shows the user's list of common phrases and lets the user add, edit and delete them. The list is
 * cached on FEApplication as a String array. Entries fetched from the server are encoded
 * "id<>text" and can be changed. Entries without "<>" come from the bundled R.array.words and are
 * read-only, and the add button is hidden for them. Loading uses a ReferenceItemsRequest. Add,
 * delete and update send a ReferenceMaintainRequest with requestType "0", "1" or "2", and each
 * successful change reloads the whole list without the refresh indicator.
 */
package cn.telvobex.feoa.commonality;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.LoadingDialog;
import cn.telvobex.android.protocol.entity.ReferenceItemsRequest;
import cn.telvobex.android.protocol.entity.ReferenceItemsResponse;
import cn.telvobex.android.protocol.entity.ReferenceMaintainRequest;
import cn.telvobex.android.protocol.entity.ReferenceMaintainResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.DeviceUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.ChoiceDialog;
import cn.telvobex.feoa.commonality.view.FEToolbar;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommonWordsActivity extends FEActivity {

    private ListView listView;
    private WordAdapter adapter;
    /**
     * Items shown by the adapter, each either "id<>text" or plain text. It is null until the first
     * load, then a fixed-size view over the cached array.
     */
    private List<String> words;
    private SwipeRefreshLayout refreshLayout;
    private FEApplication app;

    private FEToolbar toolbar;
    private final Handler handler = new Handler();
    /**
     * Set when a load starts with the refresh indicator; the load callbacks check it to schedule
     * hiding the indicator.
     */
    private boolean refreshing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (FEApplication) getApplication();
        setLayoutContent(R.layout.activity_common_word, true);
    }

    @Override
    public void initViews() {
        listView = (ListView) this.findViewById(R.id.listView);
        listView.setAdapter(adapter = new WordAdapter());

        refreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.login_btn_defulit);

        toolbar = (FEToolbar) this.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.common_language));
        toolbar.setRightText(getResources().getString(R.string.lbl_text_add));

    }

    @Override
    public void initData() {
        // The word list is cached on the application. The server is asked only when
        // the cache is empty.
        String[] words = app.getCommonWords();
        if (null == words || words.length == 0) {
            requestWords(true);
        } else {
            // Only the first entry is checked: a list without "<>" there is taken to be the
            // bundled one, which cannot be added to.
            if (!words[0].contains("<>")) {
                this.toolbar.getRightTextView().setVisibility(View.GONE);
            }
            this.words = Arrays.asList(words);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Index 0 edits and index 1 deletes, matching the which values in the item dialog.
     */
    final String[] options = {"编辑", "删除"};

    @Override
    public void bindListeners() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Plain-text entries carry no id, so tapping them opens no menu.
                if (!words.get(position).contains("<>")) {
                    return;
                }

                new ChoiceDialog.AlertDialogBuilder(CommonWordsActivity.this)
                        .setCancelable(true).setCanceledOnTouchOutside(true).setItems(options, new ChoiceDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(final AlertDialog dialog, int which) {
                        // The full "id<>text" entry is passed on, and deleteWord splits the id out
                        // of it.
                        String word = words.get(position);
                        if(which == 0 ){
                            CommonWordDialog.newInstance(word).show(getSupportFragmentManager(),
                                    "Edit");
                        } else if(which == 1){
                            deleteWord(word);
                        }

                    }
                }).create().show();



            }
        });

        this.toolbar.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty word opens the dialog for adding a new phrase.
                CommonWordDialog.newInstance("").show(getSupportFragmentManager(),
                        "");
            }
        });

        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                requestWords(true);
            }
        });
    }

    /**
     * With refresh true, the swipe indicator is shown; the reloads after add, delete and update
     * pass false and load without it.
     */
    private void requestWords(boolean refresh) {

        if (refresh) {
            refreshing = refresh;
            refreshLayout.setRefreshing(true);
        }
        ReferenceItemsRequest request = new ReferenceItemsRequest();
        request.setRequestType("1");
        ApiClient.sendRequest(request, loadCallback);

    }

    /**
     * Caches each result on the application and redisplays the list from that cache.
     */
    ModelResponseHandler<ReferenceItemsResponse> loadCallback = new ModelResponseHandler<ReferenceItemsResponse>() {
        @Override
        public void onSuccess(Response<ReferenceItemsResponse> response) {
            LoadingDialog.dismiss();
            if (refreshing) {
                stopRefreshingLater();
            }
            final List<ReferenceItem> items = response.getRspContent().getItems();
            // Error code "-98" switches to the bundled phrase array and hides the add button;
            // every other code encodes the returned items.
            if ("-98".equals(response.getRspContent().getErrorCode())) {
                app.setCommonWords(getResources().getStringArray(R.array.words));
                toolbar.getRightTextView().setVisibility(View.GONE);
            } else {
                app.setCommonWords(encodeWords(items));
            }
            // Reading back from the application keeps the screen and the cache on the same array.
            words = Arrays.asList(app.getCommonWords());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            LoadingDialog.dismiss();
            if (refreshing) {
                stopRefreshingLater();
            }
            ToastUtils.show(getResources().getString(R.string.lbl_retry_operator));
        }
    };

    /**
     * The indicator stays for one second (1000 ms) after the response before it is hidden.
     */
    private void stopRefreshingLater() {
        // Stop the refresh indicator after a short delay.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Adds a phrase. All three maintain calls use referenceType 1 and differ in requestType and in
     * which of id and value they fill.
     */
    public void addWord(String text) {

        ReferenceMaintainRequest request = new ReferenceMaintainRequest();
        request.setValue(text);
        request.setId("");
        request.setRequestType("0");
        request.setReferenceType("1");
        ApiClient.sendRequest(request, addCallback);

    }

    private void deleteWord(String text) {

        // The text before "<>" is the id: "12<>Hello" gives "12".
        String id = text.split("<>")[0];
        ReferenceMaintainRequest request = new ReferenceMaintainRequest();
        request.setValue("");
        request.setId(id);
        request.setRequestType("1");
        request.setReferenceType("1");
        ApiClient.sendRequest(request, deleteCallback);

    }

    /**
     * Replaces the text of entry id using requestType "2"; the id is passed separately, not parsed
     * from text.
     */
    public void updateWord(String text, String id) {

        ReferenceMaintainRequest request = new ReferenceMaintainRequest();
        request.setValue(text);
        request.setId(id);
        request.setRequestType("2");
        request.setReferenceType("1");
        ApiClient.sendRequest(request, updateCallback);

    }

    /**
     * A successful reply only triggers a reload, and its error code is not read. Failures show a
     * retry toast and leave the list as it was; the delete and update callbacks below behave the
     * same way.
     */
    ModelResponseHandler<ReferenceMaintainResponse> addCallback = new ModelResponseHandler<ReferenceMaintainResponse>() {
        @Override
        public void onSuccess(Response<ReferenceMaintainResponse> response) {
            requestWords(false);
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            ToastUtils.show(getResources().getString(R.string.lbl_retry_operator));
        }
    };
    ModelResponseHandler<ReferenceMaintainResponse> deleteCallback = new ModelResponseHandler<ReferenceMaintainResponse>() {
        @Override
        public void onSuccess(Response<ReferenceMaintainResponse> response) {
            requestWords(false);
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            ToastUtils.show(getResources().getString(R.string.lbl_retry_operator));
        }
    };
    ModelResponseHandler<ReferenceMaintainResponse> updateCallback = new ModelResponseHandler<ReferenceMaintainResponse>() {
        @Override
        public void onSuccess(Response<ReferenceMaintainResponse> response) {
            requestWords(false);
        }

        @Override
        public void onFailure(Throwable error, String msg) {
            super.onFailure(error, msg);
            ToastUtils.show(getResources().getString(R.string.lbl_retry_operator));
        }
    };

    /**
     * Renders each entry's text, plus a more icon only for entries with an id.
     */
    private class WordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // DeviceUtils.isEmpty guards the list before the first load.
            return DeviceUtils.isEmpty(words) ? 0 : words.size();
        }

        @Override
        public Object getItem(int position) {
            return DeviceUtils.isEmpty(words) ? null : words.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WordViewHolder holder;
            // Rows are recycled: a row is inflated once and its holder is kept in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_common_word, null);
                holder = new WordViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (WordViewHolder) convertView.getTag();
            String word = null;
            String id = null;
            // "12<>Hello" shows "Hello" with id "12"; a plain entry is shown as it is, with no id.
            if (words.get(position).contains("<>")) {
                id = words.get(position).split("<>")[0];
                word = words.get(position).split("<>")[1];
            } else {
                word = words.get(position);
            }

            holder.label.setText(word);

            // Only entries with an id get the grey more icon, the cue that tapping them opens the
            // edit menu.
            if(null == id) {
                holder.moreIcon.setVisibility(View.GONE);
            } else {
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }
            holder.moreIcon.setVisibility(null == id ? View.GONE : View.VISIBLE);

            return convertView;
        }

        /**
         * Holds the row's label and icon so recycled rows skip findViewById.
         */
        private class WordViewHolder {
            TextView label;
            ImageView moreIcon;

            public WordViewHolder(View converView) {
                label = (TextView) converView.findViewById(R.id.tvCommonWord);
                moreIcon = converView.findViewById(R.id.ivMore);
            }
        }

    }

    /**
     * Sorts the given list in place by key read as an int, then joins each key and value with
     * "<>". Example: keys "3" and "1" with values "b" and "a" give ["1<>a", "3<>b"]. A key that is
     * not an integer makes parseInt throw.
     */
    public static String[] encodeWords(List<ReferenceItem> words) {

        Collections.sort(words, new Comparator() {
            public int compare(Object object1, Object object2) {// 实现接口中的方法
                ReferenceItem t1 = (ReferenceItem) object1;
                ReferenceItem t2 = (ReferenceItem) object2;

                return Integer.parseInt(t1.getKey()) - Integer.parseInt((t2.getKey()));
            }
        });

        String[] wordString = new String[words.size()];
        for(int i = 0; i < words.size(); i++) {
            wordString[i] = words.get(i).getKey() + "<>" + words.get(i).getValue();
        }

        return wordString;
    }

    /**
     * Strips the id from each encoded entry into a new array of the same length. "12<>Hello"
     * becomes "Hello", and plain entries are copied unchanged.
     */
    public static String[] extractValues(String[] sourseWords) {
        String[] targetWords = new String[sourseWords.length];
        int i = 0;

        for (String word : sourseWords) {
            targetWords[i++] = word.contains("<>")?
                    word.split("<>")[1] : word;
        }

        return targetWords;
    }
}
