package cn.telvobex.feoa.addressbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.library.view.pulltorefreshlistview.FEPullToRefreshListView;
import cn.telvobex.android.protocol.model.AddressBookItem;
import cn.telvobex.feoa.AppFlow;
import cn.telvobex.feoa.FEMainActivity;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.addressbook.activity.AddressBookDetailActivity;
import cn.telvobex.feoa.addressbook.activity.TwoStyleAddressbookActivity;
import cn.telvobex.feoa.addressbook.fragment.AddressBookListFragment;
import cn.telvobex.feoa.addressbook.view.FELetterListView;
import cn.telvobex.feoa.commonality.ThecontactPersonSearchActivity;
import cn.telvobex.feoa.commonality.util.PreferenceHelper;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import oaserver.AddressBookPart;
import oaserver.OaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The address book against the server stand-in: the organisation tree of the 通讯录 tab, calling
 * from a row, a colleague's card and what it offers (call, SMS, copy, mail, save to the phone's
 * contacts), the person search, and the two-tab book of the 扩展功能 tab with its offline book.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends AppFlow {

    /** Opens the 通讯录 tab and returns its list fragment once the top level is in. */
    private AddressBookListFragment bookTab(FEMainActivity main) throws Exception {
        tab(main, 3);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressBookListFragment) {
                settle(300);
                return (AddressBookListFragment) f;
            }
        }
        throw new AssertionError("no address book tab");
    }

    static ListView list(Fragment book) {
        return listIn((ViewGroup) book.getView().findViewById(R.id.addressbook_list_addressbook));
    }

    private static ListView listIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof FEPullToRefreshListView) {
                return ((FEPullToRefreshListView) group.getChildAt(i)).getRefreshableView();
            }
        }
        throw new AssertionError("no list");
    }

    /** The names of the entries the list shows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof AddressBookListItem) {
                names.add(((AddressBookListItem) adapter.getItem(i)).getAddressBookItem().getName());
            }
        }
        return names;
    }

    /** The bound row of the entry with the name; tapped when tap is set. */
    static View row(ListView list, String name, boolean tap) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AddressBookListItem
                    && name.equals(((AddressBookListItem) item).getAddressBookItem().getName())) {
                View row = adapter.getView(i, null, list);
                if (tap) {
                    list.performItemClick(row, i, i);
                }
                return row;
            }
        }
        throw new AssertionError("no row " + name + " in " + names(list));
    }

    static String title(Fragment book) {
        FEToolbar toolbar = (FEToolbar) book.getView().findViewById(R.id.toolBar);
        return texts(toolbar).get(0);
    }

    @Test
    public void tabBrowsesTheOrganisationAsATree() throws Exception {
        FEMainActivity main = loginToMain();
        AddressBookListFragment book = bookTab(main);
        ListView list = list(book);
        assertEquals(List.of("办公室", "技术部"), names(list));

        row(list, "技术部", true);
        settle(300);
        assertEquals(List.of("李四", "王五"), names(list));
        assertEquals("技术部", title(book));

        book.getView().findViewById(R.id.toolbarNavigation).performClick();
        assertEquals(List.of("办公室", "技术部"), names(list));
        assertEquals(main.getString(R.string.addressbook_default_title), title(book));
    }

    @Test
    public void rowCallButtonDials() throws Exception {
        FEMainActivity main = loginToMain();
        ListView list = list(bookTab(main));
        row(list, "技术部", true);
        settle(300);
        View li = row(list, "李四", false);
        assertTrue(texts(li).contains("13800000002"));
        li.findViewById(R.id.address_list_item_callbnt).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    /** Logs in, opens the department in the 通讯录 tab and the colleague's card. */
    private AddressBookDetailActivity openCard(String department, String name) throws Exception {
        FEMainActivity main = loginToMain();
        ListView list = list(bookTab(main));
        row(list, department, true);
        settle(300);
        row(list, name, true);
        return (AddressBookDetailActivity) follow(main);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cardShowsTheColleague() throws Exception {
        AddressBookDetailActivity card = openCard("技术部", "李四");
        assertEquals("position", card.getIntent().getStringExtra("from"));
        assertEquals("李四", text(card, R.id.name));
        assertEquals("技术部", text(card, R.id.department));
        assertEquals("工程师", text(card, R.id.position));
        assertEquals("010-88880002", text(card, R.id.tel));
        assertEquals("13800000002", text(card, R.id.phone));
        assertEquals("lisi@example.com", text(card, R.id.email));
    }

    @Test
    public void cardCallsTextsCopiesAndMails() throws Exception {
        AddressBookDetailActivity card = openCard("技术部", "李四");
        card.findViewById(R.id.office_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.the_contact_user_detail_dialog_call).performClick();
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-88880002", dial.getDataString());

        card.findViewById(R.id.mobile_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.the_contact_user_detail_dialog_saved).performClick();
        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000002", sms.getDataString());

        card.findViewById(R.id.mobile_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.the_contact_user_detail_dialog_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13800000002", clipboard.getText().toString());
        assertEquals(card.getString(R.string.address_detail_import_system_copy_success), toastText());

        card.findViewById(R.id.email_layout).performClick();
        Intent mail = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("lisi@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The phone's contacts: persons by display name. */
    public static class PhoneContacts extends ContentProvider {
        static final Set<String> names = new HashSet<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone._ID});
            if (names.contains(args[0])) {
                cursor.addRow(new Object[] {7});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cardSavesToThePhoneContactsAskingForADuplicateName() throws Exception {
        PhoneContacts.names.clear();
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AddressBookDetailActivity card = openCard("技术部", "王五");
        card.findViewById(R.id.address_detail_import_system_btn).performClick();
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        assertEquals("王五", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("010-88880003", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("13800000003", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("技术员", insert.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals("wangwu@example.com", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));

        PhoneContacts.names.add("王五");
        shadowOf(card).clearNextStartedActivities();
        card.findViewById(R.id.address_detail_import_system_btn).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(card.getString(R.string.addressbook_detail_info_saved), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        assertEquals("王五", shadowOf(card).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    /** Opens the search from the 通讯录 tab's search icon and searches the key. */
    private ThecontactPersonSearchActivity search(FEMainActivity main, String key) throws Exception {
        bookTab(main).getView().findViewById(R.id.toolBarRightImageView).performClick();
        ThecontactPersonSearchActivity search = (ThecontactPersonSearchActivity) follow(main);
        EditText field = (EditText) search.findViewById(R.id.etSearch);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);
        field.setText(key);
        settle(900);
        return search;
    }

    @Test
    public void searchFindsPersonsAndOpensOne() throws Exception {
        FEMainActivity main = loginToMain();
        ThecontactPersonSearchActivity search = search(main, "技术");
        ListView results = search.searchListView.getRefreshableView();
        assertEquals(List.of("王五"), names(results));
        assertTrue(texts(row(results, "王五", false)).containsAll(List.of("王五", "技术员", "13800000003")));
        assertTrue(!search.findViewById(R.id.error_layout).isShown());

        ((EditText) search.findViewById(R.id.etSearch)).setText("1380000000");
        settle(900);
        assertEquals(List.of("张三", "李四", "王五"), names(results));
        row(results, "李四", true);
        Intent card = shadowOf(search).getNextStartedActivity();
        assertEquals(AddressBookDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("李四", ((AddressBookItem) card.getSerializableExtra("personalInfo")).getName());

        ((EditText) search.findViewById(R.id.etSearch)).setText("赵六");
        settle(900);
        assertEquals(List.of(), names(results));
        assertTrue(search.findViewById(R.id.error_layout).isShown());
    }

    @Test
    public void searchResultDials() throws Exception {
        FEMainActivity main = loginToMain();
        ThecontactPersonSearchActivity search = search(main, "李四");
        ListView results = search.searchListView.getRefreshableView();
        row(results, "李四", false).findViewById(R.id.address_list_item_callbnt).performClick();
        Intent dial = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Before
    public void freshPreferences() throws Exception {
        // The helper keeps the preferences of the first test's application; the first open of the
        // two-tab book downloads the offline book only while "addressbook_first" is unset.
        Field instance = PreferenceHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    /** Logs in and opens the 人员通讯录 entry of the 扩展功能 tab: the two-tab book. */
    private TwoStyleAddressbookActivity openTwoTabBook(FEMainActivity main) throws Exception {
        return (TwoStyleAddressbookActivity) openModule(main, "人员通讯录");
    }

    @Test
    public void twoTabBookShowsPersonsAndOrganisationAndClosesAlone() throws Exception {
        FEMainActivity main = loginToMain();
        TwoStyleAddressbookActivity book = openTwoTabBook(main);
        TabLayout tabs = (TabLayout) book.findViewById(R.id.address_tabLayout);
        assertEquals("人员", tabs.getTabAt(0).getText().toString());
        assertEquals("机构", tabs.getTabAt(1).getText().toString());

        ((ViewPager) book.findViewById(R.id.address_viewpager)).setCurrentItem(1);
        settle(300);
        AddressBookListFragment organisation = null;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof AddressBookListFragment) {
                organisation = (AddressBookListFragment) f;
            }
        }
        assertEquals(List.of("办公室", "技术部"), names(list(organisation)));
        book.findViewById(R.id.toolBar).findViewById(R.id.toolBarRightImageView).performClick();
        assertEquals(ThecontactPersonSearchActivity.class.getName(),
                shadowOf(book).getNextStartedActivity().getComponent().getClassName());

        // Back at the organisation's top level closes this screen only, not the app.
        book.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle(100);
        assertTrue(book.isFinishing());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void offlineBookDownloadsAndFindsAPersonByLetter() throws Exception {
        FEMainActivity main = loginToMain();
        TwoStyleAddressbookActivity book = openTwoTabBook(main);
        ListView letters = (ListView) book.findViewById(R.id.addressbook_letter_list);
        assertEquals(List.of("L", "李四", "W", "王五", "Z", "张三"), rowTexts(letters));

        FELetterListView bar = (FELetterListView) book.findViewById(R.id.letterlist);
        float z = bar.getHeight() * 25.5f / FELetterListView.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, z, 0));
        View overlay = null;
        // The overlay is a window of its own.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            if (windows.getRootView(name).findViewById(R.id.overlaytext) != null) {
                overlay = windows.getRootView(name);
            }
        }
        assertEquals("Z", ((TextView) overlay.findViewById(R.id.overlaytext)).getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("张", ((ListView) overlay.findViewById(R.id.overlaylist)).getAdapter().getItem(0));

        letters.performItemClick(letters.getAdapter().getView(5, null, letters), 5, 5);
        AddressBookDetailActivity card = (AddressBookDetailActivity) follow(book);
        assertEquals("letter", card.getIntent().getStringExtra("from"));
        assertEquals("张三", text(card, R.id.name));
        assertEquals("办公室", text(card, R.id.department));
        assertEquals("010-88880001", text(card, R.id.tel));
        card.findViewById(R.id.address_detail_import_system_btn).performClick();
        assertEquals("主任", shadowOf(card).getNextStartedActivity().getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));

        // The refresh icon downloads the book again: a colleague added on the server shows up.
        JsonObject added = new JsonObject();
        added.addProperty("id", "1004");
        added.addProperty("name", "赵六");
        added.addProperty("type", "1");
        added.addProperty("parentId", "d2");
        added.addProperty("charType", "Z");
        AddressBookPart.items(serverData()).add(added);
        book.findViewById(R.id.toolBarRightImageView).performClick();
        settle(1000);
        assertEquals(List.of("L", "李四", "W", "王五", "Z", "张三", "赵六"), rowTexts(letters));
    }

    /** The texts of the letter list's rows: letter headers and names. */
    private static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private JsonObject serverData() throws Exception {
        Method data = OaServer.class.getDeclaredMethod("data");
        data.setAccessible(true);
        return (JsonObject) data.invoke(server);
    }
}
