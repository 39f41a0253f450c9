/*
 * Shows the address book as an alphabetical list with a side letter bar and a floating letter
 * overlay that is added straight to the WindowManager. The lifecycle order matters: onCreateView
 * builds the views and the overlay, then onActivityCreated loads data into them and attaches
 * listeners. AddressBookDataProvider supplies the list rows, the letter-to-position index and the
 * per-letter groups. It reports download progress and completion back through messageHandler, and
 * LetterIndexAdapter reports overlay taps through the same handler. Every letter interaction
 * reschedules HideOverlayTask, so the overlay hides 3 seconds after the last touch.
 */
package cn.telvobex.feoa.addressbook.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.adapter.AddressBookListAdapter;
import cn.telvobex.feoa.addressbook.adapter.LetterIndexAdapter;
import cn.telvobex.feoa.addressbook.activity.AddressBookDetailActivity;
import cn.telvobex.feoa.addressbook.bean.AddressBookListBean;
import cn.telvobex.feoa.addressbook.util.AddressBookDataProvider;
import cn.telvobex.feoa.addressbook.view.FELetterListView;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddressBookLetterFragment extends Fragment {
    private ListView letterListView;
    private FELetterListView letterBar;
    private HideOverlayTask hideOverlayTask;
    private View overlayView;
    private WindowManager windowManager;
    private LetterIndexAdapter overlayAdapter;
    private AddressBookListAdapter letterAdapter;
    private TextView overlayText;
    private SeekBar progressBar;
    private AddressBookDataProvider dataProvider;
    /**
     * Per-letter entries shown in the overlay list; re-read from the provider after each refresh.
     */
    private HashMap<String, ArrayList> letterGroups;
    /**
     * Maps a letter to its list position, used to scroll the main list when a letter is touched.
     */
    private HashMap<String, Integer> letterIndex;
    /**
     * 存放OverlaView上的ListView，就是那些A，B，C字母组合成的ListView
     */
    private ListView overlayList;
    private String downloadUrl;

    /**
     * Receives three kinds of message on the main thread: letter taps from the overlay adapter,
     * download progress and download completion.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LetterIndexAdapter.LETTER_WHAT) {
                // Cancelling before posting keeps only one pending hide, so the overlay stays up
                // until 3 seconds after the latest tap.
                messageHandler.removeCallbacks(hideOverlayTask);
                messageHandler.postDelayed(hideOverlayTask, 3000);
                // A letter missing from the index leaves the list where it is.
                if (letterIndex.get(msg.obj) != null) {
                    int pos = letterIndex.get(msg.obj);
                    letterListView.setSelection(pos);
                }
            }
            if (msg.what == AddressBookDataProvider.DOWNLOAD_FINISHED) {
                progressBar.setVisibility(View.GONE);
                // Reloads rows, index and groups so they reflect the downloaded file.
                refreshList();
            }
            if (msg.what == AddressBookDataProvider.PROGRESS) {
                // arg1 carries the total and arg2 the amount received so far.
                updateProgress(msg.arg1, msg.arg2);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.addressbook_list_letter, container, false);
        initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListeners();
    }

    private void initViews(View root){
        // Runs before initData, which relies on progressBar and overlayList already being found
        // here.
        letterListView = (ListView) root.findViewById(R.id.addressbook_letter_list);
        letterBar = (FELetterListView) root.findViewById(R.id.letterlist);
        initOverlay();

        progressBar = (SeekBar) root.findViewById(R.id.downbar);

    }

    private void initData() {
        dataProvider = new AddressBookDataProvider(getActivity());
        dataProvider.setHandler(messageHandler);

        PreferenceHelper sp = PreferenceHelper.getInstance();
        // The flag defaults to true, so only the first open, or an open after the preference is
        // cleared, starts a download automatically.
        Boolean first = sp.get("addressbook_first", true);

        FEApplication app = (FEApplication) getActivity().getApplication();
        if (app != null) {
            List<MenuInfo> menu = app.getMenuList();
            // The URL joins the user's base URL with the image href of the new-address-book menu
            // entry; if several entries match, the last one wins.
            for (MenuInfo info : menu) {
                if (info.getId() == FEEnum.ModuleItemType.ModuleItemTypeNewAddressBook.getValue()) {
                    downloadUrl = app.getUserInfo().getUrl() + info.getImageHref();
                }
            }
        }

        if (first) {
            // The flag is cleared before the download starts, so later opens show local data and
            // use downloadData to fetch again.
            sp.put("addressbook_first", false);

            progressBar.setVisibility(View.VISIBLE);
            dataProvider.downFile(downloadUrl);
        }

        // Whatever the provider already holds is shown at once; DOWNLOAD_FINISHED later swaps in
        // fresh rows through refreshList.
        List<AddressBookListBean> datas = dataProvider.getAddressBookList();
        letterAdapter = new AddressBookListAdapter(getActivity(), datas);
        letterListView.setAdapter(letterAdapter);

        letterIndex = dataProvider.getIndex();
        letterGroups = dataProvider.getLetterGroups();

        ArrayList<String> datasLetter = new ArrayList<String>();

        hideOverlayTask = new HideOverlayTask();

        // The overlay starts empty; LetterTouchListener fills it with the group for each touched
        // letter.
        overlayAdapter = new LetterIndexAdapter(getActivity(), datasLetter);
        // Gives the adapter the fragment handler, so taps in the overlay arrive as LETTER_WHAT
        // messages.
        overlayAdapter.setHandler(messageHandler);
        overlayList.setAdapter(overlayAdapter);
    }

    private void initListeners(){
        letterBar.setOnTouchingLetterChangedListener(new LetterTouchListener());

        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long id) {
                AddressBookListBean bean = (AddressBookListBean) letterAdapter.getItem(pos);
                // Rows flagged as letter headers are not opened; person rows open the detail
                // screen by user id.
                if (!bean.getIsChar()) {
                    Intent intent = new Intent();
                    intent.putExtra("from", "letter");
                    intent.putExtra("addressbook", bean.getUserId());
                    intent.setClass(getActivity(), AddressBookDetailActivity.class);
                    startActivity(intent);
                }
            }
        });


        overlayList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scrolling the overlay list also postpones hiding it, so it does not vanish while
                // in use.
                messageHandler.removeCallbacks(hideOverlayTask);
                messageHandler.postDelayed(hideOverlayTask, 3000);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }

    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The overlay is attached to the window, not the fragment layout, so it floats over the
        // list and must be removed in onDestroy.
        overlayView = inflater.inflate(R.layout.addressbookoverlay, null);
        overlayView.setVisibility(View.INVISIBLE);
        overlayText = (TextView) overlayView.findViewById(R.id.overlaytext);
        overlayList = (ListView) overlayView.findViewById(R.id.overlaylist);

        // The window is 300dp tall. Not focusable and not touch-modal, so touches outside it still
        // reach the activity.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                DensityUtil.dipToPx(300),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        // With RIGHT|TOP gravity, x is an inset from the right edge, which keeps the overlay 40dp
        // clear of the letter bar.
        lp.x = DensityUtil.dipToPx(40);
        // On screens 320 pixels wide or less the overlay sits 400dp from the top; otherwise it
        // sits 100dp from the top.
        if (DensityUtil.getScreenWidth() <= 320) {
            lp.y = DensityUtil.dipToPx(400);
        } else {
            lp.y = DensityUtil.dipToPx(100);
        }
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlayView, lp);
    }


    // 刷新列表的方法
    public void refreshList() {
        List<AddressBookListBean> newBean = dataProvider.getAddressBookList();
        // Index and groups are reloaded together with the rows, so letter lookups keep pointing at
        // the new positions.
        letterAdapter.setItems(newBean);

        letterIndex = dataProvider.getIndex();
        letterGroups = dataProvider.getLetterGroups();
    }

    //下载本地通讯录
    public void downloadData() {
        System.out.println("book---->" + downloadUrl);
        // Either field may still be null if this is called before the fragment's views and data
        // are set up.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (dataProvider != null) {
            dataProvider.downFile(downloadUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (overlayView != null) {
            // Without this the overlay stays attached to the window after the fragment is gone.
            windowManager.removeView(overlayView);
        }
    }

    public void updateProgress(int max, int size) {
        // The max is set only when it changes. For example, max 2048 with size 512 shows the bar a
        // quarter full.
        if (progressBar.getMax() != max) {
            progressBar.setMax(max);
        }
        progressBar.setProgress(size);
    }

    public class HideOverlayTask implements Runnable {
        public void run() {
            // GONE here, while the overlay starts INVISIBLE; either state hides it until the next
            // letter touch.
            overlayView.setVisibility(View.GONE);
        }
    }

    private class LetterTouchListener implements FELetterListView.OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(final String s) {
            // The letter is always echoed, but the overlay is shown and the list scrolled only
            // when the letter has an index entry.
            overlayText.setText(s);
            if (letterIndex != null && letterIndex.get(s) != null) {
                overlayView.setVisibility(View.VISIBLE);
                int pos = letterIndex.get(s);
                letterListView.setSelection(pos);
            }
            if (letterGroups != null && letterGroups.get(s) != null) {
                overlayAdapter.setLetters(letterGroups.get(s));
            } else
                overlayAdapter.setLetters(null);
            messageHandler.removeCallbacks(hideOverlayTask);
            messageHandler.postDelayed(hideOverlayTask, 3000);
        }
    }

}
