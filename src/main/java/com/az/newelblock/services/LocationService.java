/*
 * Takes a single high-accuracy AMap fix once a minute in the background and reports it to the
 * server. onStartCommand records the equipment name from MyApplication and schedules the task only
 * on the first start. Each run replaces the location client through initAmaplocation and attaches
 * a listener. On a fix without error, that listener sends a GET with the position, whether it lies
 * inside the fence polygons stored in preferences, the user's phone number and the equipment name.
 * onDestroy stops the last client and shuts the scheduler down.
 */
package com.az.newelblock.services;

import android.app.Service;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.az.newelblock.MyApplication;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.JLogUtils;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.RUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationService extends Service{
    AMapLocationClient aMapLocationClient;
    private LocationManager locationManager;
    private double mLat;
    private double mLgt;
    private double[] mPhoneLatLong = {0, 0};
    LatLng mLatLng;
    private String equipmentname="";
    private List<List<LatLng>> lists = new ArrayList<>();  //经纬度列表

    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;

    /**
     * A single worker thread runs every task, so consecutive location runs never overlap; once
     * shut down it cannot be reused by this instance.
     */
    ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();
    private boolean scheduled;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Read on every start command, so later uploads carry the newest name even though the
        // schedule is set only once.
        equipmentname= MyApplication.EQUIPMENTNAME;
        // The minute task is scheduled once; a later start command only updates the equipment name.
        if (scheduled) {
            return Service.START_STICKY;
        }
        scheduled = true;
//        上传经纬度到服务器
//        执行定时器(定时60秒)定时开启定位
        scheduler.scheduleAtFixedRate(new Runnable() {
            // The first run is immediate and then runs follow every 60 seconds at a fixed rate; a
            // run that overruns delays the next one rather than running alongside it.
            @Override
            public void run() {
                // Each run releases the previous client and replaces it with a new one-shot client.
                initAmaplocation();
                // 声明定位回调监听器
                aMapLocationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        // A non-zero error code means no usable fix, so nothing is uploaded until
                        // the next minute's attempt.
                        if (aMapLocation.getErrorCode() != 0) {
                            return;
                        }
                        mLat = aMapLocation.getLatitude();
                        mLgt = aMapLocation.getLongitude();
                        mLatLng = new LatLng(mLat, mLgt);//获取经纬度
                        // The logged test uses the field list, while the uploaded checkinfo uses
                        // the fence list loaded from preferences.
                        JLogUtils.i("robin", "onLocationChanged: PtInPolygon(mLatLng,lists)=="+ RUtils.PtInPolygon(mLatLng, lists));

                        //定位成功----上传经纬度----
                        String latlngUrl = HttpURL.URL_UPLOADLATLNG + "?checkinfo="
                                + RUtils.PtInPolygon(mLatLng, PreferenceUtil.getInstance(LocationService.this).loadFenceList(LocationService.this))
                                + "&userid=" + PreferenceUtil.getInstance(LocationService.this).getUserTel("")
                                + "&equipmentname=" + equipmentname + "&isstart=1"
                                + "&Lon=" + mLgt + "&Lat=" + mLat;

                        // Longitude comes before latitude, so a fix at 23.13, 113.25 sends
                        // "&Lon=113.25&Lat=23.13"; isstart is always 1, and both callbacks only
                        // log.
                        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET,latlngUrl,null,new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                JLogUtils.i("robin", "onSuccess: ");
                            }
                            @Override
                            public void onFailure(HttpException e, String s) {
                                JLogUtils.i("robin", "onFailure: ");
                            }
                        });
                    }
                });
            }
        }, 0, 60, TimeUnit.SECONDS);

        // The system recreates a killed sticky service as a new instance, whose scheduled flag
        // starts false, so it schedules again.
        return Service.START_STICKY;
    }

    /*-------------------------------------------定位---------------------------------------*/
    private void initAmaplocation() {
        // Destroying the previous run's client first keeps only one client alive at a time.
        if (aMapLocationClient != null) {
            aMapLocationClient.onDestroy();
        }
        aMapLocationClient = new AMapLocationClient(this);//初始化定位
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置单次定位
        mLocationOption.setOnceLocation(true);
        //设置是否等待wifi刷新
        mLocationOption.setOnceLocationLatest(true);

        mLocationOption.setInterval(1000);//设置定位的时间间隔
        mLocationOption.setNeedAddress(true);//设置是否返回地址信息
        mLocationOption.setWifiActiveScan(false);//设置是否强制刷新WIFI
        mLocationOption.setHttpTimeOut(20000);//设置连接超时

        //给定位客户端对象设置定位参数
        aMapLocationClient.setLocationOption(mLocationOption);

        //启动定位
        aMapLocationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        JLogUtils.i("robin", "location serce  -->  onDestroy: ");
        // Only the client from the most recent run is left to stop here.
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
            aMapLocationClient.onDestroy();
        }
        // shutdown lets a running task finish but starts no new ones.
        if (scheduler != null && !scheduler.isShutdown()){
            scheduler.shutdown();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands.
        return null;
    }
}
