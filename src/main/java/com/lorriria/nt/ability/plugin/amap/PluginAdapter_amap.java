/*
 * Exposes AMap location, straight-line distance and point-of-interest search to the plugin
 * framework through four entry points, each reporting back through a Callback kept in a static
 * field. location lazily builds one AMapLocationClient, configured by getDefaultOption for a
 * single fix, and its listener turns each fix into a LocationBean; stopLocation halts that same
 * client. distance is computed synchronously, while search builds a PoiSearch query whose
 * asynchronous listener maps hits to a list of SearchBean objects. Failures are reported with the
 * codes 12001 to 12004 that setDefaultMsg registers.
 */
package com.lorriria.nt.ability.plugin.amap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.facebook.CallbackManager;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.amap.bean.DistanceBean;
import com.lorriria.nt.ability.plugin.amap.bean.LocationBean;
import com.lorriria.nt.ability.plugin.amap.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Each public method takes an Activity, an option object from Plugin_amap and a typed Callback,
 * and answers with the matching Plugin_amap result type.
 */
public class PluginAdapter_amap extends PluginAdapter<Plugin_amap> {
    private static CallbackManager mCallbackManager;
    /**
     * The callbacks are static, so every adapter instance shares them, and each new call replaces
     * the previous one; a listener that fires later reports to whichever callback was stored last.
     */
    private static Callback<Plugin_amap.Result_location> mLocationCallback;
    private static Callback<Plugin_amap.Result_stopLocation> mstopLocationCallback;
    private static Callback<Plugin_amap.Result_distance> mDistanceCallback;
    private static Callback<Plugin_amap.Result_search> mPoiCallback;
    /**
     * Created once by initLocation and reused by later location and stopLocation calls; it stays
     * null until location is first called.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private PoiSearch poiSearch;
    private PoiResult poiResult;
    /**
     * Holds the latest search query; the search listener compares each result against it, so a
     * response belonging to an earlier search call no longer matches and produces no callback.
     */
    private PoiSearch.Query query;
    private List<PoiItem> poiItems;

    /**
     * Sets the class name held in classPath2CheckEnabled, the adapter name and version, and four
     * API names that match the public methods location, stopLocation, distance and search.
     */
    public PluginAdapter_amap() {
        classPath2CheckEnabled = "com.amap.api.location.AMapLocationClient";
        name = "amap";
        version = "1.0.1";
        apiList.add("location");
        apiList.add("stopLocation");
        apiList.add("distance");
        apiList.add("search");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Forwards every activity-result event from the shared emitter to onActivityResult, which
        // is empty here.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String event, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
    }

    private void initLocation(Context context) {
        try {
            // The client, its option and its listener are built only on the first call; later
            // calls reuse them and just start location again.
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context.getApplicationContext());
                locationOption = getDefaultOption();
                locationClient.setLocationOption(locationOption);
                locationClient.setLocationListener(aMapLocation -> {
                    if (null != aMapLocation) {
                        // A nonzero error code is still reported through success, with state 0,
                        // the SDK's error text and no data, so callers must check state rather
                        // than wait for fail.
                        if (aMapLocation.getErrorCode() == 0) {
                            LocationBean lb = new LocationBean(aMapLocation.getAddress(), aMapLocation.getLongitude(), aMapLocation.getLatitude(), aMapLocation.getCountry(), aMapLocation.getProvince(), aMapLocation.getCity(), aMapLocation.getDistrict());
                            if (mLocationCallback != null) {
                                mLocationCallback.success(new Plugin_amap.Result_location("location", "", 1, lb));
                            }
                        } else {
                            Log.i("PluginAdatper_amap", "定位失败 : " + aMapLocation.getErrorInfo());
                            if (mLocationCallback != null) {
                                mLocationCallback.success(new Plugin_amap.Result_location("location", aMapLocation.getErrorInfo(), 0, null));
                            }
                        }
                    } else {
                        // Only a null location reaches fail, with code 12001.
                        if (mLocationCallback != null) {
                            mLocationCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12001)));
                        }
                    }
                });
            }
            locationClient.startLocation();
        } catch (Exception e) {
            Log.i("PluginAdapter", " e ==== > " + e.toString());
            e.printStackTrace();
        }
    }

    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The option asks for high-accuracy mode, one fix per start with the latest result,
        // addresses included, Wi-Fi scanning and the location cache on, and sensors off.
        mOption.setGpsFirst(false);
        // 30000 ms gives network requests a 30-second timeout.
        mOption.setHttpTimeOut(30000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(true);
        // setLocationProtocol is static, so the HTTP protocol choice applies to every client, not
        // only to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    /**
     * Maps GPS status codes 0 to 4 to fixed messages; any other code gives an empty string.
     */
    private String getGPSStatusString(int statusCode) {
        String str = "";
        switch (statusCode) {
            case 0:
                str = "GPS状态正常";
                break;
            case 1:
                str = "手机中没有GPS Provider，无法进行GPS定位";
                break;
            case 2:
                str = "GPS关闭，建议开启GPS，提高定位质量";
                break;
            case 3:
                str = "选择的定位模式中不包含GPS定位，建议选择包含GPS定位的模式，提高定位质量";
                break;
            case 4:
                str = "没有GPS定位权限，建议开启gps定位权限";
                break;
        }
        return str;
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);

        // These default messages back the failure codes used below: 12001 for a null location,
        // 12002 for stopLocation exceptions, 12003 for distance exceptions and 12004 for every
        // search failure.
        mDefaultMsg.put(12001, "location_failed");
        mDefaultMsg.put(12002, "stop_location_failed");
        mDefaultMsg.put(12003, "distance_calculation_failed");
        mDefaultMsg.put(12004, "Sorry, no relevant data can be found");
    }

    public void location(Activity activity, Plugin_amap.Opt_location opt, Callback<Plugin_amap.Result_location> callback) {
        mLocationCallback = callback;
        // The privacy calls run before initLocation so that consent is recorded before the client
        // is constructed.
        AMapLocationClient.updatePrivacyShow(activity, true, true);
        AMapLocationClient.updatePrivacyAgree(activity, true);
        initLocation(activity);
    }

    public void stopLocation(Activity activity, Plugin_amap.Opt_stopLocation opt, Callback<Plugin_amap.Result_stopLocation> callback) {
        mstopLocationCallback = callback;
        try {
            // If location was never started, there is no client and success is reported directly.
            if (null != locationClient) {
                locationClient.stopLocation();
                if (mstopLocationCallback != null) {
                    mstopLocationCallback.success(new Plugin_amap.Result_stopLocation("stopLocation", "", 1, null));
                }
            } else if (mstopLocationCallback != null) {
                mstopLocationCallback.success(new Plugin_amap.Result_stopLocation("stopLocation", "", 1, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only an exception thrown while stopping reaches fail, with code 12002.
            if (mstopLocationCallback != null) {
                mstopLocationCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12002), e.toString()));
            }
        }
    }

    public void distance(Activity activity, Plugin_amap.Opt_distance opt, Callback<Plugin_amap.Result_distance> callback) {
        mDistanceCallback = callback;
        // calculateLineDistance gives the straight-line distance in meters between the two points
        // as a float; each LatLng takes latitude first, while the option lists longitude first.
        float distance = com.amap.api.maps2d.AMapUtils.calculateLineDistance(new LatLng(opt.latitude1, opt.longitude1), new LatLng(opt.latitude2, opt.longitude2));
        try {
            // The distance is wrapped in a DistanceBean and reported with state 1.
            DistanceBean db = new DistanceBean(distance);
            if (mDistanceCallback != null) {
                mDistanceCallback.success(new Plugin_amap.Result_distance("distance", "", 1, db));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mDistanceCallback != null) {
                mDistanceCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12003), e.toString()));
            }
        }
    }

    public void search(Activity activity, Plugin_amap.Opt_search opt, Callback<Plugin_amap.Result_search> callback) {
        mPoiCallback = callback;
        LatLonPoint llp = null;
        // A latitude of exactly 0 counts as no position: latitude 0 with longitude 120 leaves llp
        // null, and the search then has no bound whatever the longitude.
        if (opt.latitude != 0) {
            llp = new LatLonPoint(opt.latitude, opt.longitude);
        }

        query = new PoiSearch.Query(opt.keywords, opt.poiType, opt.city);
        // The query keeps keywords, POI type and city as given; paging comes straight from the
        // option.
        query.setPageSize(opt.offset);
        query.setPageNum(opt.page);
        try {
            poiSearch = new PoiSearch(activity, query);
            if (null != llp) {
                // The bound is a circle centered on the point, built with a radius argument of 0
                // and the flag true.
                poiSearch.setBound(new PoiSearch.SearchBound(llp, 0, true));
            }
        } catch (AMapException e) {
            e.printStackTrace();
            if (mPoiCallback != null) {
                // A failed PoiSearch constructor reports 12004 and returns before any listener is
                // attached or any search started.
                mPoiCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12004), e.toString()));
            }
            return;
        }
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int code) {
                // Only code 1000 goes on to result parsing; any other code fails with 12004.
                if (code == 1000) {
                    if (result != null && result.getQuery() != null) {
                        // A result whose query does not equal the current query field falls
                        // through with no callback at all.
                        if (result.getQuery().equals(query)) {
                            poiResult = result;
                            poiItems = poiResult.getPois();
                            List<SuggestionCity> suggestionCities = poiResult
                                    .getSearchSuggestionCitys();

                            if (poiItems != null && poiItems.size() > 0) {
                                List<SearchBean> sb_list = new ArrayList<>();
                                for(int i=0; i<poiItems.size(); i++){
                                    // Each PoiItem becomes a SearchBean of title, longitude,
                                    // latitude, province name, city name, ad name and snippet,
                                    // keeping the order of the SDK's list.
                                    SearchBean sb = new SearchBean(poiItems.get(i).getTitle(),poiItems.get(i).getLatLonPoint().getLongitude(),poiItems.get(i).getLatLonPoint().getLatitude(),poiItems.get(i).getProvinceName(),poiItems.get(i).getCityName(),poiItems.get(i).getAdName(),poiItems.get(i).getSnippet());
                                    sb_list.add(sb);
                                }
                                if(mPoiCallback!=null){
                                    mPoiCallback.success(new Plugin_amap.Result_search("search", "", 1, sb_list));
                                }
                            } else if (suggestionCities != null
                                    && suggestionCities.size() > 0) {
                                // This branch reports that no relevant data was found.
                                showSuggestCity(suggestionCities);
                                if(mPoiCallback!=null){
                                    mPoiCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12004)));
                                }
                            } else {
                                if(mPoiCallback!=null){
                                    mPoiCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12004)));
                                }
                            }
                        }
                    } else {
                        if(mPoiCallback!=null){
                            mPoiCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12004)));
                        }
                    }
                } else {
                    if(mPoiCallback!=null){
                        mPoiCallback.fail(new Msg_amap(getSubMsgCodeByOriginCode(12004)));
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        // searchPOIAsyn returns at once; results arrive later on the listener set above.
        poiSearch.searchPOIAsyn();
    }

    private void showSuggestCity(List<SuggestionCity> cities) {
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
    }

    /**
     * Empty hook, called by the listener registered in onInit for every activity result.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
