package com.jalvovik.mdm.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.jalvovik.mdm.R;
import com.jalvovik.mdm.activity.MdmBaseActivity;
import com.jalvovik.mdm.task.UpdateCoordinates;
import com.jalvovik.mdm.util.MdmLocationSingleton;

/**
 * Started by the stop list while the route reports driver coordinates: sends the driver's last
 * known location (kept in {@link MdmLocationSingleton}) for the current manifest at a fixed
 * interval through {@link UpdateCoordinates}, until the service is stopped. Intent extras:
 * appCurrentManifestNum (String) and appDriverCoordinatesUpdateInterval (int, seconds, the route's
 * intervalInSeconds).
 */
public class UpdateGpsCoordinatesGoogleApiService extends Service {
    private static final String CHANNEL_ID = "driver_coordinates";
    private static final int NOTIFICATION_ID = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateCoordinates updateCoordinates = new UpdateCoordinates();
    private String manifestNumber;
    private int interval;

    private final Runnable sendLocation = new Runnable() {
        @Override
        public void run() {
            updateCoordinates.sendNewCoordinates(lastLocation(), manifestNumber);
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started with startForegroundService from API 26 on: it must show its notification
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.driver_location_reporting), NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle(getString(R.string.driver_location_reporting))
                    .build());
        }
        manifestNumber = intent.getStringExtra(MdmBaseActivity.APP_CURRENT_MANIFEST_NUM);
        interval = 1000 * intent.getIntExtra(MdmBaseActivity.APP_DRIVER_COORDINATES_UPDATE_INTERVAL, 10);
        handler.removeCallbacks(sendLocation);
        handler.post(sendLocation);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(sendLocation);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * @return the last location the app received, or null while none is known
     */
    private static Location lastLocation() {
        MdmLocationSingleton singleton = MdmLocationSingleton.getInstance();
        if (singleton.getLocationLatitude().isEmpty() || singleton.getLocationLongitude().isEmpty()) {
            return null;
        }
        Location location = new Location("MdmLocationSingleton");
        location.setLatitude(Double.parseDouble(singleton.getLocationLatitude()));
        location.setLongitude(Double.parseDouble(singleton.getLocationLongitude()));
        location.setTime(singleton.getLocationTime());
        return location;
    }
}
