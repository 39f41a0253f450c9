/*
 * Builds a row of tabs from a RequestListAdapter and tracks which tab is selected. Each tab cell
 * holds the adapter's view or a bold title, a count badge to its upper right and a click handler.
 * Below the row sit a 1dp divider and a 3dp indicator image that slides under the selected tab.
 * Fewer than five tabs share the width equally, while five or more get a fixed width inside a
 * horizontal scroll view. Views are found again by id: cell = index, title = index + tabIdBase,
 * badge = index + badgeIdBase, so the lookups in selectTab, setCurrentTabNums and refreshDropBadge
 * need setAdapter to have built the views first.
 */
package cn.telvobex.android.library.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.adapter.RequestListAdapter;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.FEEnum.ListRequestType;
import cn.telvobex.feoa.R;

import com.dk.view.drop.DropCover.OnDragCompeteListener;
import com.dk.view.drop.WaterDrop;

public class TabBar extends RelativeLayout {

    private LinearLayout tabContainer;
    /**
     * Id of the LinearLayout that holds the tab cells, used in both the plain and the scrolling
     * layout.
     */
    private int tabContainerId = 100;
    private RequestListAdapter adapter;
    private OnTabItemClickListener onTabItemClickListener;
    /**
     * Index of the tab last passed to selectTab, 0 until then. setCurrentTabNums, refreshDropBadge
     * and setOnDragCompeteListener all act on this tab's badge.
     */
    private int currentTab;
    /**
     * X offset in pixels that the indicator was last animated to. The animation never moves the
     * view's layout position, so the next slide must start from this value; e.g. after selecting
     * tab 2 with 270px cells it is 540.
     */
    private int indicatorOffset = 0;
    private ImageView indicator;
    /**
     * Offset added to a tab index to form its badge's view id; titles add tabIdBase and cells use
     * the bare index, so any of the three views can be found from the index alone.
     */
    private final int badgeIdBase = 1000;
    private final int tabIdBase = 10000;
    private final int scrollViewId = 100000;
    /**
     * Most recently created WaterDrop badge. Each new drop replaces it, so with several new-notice
     * tabs it points at the last one built.
     */
    private WaterDrop dropBadge;
    private int selectedIndex = 0;
    /**
     * Handed to each WaterDrop created after setOnDragCompeteListener; null until that is called.
     */
    private OnDragCompeteListener dragCompeteListener;
    /**
     * Starts as Meeting and switches to NewNotice as soon as any tab gets a WaterDrop badge.
     * Nothing here switches it back; setCurrentTabNums rebuilds the current tab's badge as a
     * WaterDrop before using it.
     */
    private FEEnum.ListRequestType listRequestType = ListRequestType.ListRequestTypeMeeting;
    /**
     * Badge side length in dp, turned into pixels by getBadgeSize each time a badge is created.
     */
    private int numsSize = 20;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds the tab views at once; a null or empty adapter leaves the bar without tabs.
     */
    public void setAdapter(RequestListAdapter adapter) {
        this.adapter = adapter;
        initTabs();
    }

    private void initTabs() {
        // Nothing is built for a missing or empty adapter, so later lookups by id find no views.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int tabCount = adapter.getCount();
        // Under five tabs, cells split the full width by weight. Five or more tabs get a fixed
        // width of a fifth of the screen inside a horizontal scroll view, so five are visible at a
        // time.
        if (tabCount < 5) {
            tabContainer = new LinearLayout(getContext());
            tabContainer.setId(tabContainerId);
            tabContainer.setMinimumHeight(DensityUtil.dip2px(45));
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setBackgroundResource(R.drawable.topbar_bg);
            tabContainer.setGravity(Gravity.CENTER);

            LayoutParams tabContainerLayouParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < tabCount; i++) {
                RelativeLayout item = new RelativeLayout(getContext());
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                android.widget.RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                item.setLayoutParams(itemParams);
                // Passing null for convertView and parent asks the adapter for a fresh view. When
                // it returns null, a title TextView is made instead; tab 0 gets the checked colour
                // because tab 0 starts selected. selectTab later casts this view to TextView, so
                // adapter-supplied views need to be TextViews.
                View customView = adapter.getView(i, null, null);
                if (customView == null) {
                    TextView titleText = createTitleView();
                    customView = titleText;
                    titleText.setText(adapter.getTitle(i));
                    if (i == 0) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.text_checked_color));
                    } else {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.viewpager_titlebar_text_color));
                    }
                }
                // This id anchors the badge's RIGHT_OF rule and is how selectTab finds the title
                // to recolour.
                customView.setId(i + tabIdBase);
                RelativeLayout.LayoutParams customViewLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                customViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                item.addView(customView, customViewLayoutParams);

                // New-notice tabs get a draggable WaterDrop badge and switch listRequestType;
                // other tabs get a plain TextView badge. Either badge sits at the cell's top right
                // of the title, has id index + badgeIdBase, and is hidden while the count is zero
                // or negative.
                if (adapter.getRequestType(i) == ListRequestType.ListRequestTypeNewNotice) {
                    RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(
                            getBadgeSize(), getBadgeSize());
                    badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    badgeLayoutParams
                            .addRule(RelativeLayout.RIGHT_OF, i + tabIdBase);
                    // 小圆点
                    listRequestType = ListRequestType.ListRequestTypeNewNotice;
                    dropBadge = createDropBadge(i);
                    dropBadge.setText("" + adapter.getBadgeCount(i));
                    if (adapter.getBadgeCount(i) <= 0) {
                        dropBadge.setVisibility(View.GONE);
                    } else {
                        dropBadge.setVisibility(View.VISIBLE);
                    }
                    item.addView(dropBadge, badgeLayoutParams);
                } else {
                    RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(
                            getBadgeSize(), getBadgeSize());
                    badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    badgeLayoutParams
                            .addRule(RelativeLayout.RIGHT_OF, i + tabIdBase);

                    TextView badge = createBadgeView(i);
                    badge.setText("" + adapter.getBadgeCount(i));
                    if (adapter.getBadgeCount(i) <= 0) {
                        badge.setVisibility(View.GONE);
                    } else {
                        badge.setVisibility(View.VISIBLE);
                    }
                    item.addView(badge, badgeLayoutParams);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                // MATCH_PARENT widths with equal weights split the row evenly; e.g. three tabs
                // each take a third.
                layoutParams.weight = 1;
                // The cell's id is its index, which selectTab and refreshDropBadge use to find it.
                item.setId(i);

                tabContainer.addView(item, layoutParams);
                item.setOnClickListener(new TabClickListener(i, adapter.getTitle(i)));
                // Tab 0 starts with the selected background, matching currentTab's initial 0.
                if (i == 0) {
                    item.setBackgroundColor(selectedBgColor);
                } else {
                    item.setBackgroundColor(unselectedBgColor);
                }
            }
            tabContainerLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(tabContainer, tabContainerLayouParams);

            // divide line

            RelativeLayout.LayoutParams dividerLineLayouParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
            TextView dividerLine = new TextView(getContext());
            dividerLine.setBackgroundColor(dividerColor);
            dividerLineLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // No layout pass has run yet, so measureView supplies the row's natural height. The
            // divider sits that far from the top, just under the tabs.
            dividerLineLayouParams.topMargin = measureView(tabContainer)[1];
            addView(dividerLine, dividerLineLayouParams);

            // The indicator is one equal-share cell wide and 3dp tall.
            RelativeLayout.LayoutParams indicatorLayouParams = new RelativeLayout.LayoutParams(
                    getTabWidthFor(adapter == null ? 0 : adapter.getCount()), DensityUtil.dip2px(3));

            indicator = createIndicator(adapter == null ? 0
                    : adapter.getCount(), R.drawable.list_title_on_fe);

            indicator.setScaleType(ScaleType.CENTER_CROP);

            indicator.setImageResource(R.drawable.list_title_on_fe);

            indicatorLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            // Row height minus indicator height puts the indicator's bottom on the row's bottom
            // edge; e.g. a 90px row and a 9px indicator give a margin of 81.
            indicatorLayouParams.topMargin = measureView(tabContainer)[1]
                    - measureView(indicator)[1];

            addView(indicator, indicatorLayouParams);
        } else {
            // five or more tabs scroll horizontally
            HorizontalScrollView hScrollView = new HorizontalScrollView(getContext());
            // The tab row and the indicator share one RelativeLayout inside the scroll view, so
            // the indicator scrolls with the tabs.
            hScrollView.setHorizontalScrollBarEnabled(false);
            hScrollView.setId(scrollViewId);
            RelativeLayout oneTabLayout = new RelativeLayout(getContext());
            tabContainer = new LinearLayout(getContext());
            tabContainer.setId(tabContainerId);
            tabContainer.setMinimumHeight(DensityUtil.dip2px(45));
            tabContainer.setOrientation(LinearLayout.HORIZONTAL);
            tabContainer.setBackgroundResource(R.drawable.topbar_bg);
            tabContainer.setGravity(Gravity.CENTER);

            LayoutParams tabContainerLayouParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            for (int i = 0; i < tabCount; i++) {
                RelativeLayout item = new RelativeLayout(getContext());
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                android.widget.RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                item.setLayoutParams(itemParams);

                View customView = adapter.getView(i, null, null);
                if (customView == null) {
                    TextView titleText = createTitleView();
                    customView = titleText;
                    titleText.setText(adapter.getTitle(i));
                    if (i == 0) {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.text_checked_color));
                    } else {
                        titleText.setTextColor(getContext().getResources().getColor(R.color.viewpager_titlebar_text_color));
                    }
                }
                customView.setId(i + tabIdBase);
                RelativeLayout.LayoutParams customViewLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                customViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                item.addView(customView, customViewLayoutParams);

                if (adapter.getRequestType(i) == ListRequestType.ListRequestTypeNewNotice) {
                    RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(
                            getBadgeSize(), getBadgeSize());
                    badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    badgeLayoutParams
                            .addRule(RelativeLayout.RIGHT_OF, i + tabIdBase);
                    // 小圆点
                    listRequestType = ListRequestType.ListRequestTypeNewNotice;
                    dropBadge = createDropBadge(i);
                    dropBadge.setText("" + adapter.getBadgeCount(i));
                    if (adapter.getBadgeCount(i) <= 0) {
                        dropBadge.setVisibility(View.GONE);
                    } else {
                        dropBadge.setVisibility(View.VISIBLE);
                    }
                    item.addView(dropBadge, badgeLayoutParams);
                } else {
                    RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(
                            getBadgeSize(), getBadgeSize());
                    badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    badgeLayoutParams
                            .addRule(RelativeLayout.RIGHT_OF, i + tabIdBase);

                    TextView badge = createBadgeView(i);
                    badge.setText("" + adapter.getBadgeCount(i));
                    if (adapter.getBadgeCount(i) <= 0) {
                        badge.setVisibility(View.GONE);
                    } else {
                        badge.setVisibility(View.VISIBLE);
                    }
                    item.addView(badge, badgeLayoutParams);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        getTabWidth(), LayoutParams.MATCH_PARENT);
                item.setId(i);
                tabContainer.addView(item, layoutParams);
                item.setOnClickListener(new TabClickListener(i, adapter
                        .getTitle(i)));
                if (i == 0) {
                    item.setBackgroundColor(selectedBgColor);
                } else {
                    item.setBackgroundColor(unselectedBgColor);
                }
            }
            tabContainerLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            oneTabLayout.addView(tabContainer, tabContainerLayouParams);

            // divide line

            RelativeLayout.LayoutParams dividerLineLayouParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DensityUtil.dip2px(1));
            TextView dividerLine = new TextView(getContext());
            dividerLine.setBackgroundColor(dividerColor);
            dividerLineLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // The margin is worked out as in the plain layout. The divider, however, is added to
            // this bar after the scroll view rather than inside it, so it stays in place while the
            // tabs scroll.
            dividerLineLayouParams.topMargin = measureView(tabContainer)[1];

            RelativeLayout.LayoutParams indicatorLayouParams = new RelativeLayout.LayoutParams(
                    getTabWidth(), DensityUtil.dip2px(3));
            indicator = createIndicator(adapter == null ? 0
                    : adapter.getCount(), R.drawable.list_title_on_fe);
            indicator.setScaleType(ScaleType.CENTER_CROP);
            indicator.setImageResource(R.drawable.list_title_on_fe);
            indicatorLayouParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            indicatorLayouParams.topMargin = measureView(tabContainer)[1]
                    - measureView(indicator)[1];
            oneTabLayout.addView(indicator, indicatorLayouParams);
            hScrollView.addView(oneTabLayout, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(hScrollView);
            addView(dividerLine, dividerLineLayouParams);
        }
    }

    /**
     * The badge id lets setCurrentTabNums and refreshDropBadge find this badge from the tab index.
     */
    private TextView createBadgeView(int i) {
        TextView badge = new TextView(getContext());
        badge.setTextSize(10);
        badge.setGravity(Gravity.CENTER);
        badge.setId(i + badgeIdBase);
        badge.setTextColor(Color.WHITE);
        badge.setLines(1);
        badge.setBackgroundResource(R.drawable.fework_icon_msgbg);
        return badge;
    }

    /**
     * Title view used when the adapter returns no view of its own; its text colour is set by the
     * caller.
     */
    private TextView createTitleView() {
        TextView titleText = new TextView(getContext());
        titleText.setTextSize(15);
        titleText.setShadowLayer(1, 1, 1, Color.WHITE);
        titleText.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        titleText.setSingleLine();
        return titleText;
    }

    /**
     * The drop takes the listener held at the moment it is created. A later
     * setOnDragCompeteListener reaches it only if it is then the current tab's badge.
     */
    private WaterDrop createDropBadge(int i) {
        WaterDrop dropBadge;
        dropBadge = new WaterDrop(getContext());
        dropBadge.setTextSize(10);
        dropBadge.setId(i + badgeIdBase);
        dropBadge.setOnDragCompeteListener(dragCompeteListener);
        return dropBadge;
    }

    // 刷新当前tab的显示内容为drop
    public void refreshDropBadge() {
        // 替换当前显示的badge为dropbadge
        int curTabIndex = currentTab;
        // Looks up the current tab's cell by its id, which equals the index. It removes the badge
        // shown on this tab, then rebuilds one from the adapter's count for this tab.
        RelativeLayout currentTabLayout = (RelativeLayout) findViewById(curTabIndex);
        currentTabLayout.removeView(currentTabLayout.findViewById(curTabIndex + badgeIdBase));
        RelativeLayout.LayoutParams dropLayoutParams = new RelativeLayout.LayoutParams(
                getBadgeSize(), getBadgeSize());
        dropLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dropLayoutParams.addRule(RelativeLayout.RIGHT_OF, curTabIndex
                + tabIdBase);
        // From here on, setCurrentTabNums takes the WaterDrop path for whichever tab is current.
        listRequestType = ListRequestType.ListRequestTypeNewNotice;
        // The field now points at this new drop, which is what getWaterDrop returns.
        dropBadge = createDropBadge(curTabIndex);
        dropBadge.setText("" + adapter.getBadgeCount(curTabIndex));
        if (adapter.getBadgeCount(curTabIndex) <= 0) {
            dropBadge.setVisibility(View.GONE);
        } else {
            dropBadge.setVisibility(View.VISIBLE);
        }
        currentTabLayout.addView(dropBadge, dropLayoutParams);
    }

    /**
     * Returns null if no WaterDrop has been built yet, and it may belong to a tab other than the
     * current one.
     */
    public WaterDrop getWaterDrop() {
        return dropBadge;
    }

    public void setOnDragCompeteListener(OnDragCompeteListener listener) {
        // Stored for createDropBadge, so drops built later get it too; drops already on other tabs
        // keep their earlier listener.
        this.dragCompeteListener = listener;
        // Also pushes the listener onto the current tab's existing badge when it is a
        // WaterDrop.
        if (listRequestType == ListRequestType.ListRequestTypeNewNotice) {
            View currentBadge = findViewById(currentTab + badgeIdBase);
            if (currentBadge instanceof WaterDrop) {
                ((WaterDrop) currentBadge).setOnDragCompeteListener(listener);
            }
        }
    }

    /**
     * Has no effect while there are no tabs.
     */
    public void selectTab(int index) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Cells in one layout share a width, so width × index is the selected cell's left edge;
        // e.g. 270px cells and index 3 give 810. Before the first layout pass getWidth is 0, so
        // the target is 0.
        View currentItem = findViewById(index);
        currentTab = index;
        slideIndicator(indicator, indicatorOffset, currentItem.getWidth()
                * index, 0, 0);
        indicatorOffset = currentItem.getWidth() * index;
        // Recolours every tab: the selected one gets the checked text colour and the selected
        // background, all others the default text colour and the unselected background.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == index) {
                ((TextView) findViewById(i + tabIdBase)).setTextColor(getContext().getResources().getColor(R.color.text_checked_color));
                ((RelativeLayout) findViewById(i)).setBackgroundColor(selectedBgColor);
            } else {
                ((TextView) findViewById(i + tabIdBase)).setTextColor(getContext().getResources().getColor(R.color.viewpager_titlebar_text_color));
                ((RelativeLayout) findViewById(i)).setBackgroundColor(unselectedBgColor);
            }
        }
        selectedIndex = index;
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    /**
     * Updates only the current tab's badge. In drop mode, refreshDropBadge first swaps that badge
     * for a fresh WaterDrop filled from the adapter's count, and then nums overrides its text and
     * visibility; e.g. nums 0 hides it.
     */
    public void setCurrentTabNums(int nums) {
        if (listRequestType == ListRequestType.ListRequestTypeNewNotice) {
            refreshDropBadge();
            WaterDrop badge = (WaterDrop) findViewById(currentTab + badgeIdBase);
            if (nums <= 0) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
            }
            badge.setText("" + nums);
        } else {
            // No WaterDrop has been created in this mode, so each badge is a TextView.
            TextView badge = (TextView) findViewById(currentTab + badgeIdBase);
            if (nums <= 0) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
            }
            badge.setText("" + nums);
        }
    }

    /**
     * Reads the screen width from the window's display metrics, so the context must be an
     * Activity.
     */
    public ImageView createIndicator(int tabCount, int id) {
        ImageView indicatorImage = new ImageView(getContext());
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
        int bitmapWidth = bitmap.getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        int screenW = dm.widthPixels;

        int offset = 0;
        // The offset centres the bitmap within one screen-width share; e.g. a 1080px screen, 4
        // tabs and a 100px bitmap give (270 − 100) / 2 = 85. With no tabs it stays 0, so nothing
        // is divided by zero.
        if (tabCount != 0) {
            offset = (screenW / tabCount - bitmapWidth) / 2;
        }

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        indicatorImage.setImageMatrix(matrix);
        return indicatorImage;
    }

    /**
     * fillAfter keeps the view drawn at toX once the 150 ms animation ends, while its layout
     * position stays where it was. Callers therefore pass the last end point as fromX, so each
     * slide starts where the previous one stopped.
     */
    public void slideIndicator(View view, int fromX, int toX, int fromY, int toY) {
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(150);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Measures with UNSPECIFIED specs, so a view not yet laid out still reports its natural size.
     * Returns {width, height} and overwrites the view's own measured size.
     */
    public int[] measureView(View v) {
        int[] size = new int[2];
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        int width = v.getMeasuredWidth();
        int height = v.getMeasuredHeight();
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Once set, tab clicks go to this listener instead of selecting the tab, so it must call
     * selectTab itself to move the highlight and indicator.
     */
    public void setOnTabItemClick(OnTabItemClickListener tabItemClickListener) {
        onTabItemClickListener = tabItemClickListener;
    }

    /**
     * Each listener is bound to one cell and carries the index and title captured when the tabs
     * were built.
     */
    class TabClickListener implements OnClickListener {

        private String tabTitle;
        private int tabIndex;

        public TabClickListener(int index, String title) {
            this.tabIndex = index;
            this.tabTitle = title;
        }

        @Override
        public void onClick(View v) {
            if (onTabItemClickListener != null) {
                onTabItemClickListener
                        .onTabItemClick(v, tabIndex, tabTitle);
            } else {
                selectTab(tabIndex);
            }
        }
    }

    public interface OnTabItemClickListener {
        public void onTabItemClick(View v, int tabIndex, String tabTitle);
    }

    /**
     * Cell backgrounds for selected and unselected tabs; the divider colour follows.
     */
    private final int selectedBgColor = Color.WHITE;
    private final int unselectedBgColor = 0xffe9e9e9;
    private final int dividerColor = 0xffc5c4c1;

    /**
     * Cell width in the scrolling layout: the screen width, run through DensityUtil's conversions,
     * divided by five, so five cells span one screen.
     */
    private int getTabWidth() {
        int screenWidth = DensityUtil.dip2px(DensityUtil.getScreenWidth());
        return DensityUtil.px2dip(screenWidth / 5);
    }

    /**
     * A count of zero returns width 0 rather than dividing by zero.
     */
    private int getTabWidthFor(int count) {
        if (count == 0) {
            return 0;
        }
        int screenWidth = DensityUtil.dip2px(DensityUtil.getScreenWidth());
        return DensityUtil.px2dip(screenWidth / count);
    }

    /**
     * Only badges built after this call use the new size; existing badges keep theirs.
     */
    public void setNumsSize(int dpSize) {
        this.numsSize = dpSize;
    }

    private int getBadgeSize() {
        return DensityUtil.dip2px(numsSize);
    }

}
