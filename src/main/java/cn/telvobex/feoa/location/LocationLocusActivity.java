/*
 * Shows one person's location track on an AMap map, with pickers for the date and the person. The
 * first request (null user, null date) is kept in locusResponse, which supplies the date and
 * person lists. Each later pick sends a detail request for the chosen user id and date into
 * detailResponse. Either response is parsed into the parallel lists latLngs, address, times and
 * whatDays, then drawMarkers adds one marker per point and the polyline. The camera falls back to
 * mDefaultLatLng, which the first GPS fix replaces. amap comes from initViews, and configMap,
 * moveToDefault and every response handler use it, so initViews must run before initData and
 * bindListeners.
 */
package cn.telvobex.feoa.location;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.telvobex.android.library.component.FEActivity;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.protocol.entity.LocationLocusResponse;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ToastUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.view.FEToolbar;
import cn.telvobex.feoa.location.adapter.DateAdapter;
import cn.telvobex.feoa.location.adapter.PersonAdapter;
import cn.telvobex.feoa.location.bean.GPSHelper;
import cn.telvobex.feoa.location.bean.LocusDataProvider;
import cn.telvobex.feoa.location.model.LocationLists;
import cn.telvobex.feoa.location.model.LocusDates;
import cn.telvobex.feoa.location.model.LocusPersonLists;
import cn.telvobex.feoa.location.auto.LocusPersonComparator;
import cn.telvobex.feoa.location.auto.PinyinHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.AMap.OnMarkerDragListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map lifecycle calls are forwarded from onResume, onPause, onSaveInstanceState and onDestroy,
 * plus the onCreate call in initViews; all pickers and drawing work on the shared fields below.
 */
public class LocationLocusActivity extends FEActivity {
    /**
     * Last marker added by addMarker or last marker tapped; onMapClickListener hides this one's
     * info window.
     */
    private Marker marker;
    /**
     * Shared cursor: drawMarkers loops with it, and addMarker reads it to pick the title and
     * snippet at the same index and to tell the start point apart.
     */
    private int markerIndex = 0; // 打点次数
    private MapView mapView;
    private AMap amap;
    /**
     * latLngs, address, times and whatDays are parallel: index i in each describes the same track
     * point. Both parse methods rebuild all four together.
     */
    private List<LatLng> latLngs;
    private List<String> address; // marker地址
    private List<String> times; // marker时间
    private List<String> whatDays; // 星期
    /**
     * userName and phone are per response, not per point, so every info window shows the same name
     * and phone.
     */
    private String userName; // 用户名
    private String phone; // 用户电话
    /**
     * Index into the date list of locusResponse. It is kept when the person changes, so the
     * chosen date stays in effect.
     */
    private int dateIndex = 0; // 日期
    /**
     * Position chosen in the person list; requestDetail and pChooseListener read
     * locusResponse.getPersonList() at this index.
     */
    private int personIndex = 0; // 人员
    /**
     * The state fields use 1 for closed and 2 for open. dateSelectState and personSelectState
     * track the two picker buttons; infoWindowState is toggled by the marker click handler.
     */
    private int dateSelectState = 1;
    private int personSelectState = 1;
    private int infoWindowState = 1;
    private Button selectButton;
    private Button selectPerson;
    private LinearLayout buttonLayout;
    private LinearLayout photoImageLayout;
    /**
     * Stays false until a person is picked. Until then requestDetail uses locusResponse's own user
     * id; after the first pick it never returns to false.
     */
    private boolean personPicked = false;

    private ListView selectListView;
    private DateAdapter adapter;
    private PersonAdapter pAdapter;
    private LocusDataProvider locusProvider;
    private List<LocusDates> dateList;
    private List<LocusPersonLists> pList;
    /**
     * Kept only so initViews can hand it to mapView.onCreate.
     */
    private Bundle savedInstanceState;
    private String userid;
    private LocusPersonComparator pinyinComparator;
    private PinyinHelper characterParser;
    private LinearLayout selectListLayout;
    private FEToolbar toolbar;
    /**
     * locusResponse is the first response with request type "0" and feeds both pickers.
     * detailResponse holds the latest response from a date or person pick.
     */
    private LocationLocusResponse locusResponse;
    private LocationLocusResponse detailResponse;
    private FEApplication app;
    /**
     * Compared with the person list in setupPersons to decide whether the person button is worth
     * showing.
     */
    private String currentUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_locus);
        // Starts locating early; the first fix replaces mDefaultLatLng and recentres the map
        // through moveToDefault.
        startLocation();
        app = (FEApplication) getApplication();
        currentUserName = app.getUserInfo().getUserName();
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void initViews() {
        super.initViews();
        mapView = (MapView) this.findViewById(R.id.map);
        // MapView needs the activity lifecycle forwarded to it (onCreate, onResume, onPause, onDestroy,
        // onSaveInstanceState). getMap is only called after onCreate.
        mapView.onCreate(savedInstanceState);
        // Every later use of amap assumes this returned a map; nothing rechecks it except the
        // clear calls in the pick callbacks.
        setUpMapIfNeeded();

        toolbar = this.findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.location_locus);
        selectButton = (Button) this.findViewById(R.id.dateselect);
        selectPerson = (Button) this.findViewById(R.id.personselect);
        selectListLayout = (LinearLayout) this
                .findViewById(R.id.location_select_list_layout);
        selectListView = (ListView) this
                .findViewById(R.id.location_select_listview);
        buttonLayout = (LinearLayout) this.findViewById(R.id.buttonlayout);
    }

    @Override
    public void initData() {
        super.initData();
        requestLocus();
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        // configMap also runs again after each successful response, which re-registers the
        // listeners and resets the zoom.
        configMap();
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        selectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap opens the list with dates, the second closes it. Opening resets
                // personSelectState to 1, so the person button opens on its next tap.
                // setupDateList runs in both branches and reinstalls the date adapter.
                if (dateSelectState == 1) {
                    dateSelectState = 2;
                    personSelectState = 1;
                    selectButton.setSelected(true);
                    selectPerson.setSelected(false);
                    selectListLayout.setVisibility(View.VISIBLE);
                } else if (dateSelectState == 2) {
                    dateSelectState = 1;
                    selectButton.setSelected(false);
                    selectPerson.setSelected(false);
                    selectListLayout.setVisibility(View.GONE);
                }
                setupDateList();
            }
        });
        selectPerson.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the date toggle: opening the person list resets dateSelectState so the
                // two pickers share one list view without conflict.
                if (personSelectState == 1) {
                    personSelectState = 2;
                    dateSelectState = 1;
                    selectButton.setSelected(false);
                    selectPerson.setSelected(true);
                    selectListLayout.setVisibility(View.VISIBLE);
                } else if (personSelectState == 2) {
                    personSelectState = 1;
                    selectButton.setSelected(false);
                    selectPerson.setSelected(false);
                    selectListLayout.setVisibility(View.GONE);
                }
                setupPersonList();
            }
        });
    }

    /**
     * Only the first call fetches the map; later calls keep the existing instance.
     */
    private void setUpMapIfNeeded() {
        if (amap == null) {
            amap = mapView.getMap();

        }
    }

    /**
     * 在选择列表中显示日期列表
     */
    private void setupDateList() {
        // locusResponse is null until the first successful response, so the list stays empty
        // before that.
        if (selectListView != null && locusResponse != null) {
            selectListView.setOnItemClickListener(mChooseListener);
            selectListView.setAdapter(adapter);
            // Scrolls so the currently chosen date row is visible when the list reopens.
            selectListView.setSelection(adapter.getSelectedPosition());
        }
    }

    /**
     * Installs the person adapter and its callback into the same list view the date picker uses.
     * Both are only available once locusResponse exists.
     */
    private void setupPersonList() {
        if (selectListView != null && locusResponse != null) {
            selectListView.setAdapter(pAdapter);
            selectListView.setOnItemClickListener(pChooseListener);
            selectListView.setSelection(pAdapter.getSelectedPosition());
        }
    }

    /**********************************************************************************
     * 请求
     **********************************************************************************/
    // 请求
    private void requestLocus() {
        // A fresh provider is made for each request. The listener is attached right after the
        // call, and detail requests later swap in detailResponseListener on their own provider.
        locusProvider = new LocusDataProvider();
        locusProvider.requestLocus(null, null);
        locusProvider.setResponseListener(mResponseListener);
        // Centres on the fallback point, or on the latest GPS fix, before any track is drawn.
        moveToDefault();
    }

    @SuppressWarnings("unchecked")
    private void bindResponse() {
        // parseLocations refills the point lists first. setupPersons and setupDates then build the
        // adapters that the pickers install when opened.
        parseLocations();
        userName = locusResponse.getUserName();
        phone = locusResponse.getPhone();
        setupPersons();
        setupDates();
    }

    private void setupPersons() {
        pList = locusResponse.getPersonList();
        if (pList != null) {
            // The person button is hidden when the list is empty or the single entry is the
            // current user. Any other list shows it.
            if (pList.isEmpty() || pList.size() <= 1
                    && pList.get(0).getUserName()
                    .equals(currentUserName)) {
                selectPerson.setVisibility(View.GONE);
            } else if (pList.size() > 1
                    || !pList.get(0).getUserName()
                    .equals(currentUserName)) {
                selectPerson.setVisibility(View.VISIBLE);
            }
            // Each person gets a sort letter: the pinyin of the first character of the name, first
            // letter upper-cased. For example, if getPinyin returns "zhang", the letter is "Z". An
            // empty user name would throw at substring(0, 1).
            characterParser = PinyinHelper.getInstance();
            pinyinComparator = new LocusPersonComparator();

            for (LocusPersonLists plist : pList) {
                String pinyin = characterParser.getPinyin(plist.getUserName().substring(0, 1));
                plist.setIsChar(pinyin.substring(0, 1).toUpperCase());
            }
            // The list is sorted in place before the adapter is built, so adapter positions and
            // personIndex refer to the sorted order.
            Collections.sort(pList, pinyinComparator);
            pAdapter = new PersonAdapter(this, pList);
        }

    }

    private void setupDates() {
        if (locusResponse != null) {
            if (locusResponse.getDateList() != null) {
                dateList = locusResponse.getDateList();
                // Hidden below 7 dates and shown at exactly 7; other sizes leave visibility
                // unchanged. mResponseListener sets visibility again right after bindResponse,
                // based only on the list being non-empty.
                if (dateList.size() < 7) {
                    selectButton.setVisibility(View.GONE);
                } else if (dateList.size() == 7) {
                    selectButton.setVisibility(View.VISIBLE);
                }
                adapter = new DateAdapter(this, dateList);
            }
        }
    }

    // 选择的回调
    private OnItemClickListener mChooseListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Picking a date closes the list and resets both toggles to closed, so either button
            // opens on its next tap.
            dateSelectState = 1;
            personSelectState = 1;
            selectButton.setSelected(false);
            selectPerson.setSelected(false);
            selectListLayout.setVisibility(View.GONE);
            // Kept for requestDetail and for relabelling the button when the person changes.
            dateIndex = position;
            String name = locusResponse.getDateList().get(position).getName();

            // A null or empty date name falls back to the fixed label, so the button never shows
            // blank text.
            if (name == null || name.equals("")) {
                selectButton.setText("日期");
            } else {
                selectButton.setText(locusResponse.getDateList().get(position)
                        .getName());
            }
            adapter.setSelectedPosition(dateIndex);
            if (!personPicked) {
                locusResponse.getUserName();
            } else {
                locusResponse.getPersonList().get(personIndex).getUserName();
            }
            if (amap != null) {
                // Removes the old markers and polylines before requestDetail draws the new track.
                amap.clear();
            }
            // Sends the detail request for the current user and the chosen date; drawing happens
            // in detailResponseListener.
            requestDetail();
        }
    };
    // 员工选的的回调
    private OnItemClickListener pChooseListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // From here on, requestDetail uses the picked person's id instead of the account's
            // own.
            personPicked = true;
            dateSelectState = 1;
            personSelectState = 1;
            selectButton.setSelected(false);
            selectPerson.setSelected(false);
            selectListLayout.setVisibility(View.GONE);
            selectListLayout.setVisibility(View.GONE);
            personIndex = position;
            pAdapter.setSelectedPosition(position);
            if (amap != null) {
                amap.clear();
            }
            if (locusResponse != null) {
                selectPerson.setText(locusResponse.getPersonList().get(personIndex)
                        .getUserName());
                // dateIndex is kept, so switching person reloads the same date.
                if (locusResponse.getDateList() != null
                        && dateIndex < locusResponse.getDateList().size()) {
                    selectButton.setText(locusResponse.getDateList().get(dateIndex)
                            .getName());
                }
            }
            // Reuses the current dateIndex, so switching person loads that person's track for the
            // same date.
            requestDetail();
        }
    };

    // 解析locu
    private void parseLocations() {
        // Fresh lists on each call, so the previous track's points are dropped. A null location
        // list leaves them empty without a toast, and drawMarkers then draws nothing. An empty
        // list recentres the map and shows the no-location toast.
        latLngs = new ArrayList<LatLng>();
        address = new ArrayList<String>();
        times = new ArrayList<String>();
        whatDays = new ArrayList<String>();
        List<LocationLists> locations = locusResponse.getLocationList();
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                LocationLists data = locations.get(i);
                // The latitude and longitude of each point are added at the same index as its day,
                // time and address.
                double latitude = new Double(data.getLatitude());
                double longitude = new Double(data.getLongitude());
                whatDays.add(data.getWhatDay());
                times.add(data.getTime());
                address.add(data.getAddress());
                latLngs.add(new LatLng(latitude, longitude));
            }
            if (latLngs.isEmpty()) {
                moveToDefault();
                ToastUtils.show(getResources().getString(R.string.location_null));
            }
        }
    }

    // 发送请求
    private void requestDetail() {
        if (locusResponse != null) {
            // The user comes from the picked person once personPicked is set, otherwise from the
            // response's own user id.
            if (personPicked) {
                userid = locusResponse.getPersonList().get(personIndex).getUserId();
            } else {
                userid = locusResponse.getUserId();
            }
            String date = null;
            // A dateIndex outside the date list sends a null date rather than throwing.
            if (locusResponse.getDateList() != null
                    && dateIndex < locusResponse.getDateList().size()) {
                date = locusResponse.getDateList().get(dateIndex).getDate();
            }
            // A new provider with detailResponseListener, so the reply updates detailResponse and
            // leaves locusResponse and the pickers untouched.
            locusProvider = new LocusDataProvider();
            locusProvider.requestLocus(userid, date);
            locusProvider.setResponseListener(detailResponseListener);
        }
    }

    /**
     * Same parsing as parseLocations, but it reads detailResponse and also takes userName and
     * phone from it, so info windows name the selected person. Those two are only updated when the
     * location list is non-null.
     */
    private void parseDetailLocations() {
        latLngs = new ArrayList<LatLng>();
        address = new ArrayList<String>();
        times = new ArrayList<String>();
        whatDays = new ArrayList<String>();
        List<LocationLists> locations = detailResponse.getLocationList();
        if (locations != null) {
            for (int i = 0; i < locations.size(); i++) {
                LocationLists data = locations.get(i);
                double latitude = new Double(data.getLatitude());
                double longitude = new Double(data.getLongitude());
                whatDays.add(data.getWhatDay());
                times.add(data.getTime());
                address.add(data.getAddress());
                latLngs.add(new LatLng(latitude, longitude));
            }
            userName = detailResponse.getUserName();
            phone = detailResponse.getPhone();
            if (latLngs.isEmpty()) {
                moveToDefault();
                ToastUtils.show(getResources().getString(R.string.location_null));
            }
        }
    }

    /**
     * latLngs is null only before any parse has run. Otherwise each point gets a marker, and each
     * addMarker call also draws the full route. For example, 3 points add 3 markers and 3
     * identical polylines.
     */
    private void drawMarkers() {
        if (latLngs == null) {
            moveToDefault();
            ToastUtils.show(getResources().getString(R.string.location_null));
        } else {
            for (markerIndex = 0; markerIndex < latLngs.size(); markerIndex++) {
                addMarker(latLngs.get(markerIndex), latLngs);
            }
            // The loop leaves markerIndex equal to the size, so it is stepped back to the last
            // index. For example, 3 points leave 2, and an empty list leaves -1.
            if (markerIndex == latLngs.size()) {
                markerIndex = markerIndex - 1;
            }
        }
    }

    /**
     * Reads address and times at markerIndex, so both lists must hold at least as many entries as
     * latLngs; the parse methods fill all of them together.
     */
    private void addMarker(LatLng latLng, List<LatLng> routePoints) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.setFlat(true);
        if (address != null && address.size() != -1) {
            markerOptions.title(address.get(markerIndex));
        }
        if (times != null && times.size() != -1) {
            markerOptions.snippet(times.get(markerIndex));
        }
        // The first point also moves the camera and gets hue 120 (green). Every later point gets
        // hue 210 (azure).
        if (markerIndex == 0) { // 起点
            amap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(120F));
        } else {
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(210F));
        }
        marker = amap.addMarker(markerOptions);
        // The info window is opened as each marker is added, rendered through the infoWindow
        // adapter.
        marker.showInfoWindow();
        drawRoute(routePoints); // 画线
    }

    private void drawRoute(List<LatLng> latlngs) {
        PolylineOptions polylineOptions = new PolylineOptions();
        // The polyline joins all points in list order, 8 px wide, in the routeback colour.
        polylineOptions.addAll(latlngs);
        polylineOptions.width(8);
        polylineOptions.color(getResources().getColor(R.color.routeback));
        amap.addPolyline(polylineOptions);
    }

    // 配置map
    private void configMap() {
        // Runs from bindListeners and again after every successful response. The listeners are
        // re-registered each time, infowindowclick is registered last, and the zoom resets to
        // level 14.
        amap.getUiSettings().setScaleControlsEnabled(true);
        amap.setMyLocationEnabled(true);
        amap.getUiSettings().setRotateGesturesEnabled(false);
        amap.getUiSettings().setTiltGesturesEnabled(false);
        amap.setOnMarkerClickListener(markerListener);
        amap.setOnInfoWindowClickListener(infoWindowClickListener);
        amap.setInfoWindowAdapter(infoWindow);
        amap.setOnInfoWindowClickListener(infowindowclick);
        amap.setOnMarkerDragListener(onMarkerDragListener);
        amap.setOnMapLoadedListener(onMapLoadedListener);
        amap.setOnMapClickListener(onMapClickListener);
        amap.moveCamera(CameraUpdateFactory.zoomTo(14f));
    }

    /**********************************************************************************
     * EventListener
     **********************************************************************************/
    private OnMarkerClickListener markerListener = new OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker arg0) {

            marker = arg0;
            // infoWindowState steps from 1 to 2. If the tapped marker's window is already showing,
            // it is hidden and the state returns to 1.
            if (infoWindowState == 1) {
                infoWindowState = 2;
            }
            if (infoWindowState == 2) {
                if (arg0.isInfoWindowShown()) {
                    arg0.hideInfoWindow();
                    infoWindowState = 1;
                }
            }
            // Tapping a marker also closes an open picker and resets both toggles.
            if (selectListLayout.getVisibility() == View.VISIBLE) {
                selectListLayout.setVisibility(View.GONE);
                dateSelectState = 1;
                personSelectState = 1;
                selectButton.setSelected(false);
                selectPerson.setSelected(false);
                selectListLayout.setVisibility(View.GONE);
            }
            // Returning false leaves the map's default marker-click handling in place.
            return false;
        }
    };

    /*************************
     * infowindowclick
     ************************/
    private OnInfoWindowClickListener infoWindowClickListener = new OnInfoWindowClickListener() {

        @Override
        public void onInfoWindowClick(Marker marker) {

        }
    };

    private OnMarkerDragListener onMarkerDragListener = new OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker arg0) {

        }

        @Override
        public void onMarkerDragEnd(Marker arg0) {

        }

        @Override
        public void onMarkerDrag(Marker arg0) {

        }
    };

    private OnMapLoadedListener onMapLoadedListener = new OnMapLoadedListener() {
        @Override
        public void onMapLoaded() {
        }
    };

    private InfoWindowAdapter infoWindow = new InfoWindowAdapter() {

        @SuppressLint("InflateParams")
        @Override
        public View getInfoWindow(Marker arg0) {
            // A full custom window is built on each call. Because this returns a view,
            // getInfoContents is not used for content.
            View view = LayoutInflater.from(LocationLocusActivity.this).inflate(
                    R.layout.tag_detils, null);
            render(view, arg0);
            return view;
        }

        @Override
        public View getInfoContents(Marker arg0) {
            return null;

        }

        @SuppressLint("InflateParams")
        private void render(View pv, Marker arg0) {
            // Fills the window: marker title as address, snippet as time, plus the response-wide
            // userName and phone. photoImageLayout is reassigned on each render, so it points at
            // the most recently rendered window.
            TextView usernameTv = (TextView) pv.findViewById(R.id.username);
            TextView userphoneTv = (TextView) pv.findViewById(R.id.userphoto);
            TextView useraddressTv = (TextView) pv
                    .findViewById(R.id.useraddress);
            TextView usertimesTv = (TextView) pv.findViewById(R.id.usertimes);
            RelativeLayout userlayout = (RelativeLayout) pv
                    .findViewById(R.id.userPhotoLayout);
            photoImageLayout = (LinearLayout) pv.findViewById(R.id.photoimage);
            // The address text is fixed at 180 dp, converted to pixels for this screen.
            useraddressTv.setWidth(DensityUtil.dip2px(180));
            String title = arg0.getTitle();
            String snippet = arg0.getSnippet();
            arg0.getId();
            if (title != null && !title.equals("")) {
                useraddressTv.setText(title);
            }
            if (userName != null) {
                usernameTv.setText(userName);
            }
            // The phone row and its tap-to-call handler appear only for a non-empty phone;
            // otherwise the whole row is hidden.
            if (phone != null && !phone.equals("")) {
                userlayout.setVisibility(View.VISIBLE);
                userphoneTv.setText(phone);
                photoImageLayout.setOnClickListener(callListener);
            } else {
                userlayout.setVisibility(View.GONE);
            }
            if (snippet != null && !snippet.equals("")) {
                usertimesTv.setText(snippet);
            }
        }
    };

    private OnInfoWindowClickListener infowindowclick = new OnInfoWindowClickListener() {
        @Override
        public void onInfoWindowClick(Marker arg0) {
            if (arg0.isInfoWindowShown()) {
                arg0.hideInfoWindow();
            }
        }
    };

    private OnClickListener callListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (phone != null && !phone.equals("")) {
                // The DIAL action opens the dialer with the number filled in; it does not place
                // the call.
                Intent phoneIntent = new Intent("android.intent.action.DIAL",
                        Uri.parse("tel:" + phone));
                startActivity(phoneIntent);
            }
        }
    };

    /**********************************************************************************
     * Response Listener
     **********************************************************************************/
    private LocusDataProvider.OnLocationResponseListener mResponseListener = new LocusDataProvider.OnLocationResponseListener() {
        @Override
        public void onSuccess(LocationLocusResponse response,
                              FEEnum.LocationType locationType) {
            // Only a response with request type "0" replaces locusResponse. With any other type,
            // the previous response is reused, and if there is none yet, the else branch runs.
            if (response.getRequestType().equals("0")) {
                locusResponse = response;
            }
            // The order matters: bindResponse fills the lists that drawMarkers reads, and
            // configMap then resets the listeners and zoom.
            if (locusResponse != null) {
                bindResponse();
                drawMarkers();
                configMap();
                // When the date list is non-empty, the button shows the first date's name, which
                // overrides the visibility chosen in setupDates.
                if (locusResponse.getDateList() != null
                        && locusResponse.getDateList().size() != 0) {
                    selectButton.setVisibility(View.VISIBLE);
                    selectButton.setText(locusResponse.getDateList().get(0)
                            .getName());
                } else {
                    selectButton.setVisibility(View.GONE);
                }
                if (locusResponse.getPersonList() != null
                        && locusResponse.getPersonList().size() != 0) {
                    // The person button starts out labelled with the response's own user name.
                    selectPerson.setText(locusResponse.getUserName());
                }
            } else {
                // With no usable response at all, both pickers are hidden and the map stays at the
                // default point.
                selectButton.setVisibility(View.GONE);
                selectPerson.setVisibility(View.GONE);
                moveToDefault();
                ToastUtils.show(getResources()
                        .getString(R.string.location_null));
            }
        }

        @Override
        public void onFailed(Throwable error, String message) {
            // buttonLayout is set in initViews; on failure the whole button bar is hidden.
            if (buttonLayout != null) {
                ToastUtils.show(getResources()
                        .getString(R.string.location_null));
                buttonLayout.setVisibility(View.GONE);
                moveToDefault();
            }
        }
    };

    private LocusDataProvider.OnLocationResponseListener detailResponseListener = new LocusDataProvider.OnLocationResponseListener() {
        @Override
        public void onSuccess(LocationLocusResponse response,
                              FEEnum.LocationType locationType) {
            // Same request-type rule as the first listener, but it only replaces detailResponse.
            // locusResponse, and so the picker lists, stay as they were.
            if (response.getRequestType().equals("0")) {
                // Same request-type rule: any other type leaves the previous detailResponse in
                // place.
                detailResponse = response;
            }
            if (detailResponse != null) {
                // Parses, draws and reconfigures the map; locusResponse and the pickers stay as
                // they were.
                parseDetailLocations();
                drawMarkers();
                configMap();
            } else {
                moveToDefault();
                ToastUtils.show(getResources()
                        .getString(R.string.location_null));
            }
        }

        @Override
        public void onFailed(Throwable error, String message) {
            moveToDefault();
            ToastUtils.show(getResources()
                    .getString(R.string.location_null));
        }
    };

    /**
     * Fallback camera target used until a GPS fix arrives; onBestLocation restores these same
     * coordinates when it receives a null location.
     */
    private LatLng mDefaultLatLng = new LatLng(22.371993, 113.574035);
    private GPSHelper mGPSHelper;

    /**
     * Creates the helper only once, registers locationListener, then starts locating; onPause
     * stops it through stopAGPS.
     */
    private void startLocation() {
        if (mGPSHelper == null) {
            mGPSHelper = new GPSHelper(getApplicationContext());
        }
        mGPSHelper.getLocation(locationListener, true);
        mGPSHelper.startLocation();
    }

    GPSHelper.FELocationListener locationListener = new GPSHelper.FELocationListener() {
        @Override
        public void isOpenGPS(boolean isOpenGPS) {

        }

        @Override
        public void onBestLocation(Location location) {

        }

        @Override
        public void onBestLocation(AMapLocation location) {
            // The first non-null fix becomes the default point, recentres the map, and stops
            // further locating.
            if (location != null) {
                mDefaultLatLng = new LatLng(location.getLatitude(),
                        location.getLongitude());
                moveToDefault();
                if (mGPSHelper != null) {
                    mGPSHelper.stopAGPS();
                }
            } else {
                mDefaultLatLng = new LatLng(22.371993, 113.574035);
            }
        }
    };

    private OnMapClickListener onMapClickListener = new OnMapClickListener() {

        @Override
        public void onMapClick(LatLng arg0) {
            // Tapping the map closes an open picker and hides the info window of the remembered
            // marker.
            if (selectListLayout.getVisibility() == View.VISIBLE) {
                selectListLayout.setVisibility(View.GONE);
                dateSelectState = 1;
                personSelectState = 1;
                selectButton.setSelected(false);
                selectPerson.setSelected(false);
                selectListLayout.setVisibility(View.GONE);
            }
            if (marker != null && marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Each resume closes the picker and resets both toggles, so the screen always comes back
        // with the list hidden.
        if (selectListLayout != null) {
            dateSelectState = 1;
            personSelectState = 1;
            selectButton.setSelected(false);
            selectPerson.setSelected(false);
            selectListLayout.setVisibility(View.GONE);
        }
        MobclickAgent.onPageStart("LocationLocus"); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        MobclickAgent.onPageEnd("LocationLocus"); // 统计页面
        MobclickAgent.onPause(this);
        // Stops locating while the screen is not in the foreground.
        if (mGPSHelper != null) {
            mGPSHelper.stopAGPS();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Resets the picker indices once the map view has been destroyed.
        dateIndex = 0;
        personIndex = 0;
    }

    /**
     * Needs amap to be set, so it must not run before initViews has fetched the map.
     */
    private void moveToDefault() {
        amap.moveCamera(CameraUpdateFactory.changeLatLng(mDefaultLatLng));
    }
}
