/*
 * Drives a visit sign-in screen: a map that follows the device's location, a remark box, an
 * optional photo and a sign button. Once the location client starts, each accepted fix stores the
 * coordinates and address parts in fields and in spu. The first fix drops a marker, and every fix
 * centres the map and reverse-geocodes the point to label the sign-in place. Signing needs a fix;
 * after the user confirms, any chosen photo is compressed and uploaded, and the returned image
 * path goes into the sign-in POST. A successful sign-in opens SignDoneActivity and clears the
 * remark and photo.
 */
package com.dornera.insurance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dornera.insurance.R;
import com.dornera.insurance.base.FragmentSupport;
import com.dornera.insurance.callback.CommonCallback;
import com.dornera.insurance.callback.CommonJsonArrayCallback;
import com.dornera.insurance.moder.MyApplication;
import com.dornera.insurance.view.WebViewActivity;
import com.dornera.insurance.view.sign.DraftSignActivity;
import com.dornera.insurance.view.sign.SignDoneActivity;
import com.dornera.insurance.widght.IOSAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.yongchun.library.view.ImageSelectorActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class HomeFragment extends FragmentSupport implements View.OnClickListener {
  /**
   * Built on the first sign tap and reused afterwards; its button listeners read imagePath when
   * they run, not when the dialog was built.
   */
  IOSAlertDialog iOSAlertDialog;
  TextView tvLeft;
  TextView tvCenter;
  TextView tvRight;
  private TextView tvLocation;
  private String longitude;
  private String latitude;
  /**
   * Path of the locally chosen photo. It is set by onActivityResult and set to null after a
   * successful sign-in; empty or null means sign without a picture.
   */
  private String imagePath = "";
  private ImageView addImage;
  private MapView mMapView = null;
  private BaiduMap mBaiduMap = null;
  /**
   * 定位SDK的核心类
   */
  public LocationClient mLocationClient = null;
  /**
   * 定位监听器
   */
  public BDLocationListener myListener = new MyLocationListener();
  /**
   * Together with bitmap this ensures the position marker is added only on the first accepted fix.
   */
  boolean hasOverlay;
  BitmapDescriptor bitmap;
  private String province;
  private String city;
  private String district;
  private String signaddress;

  /**
   * Stopping the client ends the periodic fixes requested every 5000 ms in initLocation, so the
   * listener no longer writes to this fragment.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    mMapView.onDestroy();
    mLocationClient.stop();
  }

  /**
   * The MapView is told of resume and pause so it follows the fragment's lifecycle.
   */
  @Override public void onResume() {
    super.onResume();
    mMapView.onResume();
  }

  @Override public void onPause() {
    super.onPause();
    mMapView.onPause();
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
    return inflater.inflate(R.layout.home, null);
  }

  /**
   * getAssociate is sent first, but its callback reads tvLeft. tvLeft must therefore be assigned
   * in this method by the time the response is handled.
   */
  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    getAssociate();
    tvLeft = (TextView) view.findViewById(R.id.comm_left);
    tvLeft.setOnClickListener(this);
    tvCenter = (TextView) view.findViewById(R.id.comm_center);
    tvRight = (TextView) view.findViewById(R.id.comm_right);
    tvRight.setOnClickListener(this);
    tvLocation = (TextView) view.findViewById(R.id.location);
    addImage = (ImageView) view.findViewById(R.id.add_image);
    addImage.setOnClickListener(this);
    view.findViewById(R.id.sign).setOnClickListener(this);

    // The listener is registered and the options are applied before start, so every fix from the
    // first one is delivered with the configured settings.
    mLocationClient = new LocationClient(MyApplication.context);
    //声明LocationClient类
    mLocationClient.registerLocationListener(myListener);
    //注册监听函数
    // 获取地图控件引用
    mMapView = (MapView) view.findViewById(R.id.bmapView);
    mBaiduMap = mMapView.getMap();
    mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    initLocation();
    mLocationClient.start();
  }

  /**
   * The EditText is looked up on each call instead of being cached. It is null once the fragment's
   * view is gone.
   */
  private EditText getEditText() {
    return getView() != null ? (EditText) getView().findViewById(R.id.edit_text) : null;
  }

  /**
   * Sends the sign-in using whatever the latest fix left in the fields. A null image URL is sent
   * as an empty "takepicture" value. Without a fix, only a toast is shown and no request is made.
   */
  private void sign(String imageUrl) {
    if (imageUrl == null) {
      imageUrl = "";
    }
    if (TextUtils.isEmpty(longitude)) {
      showShort("请等待定位成功后签到");
    } else {
      // The remark is read when the request is built, so text typed during a photo upload is still
      // included.
      String remark = getEditText().getText().toString();
      OkHttpUtils.post().url("https://api.backend.example/winner/users/signed.json")
              .addParams("smid", spu.getUserSMID())
              .addParams("longitude", longitude)
              .addParams("latitude", latitude)
              .addParams("takepicture", imageUrl)
              .addParams("province", province)
              .addParams("city", city)
              .addParams("area", district)
              .addParams("signaddress",signaddress)
              .addParams("remark", remark)
              .build().execute(new CommonCallback(null) {
        @Override public void onSuccess(JsonObject dataJsonObj) {
          if (getView() == null) {
            // the page has been closed meanwhile: nothing is left to show or clear
            return;
          }
          MobclickAgent.onEvent(getActivity(), "CLICK_VISIT_SIGN_VERIFY");
          // The server's "usid" from the reply is passed on so the next screen can identify this
          // sign-in.
          Intent intent = new Intent(MyApplication.getMyApplicationContext(), SignDoneActivity.class);
          intent.putExtra("usId", dataJsonObj.get("usid").getAsString());
          startActivity(intent);
          getEditText().setText("");
          addImage.setImageResource(R.drawable.addpic);
          // Setting null rather than "" still counts as no photo, because TextUtils.isEmpty is
          // true for null.
          imagePath = null;
        }

        @Override public void onFail(JsonObject responseJsonObj) {
          showShort("签到失败（原因可能是：拜访记录不能含表情/网络差）");
        }
      });
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.comm_left:
        MobclickAgent.onEvent(getActivity(), "CLICK_VISIT_DRIFT");
        startActivity(new Intent(getContext(), DraftSignActivity.class));
        break;
      case R.id.comm_right:
        MobclickAgent.onEvent(getActivity(), "CLICK_VISIT_HISTORY");
        // The history page is opened in WebViewActivity, with the user's smid appended to the page
        // URL as a query parameter.
        Intent intent = new Intent("new_china_action_url_sign_history");
        intent.setClass(getContext(), WebViewActivity.class);
        intent.putExtra("name", "历史签到");
        intent.putExtra("url", "https://static.backend.example/winner2/html/customers/signHistory.html?smid="
                + spu.getUserSMID());
        startActivity(intent);
        break;
      case R.id.add_image://本地相册
        // Asks for at most one image in single-select mode; the picked path comes back through
        // onActivityResult.
        ImageSelectorActivity.start(getActivity(), 1, ImageSelectorActivity.MODE_SINGLE, true, true,
                false);
        break;
      case R.id.sign:
        // With no fix yet the tap does nothing; sign itself shows the waiting message only when
        // reached another way.
        if (!TextUtils.isEmpty(longitude)) {
          MobclickAgent.onEvent(getActivity(), "CLICK_VISIT_SIGN");
          if (iOSAlertDialog == null) {
            iOSAlertDialog = new IOSAlertDialog(getContext()).builder();
            iOSAlertDialog.setMsg("您确认要签到吗");
            iOSAlertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                iOSAlertDialog.dismiss();
              }
            });
            iOSAlertDialog.setPositiveButton("确定签到", new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // With a photo, the file is compressed first, then uploaded, and only the upload's
                // returned "image_path" triggers sign. Without a photo, sign runs at once.
                if (!TextUtils.isEmpty(imagePath)) {
                  Luban.get(getContext())
                          .load((new File(imagePath))) //传入要压缩的图片
                          .putGear(Luban.THIRD_GEAR)  //设定压缩档次
                          .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                              // 压缩开始前调用
                            }

                            @Override
                            public void onSuccess(File file) {
                              // 压缩成功后调用，上传压缩后的图片文件
                              String[] pathParts = imagePath.split(File.separator);
                              if (pathParts.length == 0) {
                                pathParts = new String[] { "myFile.jpg" };
                              }
                              OkHttpUtils.post().url("https://api.backend.example/winner/users/one/image.json")
                                      .addFile("file", pathParts[pathParts.length - 1], file)
                                      .build()
                                      .execute(new CommonCallback(getActivity()) {
                                        @Override
                                        public void onSuccess(JsonObject dataJsonObj) {
                                          sign(dataJsonObj.get("image_path").getAsString());
                                        }

                                        @Override
                                        public void onFail(JsonObject responseJsonObj) {
                                          super.onFail(responseJsonObj);
                                        }
                                      });
                            }

                            @Override
                            public void onError(Throwable e) {
                              // 压缩失败时上传原图
                              String[] pathParts = imagePath.split(File.separator);
                              if (pathParts.length == 0) {
                                pathParts = new String[] { "myFile.jpg" };
                              }
                              OkHttpUtils.post().url("https://api.backend.example/winner/users/one/image.json")
                                      .addFile("file", pathParts[pathParts.length - 1], new File(imagePath))
                                      .build()
                                      .execute(new CommonCallback(getActivity()) {
                                        @Override
                                        public void onSuccess(JsonObject dataJsonObj) {
                                          sign(dataJsonObj.get("image_path").getAsString());
                                        }

                                        @Override
                                        public void onFail(JsonObject responseJsonObj) {
                                          super.onFail(responseJsonObj);
                                        }
                                      });
                            }
                          }).launch();
                } else {
                  sign(null);
                }
                // The dialog closes as soon as the work starts; compression, upload and sign-in
                // finish later in their callbacks.
                iOSAlertDialog.dismiss();
              }
            });
          }
          iOSAlertDialog.show();
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the image selector's results are taken. The picked paths arrive as the "outputList"
    // extra.
    if (resultCode == Activity.RESULT_OK && requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
      //获取选择器返回的数据
      ArrayList<String> images =
              (ArrayList<String>) data.getSerializableExtra("outputList");
      // Only the first returned path is used, matching the single-select request. Glide shows it
      // in the add-photo slot as a preview.
      imagePath = images.get(0);
      Glide.with(MyApplication.getMyApplicationContext()).load(imagePath).into(addImage);
    }
  }

  /**
   * If either coordinate is exactly 0.0, only the zoom level is animated and the centre stays put.
   * Otherwise, for example (31.2, 121.4) with level 15, the map is centred on that point at zoom
   * 15.
   */
  private void refreshMap(double latitude, double longitude, int level) {
    if (latitude == 0.0 || longitude == 0.0) {
      MapStatus ms = new MapStatus.Builder().zoom(level).build();
      mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
      mMapView.refreshDrawableState();
    } else {
      LatLng centerLatLng = new LatLng(latitude, longitude);
      MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, level);
      mBaiduMap.animateMapStatus(msu);
      mMapView.refreshDrawableState();
    }
  }

  /**
   * A non-empty array puts the paopao drawable to the right of the left tab's text; an empty one
   * leaves the tab unchanged. setBounds is required because setCompoundDrawables draws with the
   * bounds as given.
   */
  private void getAssociate() {
    OkHttpUtils.post().url("https://api.backend.example/winner/users/get/associate.json")
            .addParams("smid", spu.getUserSMID())
            .build().execute(new CommonJsonArrayCallback(null) {
      @Override public void onSuccess(JsonArray dataJsonArray) throws Exception {
        if (dataJsonArray.size()>0) {
          Drawable drawable = getResources().getDrawable(R.drawable.paopao);
          drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
          tvLeft.setCompoundDrawables(null, null, drawable, null);
        }
      }

      @Override public void onFail(JsonObject responseJsonObj) {
        super.onFail(responseJsonObj);
      }
    });
  }

  private void initLocation() {
    LocationClientOption option = new LocationClientOption();

    // High-accuracy mode with bd09ll coordinates; these are the longitude and latitude later sent
    // with the sign-in.
    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
    //设置定位模式为高精度

    option.setCoorType("bd09ll");
    //返回百度经纬度坐标

    option.setScanSpan(5000);
    //定位请求的间隔，单位ms

    option.setIsNeedAddress(true);
    //需要地址信息

    option.setOpenGps(true);
    //使用gps

    option.setLocationNotify(true);

    option.setIsNeedLocationDescribe(true);
    //需要位置语义化结果

    option.setIsNeedLocationPoiList(true);
    //需要位置POI的结果

    option.setIgnoreKillProcess(false);

    option.SetIgnoreCacheException(false);

    option.setEnableSimulateGps(false);

    mLocationClient.setLocOption(option);

  }

  /**
   * Hides the whole view when the menu is marked invisible and shows it again when visible; before
   * a view exists only the superclass call runs.
   */
  @Override public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    if (this.getView() != null) {
      this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * 实现定位回调监听
   */
  public class MyLocationListener implements BDLocationListener {

    /**
     * Only GPS, network, offline and cache fixes update the stored position; any other type just
     * shows the "enable location" text. The previous coordinates are kept, so signing stays
     * possible with an earlier fix.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
      //Receive Location
      switch (location.getLocType()) {
        case BDLocation.TypeGpsLocation:
        case BDLocation.TypeNetWorkLocation:
        case BDLocation.TypeOffLineLocation:
        case BDLocation.TypeCacheLocation:
          longitude = String.valueOf(location.getLongitude());
          spu.setLongitude(longitude);
          latitude = String.valueOf(location.getLatitude());
          spu.setLatitude(latitude);
          city = location.getCity();
          province = location.getProvince();
          district = location.getDistrict();
          // The sign-in address is the street name joined directly to the street number, with no
          // separator.
          signaddress = location.getAddress().street + location.getAddress().streetNumber;
          LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
          // After this first placement the marker stays at the first fix's point, while later
          // fixes only recentre the map.
          if (bitmap == null && !hasOverlay) {
            bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.pinpoint_me);
            //构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions()
                    .position(point)
                    .icon(bitmap);
            //在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);
            hasOverlay = true;
          }
          // Every accepted fix recentres the map on the new point at zoom 15.
          refreshMap(location.getLatitude(), location.getLongitude(), 15);

          // A new GeoCoder is created for each fix and destroyed once it has answered. The first POI
          // of the result is shown as the sign-in place, and a null or empty POI list leaves the text
          // unchanged.
          GeoCoder geoCoder = GeoCoder.newInstance();
          ReverseGeoCodeOption op = new ReverseGeoCodeOption();
          op.location(point);
          geoCoder.reverseGeoCode(op);
          geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
              // The geocoder is released as soon as it answers, before the result is checked, so
              // each fix's instance is used exactly once.
              geoCoder.destroy();
              if (result != null && result.getPoiList() != null && !result.getPoiList().isEmpty()) {
                PoiInfo poiInfo = result.getPoiList().get(0);
                tvLocation.setText("签到位置    " + poiInfo.name);
              }
            }
          });
          break;
        case BDLocation.TypeCriteriaException:
          tvLocation.setText("不能获取到您的位置，请到设置中开启定位");
          break;
        default:
          tvLocation.setText("不能获取到您的位置，请到设置中开启定位");
          break;
      }

    }

  }

}
