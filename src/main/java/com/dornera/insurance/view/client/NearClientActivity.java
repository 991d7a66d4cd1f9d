/*
 * Shows the user's nearby, previously visited clients both as a numbered list and as numbered
 * markers on a Baidu map, plus a marker for the device's own position. onCreate builds the list
 * adapter and sends one POST for nearby clients, using the latitude and longitude stored in spu.
 * It then configures and starts the LocationClient. The network callback fills three parallel
 * lists (clients, sign addresses, coordinates) that must stay aligned by index, because the
 * adapter and the marker loop both read them by position. The first location fix adds the
 * own-position marker, and both paths end in refreshMap, so the final map centre is set by
 * whichever call animates last.
 */
package com.dornera.insurance.view.client;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.ActivitySupport;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.Client;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.util.ClientInfoUtil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

public class NearClientActivity extends ActivitySupport implements View.OnClickListener {
    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    public LocationClient mLocationClient = null;
    /**
     * Created when the field is initialised, so it exists before onCreate registers it with
     * mLocationClient; onDestroy unregisters this same instance.
     */
    public BDLocationListener myListener = new MyLocationListener();


    private ListView lvClients;
    private List<Client> list;
    /**
     * Holds the sign address of each client at the same index as that client in list; convert
     * reads it by row position.
     */
    private List<String> addressList;
    CommonAdapter<Client> commonAdapter;
    /**
     * Starts false and is set after the first location fix, so the own-position marker and the
     * recentre happen only once and later fixes are ignored.
     */
    boolean hasOverlay;
    /**
     * Holds the coordinates of each nearby client in response order; each entry becomes one
     * marker.
     */
    List<LatLng> latLngList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.title_bar_common);
        }
        setContentView(R.layout.activity_near_client);
        setCenterText("附近拜访过的客户");
        latLngList = new ArrayList<LatLng>();
        list = new ArrayList<Client>();
        addressList = new ArrayList<>();
        commonAdapter = new CommonAdapter<Client>(getApplicationContext(), R.layout.item_near_client, list) {
            @Override
            protected void convert(ViewHolder viewHolder, Client item, int position) {
                // A sex of "0" picks the man placeholder while the avatar loads, and any other
                // value picks the woman placeholder. The avatar URL is the image host with the
                // client's headimg appended.
                if (item.getSex().equals("0"))
                Glide.with(mContext)
                        .load("https://api.app.example/image" + item.getHeadimg())
                        .placeholder(R.drawable.default_client_man)
                        .into((ImageView) viewHolder.getView(R.id.iv_avatar));
                else
                    Glide.with(mContext)
                            .load("https://api.app.example/image" + item.getHeadimg())
                            .placeholder(R.drawable.default_client_woman)
                            .into((ImageView) viewHolder.getView(R.id.iv_avatar));

                // Rows are numbered from 1, so position 0 shows "1. ". For the first 20 rows this
                // number lines up with the marker drawable resArray[position] used for the same
                // client.
                viewHolder.setText(R.id.tv_name, (position +1)  + ". " + item.getName() + "   " + ClientInfoUtil.getSex(item.getSex()));
                viewHolder.setText(R.id.tv_location, addressList.get(position));
                // The job field holds the distance copied from the response in getNearClient,
                // shown here with a kilometre suffix.
                viewHolder.setText(R.id.tv_distance, item.getJob() + "公里");
            }
        };
        mMapView = (MapView) findViewById(R.id.mapView);
        lvClients = (ListView) findViewById(R.id.lv_clients);
        lvClients.setAdapter(commonAdapter);
        lvClients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = ClientInfoUtil.setClientInfo(list.get(position));
                // The detail page URL carries the user's smid and the tapped client's uid.
                intent.putExtra("url", "https://static.app.example/winner2/html/customers/userDetail.html?smid=" + spu.getUserSMID() + "&uid=" + list.get(position).getUid());
                startActivity(intent);
            }
        });
        // The listener is registered here, before start() is called at the end of onCreate, so the
        // first fix reaches it.
        mLocationClient = new LocationClient(MyApplication.context);
        mLocationClient.registerLocationListener(myListener);


        mBaiduMap = mMapView.getMap();
        //普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // The request uses the position already stored in spu rather than a fix from this screen's
        // LocationClient, so it does not wait for location to start.
        getNearClient();
        initLocation();
        // 开启定位
        mLocationClient.start();


    }

    //初始化定位方案
    private void initLocation() {
        // Must run before mLocationClient.start() in onCreate so the first fix uses these options.
        // The bd09ll setting makes the reported latitude and longitude Baidu coordinates, which
        // are fed straight into the map's LatLng markers.
        LocationClientOption option = new LocationClientOption();
        //高精度定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        //百度经纬度坐标
        option.setCoorType("bd09ll");

        //需要地址信息
        option.setIsNeedAddress(true);

        //使用gps
        option.setOpenGps(true);

        option.setLocationNotify(true);

        //需要位置语义化结果
        option.setIsNeedLocationDescribe(true);

        //需要POI结果
        option.setIsNeedLocationPoiList(true);

        option.setIgnoreKillProcess(false);

        option.SetIgnoreCacheException(false);

        option.setEnableSimulateGps(false);

        mLocationClient.setLocOption(option);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener, which adds overlays to the map, is detached and location is stopped before
        // the map view itself is destroyed.
        mLocationClient.unRegisterLocationListener(myListener);
        mLocationClient.stop();
        // activity 销毁时同时销毁地图控件
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());

            // Only the first fix adds the own-position marker and moves the camera to it at zoom
            // 15; after that, hasOverlay blocks every later fix.
            if (!hasOverlay) {
                // add marker overlay
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                //构建Marker图标
                BitmapDescriptor bitmap = BitmapDescriptorFactory
                        .fromResource(R.drawable.pinpoint_me);
                //构建MarkerOption，用于在地图上添加Marker
                OverlayOptions option = new MarkerOptions()
                        .position(ll)
                        .icon(bitmap);
                //在地图上添加Marker，并显示
                mBaiduMap.addOverlay(option);
                refreshMap(location.getLatitude(), location.getLongitude(), 15);
                hasOverlay = true;
            }
        }
    }

    /**
     * Moves the camera to the given point at the given zoom. A value of exactly 0 in either
     * coordinate counts as no position, so only the zoom changes and the centre stays put; for
     * example, refreshMap(0, 116.4, 15) zooms to 15 without moving.
     */
    private void refreshMap(double latitude, double longtitude, int level) {
        if (latitude != 0 && longtitude != 0) {
            LatLng centerLatLng = new LatLng(latitude, longtitude);
            //设置当前的显示视野
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, level);
            //刷新地图
            mBaiduMap.animateMapStatus(msu);
            mMapView.refreshDrawableState();
        } else {
            MapStatus ms = new MapStatus.Builder().zoom(level).build();
            MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(msu);
            mMapView.refreshDrawableState();
        }
    }

    private void getNearClient() {
        OkHttpUtils
                .post()
                .url("https://api2.app.example/winner/users/near/customers.json")
                .addParams("smid", spu.getUserSMID())
                .addParams("longitude", spu.getLongitude())
                .addParams("latitude", spu.getLatitude())
                .build()
                .execute(new CommonJsonArrayCallback(this) {
                    @Override
                    public void onSuccess(JsonArray dataJsonArray) throws Exception {
                        Gson gson = new Gson();
                        for (int i = 0; i < dataJsonArray.size(); i++) {
                            JsonObject jsonObject = dataJsonArray.get(i).getAsJsonObject();
                            // On the next line, list.get(i) is the client just added only because
                            // list starts empty; the request runs once, from onCreate.
                            list.add(gson.fromJson(jsonObject, Client.class));
                            // The distance is stored in the client's job field so the adapter can
                            // display it.
                            list.get(i).setJob(jsonObject.get("distance").getAsString());
                            // addressList and latLngList grow in the same step as list, which
                            // keeps all three aligned by index.
                            addressList.add(jsonObject.get("signaddress").getAsString());

                            String lat = jsonObject.get("latitude").getAsString();
                            String lng = jsonObject.get("longitude").getAsString();
                            // The coordinates arrive as strings; Double.parseDouble throws
                            // NumberFormatException on text that is not a number.
                            latLngList.add(new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)));
                        }

                        // An empty response hides the list and shows the ll_empty view in its
                        // place.
                        if (list.size() == 0) {
                            lvClients.setVisibility(View.GONE);
                            findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                        } else {
                            lvClients.setVisibility(View.VISIBLE);
                            findViewById(R.id.ll_empty).setVisibility(View.GONE);
                        }

                        commonAdapter.notifyDataSetChanged();

                        int count = 0;
                        // Twenty marker drawables indexed 0 to 19, assigned one per client in
                        // response order.
                        int[] resArray = new int[] { R.drawable.mark1, R.drawable.mark2, R.drawable.mark3,
                                                R.drawable.mark4, R.drawable.mark5, R.drawable.mark6,
                                                R.drawable.mark7, R.drawable.mark8, R.drawable.mark9,
                                                R.drawable.mark10, R.drawable.mark11, R.drawable.mark12,
                                                R.drawable.mark13, R.drawable.mark14, R.drawable.mark15,
                                                R.drawable.mark16, R.drawable.mark17, R.drawable.mark18,
                                                R.drawable.mark19, R.drawable.mark20, };

                        for (LatLng latLng : latLngList) {
                            OverlayOptions option = new MarkerOptions()
                                    .position(latLng)
                                    .icon(BitmapDescriptorFactory.fromResource(resArray[count]));
                            mBaiduMap.addOverlay(option);
                           // count is clamped at 19. The 20th marker pushes count to 20, which
                           // resets it to 19, so the 21st and every later client reuse
                           // resArray[19].
                           if (++count > 19) count = 19;
                        }

                        // Recentres on the stored spu position at zoom 15, and parseDouble needs
                        // those strings to be numeric. A stored coordinate of 0 only sets the
                        // zoom.
                        refreshMap(Double.parseDouble(spu.getLatitude()), Double.parseDouble(spu.getLongitude()), 15);
                    }

                    @Override
                    public void onFail(JsonObject responseJsonObj) {
                        super.onFail(responseJsonObj);
                    }
                });
    }
}
