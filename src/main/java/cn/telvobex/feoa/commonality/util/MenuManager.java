package cn.telvobex.feoa.commonality.util;

import android.content.Context;

import cn.telvobex.android.protocol.model.Module;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.activity.list.ActivityListActivity;
import cn.telvobex.feoa.addressbook.activity.TwoStyleAddressbookActivity;
import cn.telvobex.feoa.collaboration.activity.NewCollaborationActivity;
import cn.telvobex.feoa.commonality.FormSearchActivity;
import cn.telvobex.feoa.commonality.bean.MenuInfo;
import cn.telvobex.feoa.email.EmailActivity;
import cn.telvobex.feoa.knowledge.KnowledgeActivity;
import cn.telvobex.feoa.location.LocationChooseWithSlideActivity;
import cn.telvobex.feoa.location.LocationHistoryActivity;
import cn.telvobex.feoa.meeting.MeetingList;
import cn.telvobex.feoa.report.ReportListActivity;
import cn.telvobex.feoa.schedule.ScheduleActivity;
import cn.telvobex.feoa.vote.VoteActivity;
import cn.telvobex.feoa.workplan.WorkPlanListActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Turns the server's module tree (FunctionModuleResponse) into the menus of the app.
 * <p>
 * A top-level module whose id is a FEEnum.MainMenuType value ("1" 事项, "2" 通知, "3" 公告新闻,
 * "4" 通讯录, "5" 扩展功能, "6" 更多), or whose name is one of those names, becomes a tab of the
 * main menu bar. Any other top-level module (e.g. "新建") is a menu that screens look up by name.
 * The entries under a module (its modules) carry a FEEnum.ModuleItemType code as type: it gives
 * the entry's id, the list type its page loads, its icon and the screen it opens.
 * <p>
 * Every module that has a type, at any depth, also goes into FEApplication's flat menu list,
 * which screens search by id (20 handwriting, 22 location history, 30 address book file).
 */
public class MenuManager {
    private static final String[] TAB_NAMES = {"事项", "通知", "公告新闻", "通讯录", "扩展功能", "更多"};
    private static final int[][] TAB_ICONS = {
            {R.drawable.menu_tab_proceeding, R.drawable.menu_tab_proceeding_on},
            {R.drawable.menu_tab_notice, R.drawable.menu_tab_notice_on},
            {R.drawable.menu_tab_news, R.drawable.menu_tab_news_on},
            {R.drawable.menu_tab_addressbook, R.drawable.menu_tab_addressbook_on},
            {R.drawable.menu_tab_extend, R.drawable.menu_tab_extend_on},
            {R.drawable.menu_tab_more, R.drawable.menu_tab_more_on}};

    private static MenuManager instance;

    private final FEApplication app;
    /**
     * Main menu bar tabs, ordered by their MainMenuType value.
     */
    private List<MenuInfo> menus = new ArrayList<>();
    /**
     * Every top-level menu, tabs included, in server order.
     */
    private List<MenuInfo> topMenus = new ArrayList<>();

    private MenuManager(FEApplication app) {
        this.app = app;
    }

    /**
     * Returns null only before the first call with a context.
     */
    public static synchronized MenuManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new MenuManager((FEApplication) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Rebuilds every menu from the modules and stores the flat entry list on the application.
     * The "更多" (settings) tab is local, so it is added when the server sends none.
     */
    public synchronized void setModules(List<Module> modules) {
        List<MenuInfo> tabs = new ArrayList<>();
        List<MenuInfo> tops = new ArrayList<>();
        List<MenuInfo> flat = new ArrayList<>();
        if (modules != null) {
            for (Module module : modules) {
                if (module == null) {
                    continue;
                }
                int tabId = findTabId(module);
                MenuInfo menu = tabId > 0 ? createTab(tabId, module.getName()) : createEntry(module);
                menu.setImageHref(module.getImageHref());
                menu.setChildren(createEntries(module.getModules(), flat));
                if (tabId <= 0 && module.getType() != null) {
                    flat.add(menu);
                }
                tops.add(menu);
                if (tabId > 0) {
                    tabs.add(menu);
                }
            }
        }
        int settingId = FEEnum.MainMenuType.MainMenuSetting.getValue();
        if (findById(tabs, settingId) == null) {
            MenuInfo setting = createTab(settingId, null);
            tabs.add(setting);
            tops.add(setting);
        }
        Collections.sort(tabs, new Comparator<MenuInfo>() {
            @Override
            public int compare(MenuInfo a, MenuInfo b) {
                return a.getId() - b.getId();
            }
        });
        menus = tabs;
        topMenus = tops;
        app.setMenuList(flat);
    }

    /**
     * The main menu bar tabs; empty before setModules.
     */
    public List<MenuInfo> getMenus() {
        return menus;
    }

    /**
     * The first menu with this name: top-level menus first, then their entries. Null if none.
     */
    public MenuInfo getMenu(String name) {
        if (name == null) {
            return null;
        }
        for (MenuInfo menu : topMenus) {
            if (name.equals(menu.getName())) {
                return menu;
            }
        }
        for (MenuInfo menu : topMenus) {
            MenuInfo found = findByName(menu.getChildren(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MenuInfo findByName(List<MenuInfo> list, String name) {
        if (list == null) {
            return null;
        }
        for (MenuInfo menu : list) {
            if (name.equals(menu.getName())) {
                return menu;
            }
            MenuInfo found = findByName(menu.getChildren(), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MenuInfo findById(List<MenuInfo> list, int id) {
        for (MenuInfo menu : list) {
            if (menu.getId() == id) {
                return menu;
            }
        }
        return null;
    }

    /**
     * The MainMenuType value of a top-level module, from its id or else its name; 0 when it is
     * not a tab.
     */
    private static int findTabId(Module module) {
        if (StringUtils.isInteger(module.getId())) {
            int id = Integer.parseInt(module.getId().trim());
            if (id >= 1 && id <= TAB_NAMES.length) {
                return id;
            }
        }
        for (int i = 0; i < TAB_NAMES.length; i++) {
            if (TAB_NAMES[i].equals(module.getName())) {
                return i + 1;
            }
        }
        return 0;
    }

    private static MenuInfo createTab(int tabId, String name) {
        MenuInfo menu = new MenuInfo();
        menu.setId(tabId);
        menu.setName(StringUtils.isBlank(name) ? TAB_NAMES[tabId - 1] : name);
        menu.setImageRes(TAB_ICONS[tabId - 1][0]);
        menu.setChooseOnImageRes(TAB_ICONS[tabId - 1][1]);
        return menu;
    }

    /**
     * Null for no modules. Each entry with a type is also added to flat.
     */
    private static List<MenuInfo> createEntries(List<Module> modules, List<MenuInfo> flat) {
        if (modules == null) {
            return null;
        }
        List<MenuInfo> entries = new ArrayList<>();
        for (Module module : modules) {
            if (module == null) {
                continue;
            }
            MenuInfo entry = createEntry(module);
            entry.setChildren(createEntries(module.getModules(), flat));
            if (module.getType() != null) {
                flat.add(entry);
            }
            entries.add(entry);
        }
        return entries;
    }

    private static MenuInfo createEntry(Module module) {
        MenuInfo entry = new MenuInfo();
        entry.setName(module.getName());
        entry.setImageHref(module.getImageHref());
        FEEnum.ModuleItemType type = module.getType();
        if (type == null) {
            entry.setId(FEEnum.ModuleItemType.ModuleItemTypeUnsupport.getValue());
            return entry;
        }
        entry.setId(type.getValue());
        entry.setListType(FEEnum.findListRequestType(type.getValue()));
        switch (type) {
            case ModuleItemTypeNewCollaboration:
                entry.setIntentClass(NewCollaborationActivity.class);
                entry.setImageRes(R.drawable.menu_item_collaboration);
                break;
            case ModuleItemTypeNewForm:
                entry.setIntentClass(FormSearchActivity.class);
                entry.setImageRes(R.drawable.menu_item_form);
                break;
            case ModuleItemTypeMeeting:
                entry.setIntentClass(MeetingList.class);
                entry.setImageRes(R.drawable.menu_item_meeting);
                break;
            case ModuleItemTypeReport:
                entry.setIntentClass(ReportListActivity.class);
                entry.setImageRes(R.drawable.menu_item_report);
                break;
            case ModuleItemTypeWorkPlan:
                entry.setIntentClass(WorkPlanListActivity.class);
                entry.setImageRes(R.drawable.menu_item_workplan);
                break;
            case ModuleItemTypeINBOX:
                entry.setIntentClass(EmailActivity.class);
                entry.setImageRes(R.drawable.menu_item_email);
                break;
            case ModuleItemTypeLocation:
                entry.setIntentClass(LocationChooseWithSlideActivity.class);
                entry.setImageRes(R.drawable.menu_item_location);
                break;
            case ModuleItemTypeLocationHistory:
                entry.setIntentClass(LocationHistoryActivity.class);
                entry.setImageRes(R.drawable.menu_item_location);
                break;
            case ModuleItemTypeKnowledge:
                entry.setIntentClass(KnowledgeActivity.class);
                entry.setImageRes(R.drawable.menu_item_knowledge);
                break;
            case ModuleItemTypeVote:
                entry.setIntentClass(VoteActivity.class);
                entry.setImageRes(R.drawable.menu_item_vote);
                break;
            case ModuleItemTypeSchedule:
                entry.setIntentClass(ScheduleActivity.class);
                entry.setImageRes(R.drawable.menu_item_schedule);
                break;
            case ModuleItemTypeActivity:
                entry.setIntentClass(ActivityListActivity.class);
                entry.setImageRes(R.drawable.menu_item_activity);
                break;
            case ModuleItemTypeNewAddressBook:
                // The two-tab address book; the entry's imageHref names its offline file.
                entry.setIntentClass(TwoStyleAddressbookActivity.class);
                entry.setImageRes(R.drawable.menu_tab_addressbook);
                break;
            default:
                break;
        }
        return entry;
    }
}
