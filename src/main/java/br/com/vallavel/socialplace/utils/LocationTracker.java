/*
 * Asks the LocationManager for a position and reports latitude and longitude to the callback,
 * falling back to 0/0 whenever it cannot. connect() checks three things in order: a guard against
 * registering twice, the permission, and whether GPS or network is on. Only then does it register
 * for updates and hand over the newest cached fix. The static helpers accept a null tracker, and
 * connect also respects the enabled flag. The flags connected, aguardandoPermissao and
 * jaPediuAtivarLocalizacao are what stop repeated connect calls from registering twice, prompting
 * twice or reopening the settings screen.
 */
package br.com.vallavel.socialplace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the device position from the LocationManager (GPS and network) for a screen. It asks for
 * the location permission and, when no provider is on, opens the location settings; both answers
 * come back through the screen's onRequestPermissionsResult / onActivityResult, which must pass
 * them on. Without a position it gives 0/0.
 */
public class LocationTracker implements LocationListener {

    private final Activity activity;
    /** Keep giving positions until disconnect; otherwise stop after the first. */
    private final boolean atualizacoesContinuas;
    /** Ask for the permission / for turning the location on, instead of giving 0/0 at once. */
    private final boolean pedirPermissao;
    private final OnLocationGivenCallback callback;

    /**
     * Read only by the static connect and by onRequestResult; clearing it does not unregister a
     * connection that is already running.
     */
    private boolean enabled = true;
    /**
     * Set before the first registration and cleared by disconnect; onLocationChanged drops any fix
     * that arrives while this is false.
     */
    private boolean connected;
    /**
     * True while the permission dialog is open, so connect calls made in the meantime return
     * without issuing a second request.
     */
    private boolean aguardandoPermissao;
    /**
     * Never reset, so the settings screen opens at most once per tracker; after that, providers
     * that are still off give 0/0.
     */
    private boolean jaPediuAtivarLocalizacao;

    public LocationTracker(Activity activity, boolean atualizacoesContinuas, boolean pedirPermissao, OnLocationGivenCallback callback) {
        this.activity = activity;
        this.atualizacoesContinuas = atualizacoesContinuas;
        this.pedirPermissao = pedirPermissao;
        this.callback = callback;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only flips the flag; call disconnect as well to stop a running registration.
     */
    public static void setEnabled(LocationTracker tracker, boolean enabled) {
        if (tracker != null) {
            tracker.enabled = enabled;
        }
    }

    public static void connect(LocationTracker tracker) {
        if (tracker != null && tracker.enabled) {
            tracker.connect();
        }
    }

    /**
     * Unlike connect, this ignores the enabled flag, so a disabled tracker can still be stopped.
     */
    public static void disconnect(LocationTracker tracker) {
        if (tracker != null) {
            tracker.disconnect();
        }
    }

    /**
     * Back from the location settings: tries again (without sending the user there twice).
     */
    public static void onActivityResult(LocationTracker tracker, int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; connect checks the providers again by itself.
        if (tracker != null && requestCode == Constants.LOCATION_REQUEST) {
            connect(tracker);
        }
    }

    public static void onRequestResult(LocationTracker tracker, int requestCode, String[] permissions, int[] grantResults) {
        if (tracker == null || requestCode != Constants.LOCATION_REQUEST) {
            return;
        }
        // Cleared before connect, which would otherwise return at its guard and never register.
        tracker.aguardandoPermissao = false;
        // Reads the current permission state instead of grantResults; either the fine or the
        // coarse grant is enough.
        if (tracker.temPermissao()) {
            connect(tracker);
        } else if (tracker.enabled) {
            // A denial on a disabled tracker produces no callback at all.
            tracker.callback.onLocationGiven(0, 0);
        }
    }

    private boolean temPermissao() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager getLocationManager() {
        return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private void connect() {
        // Repeated calls while registered or waiting on the dialog are ignored, so listeners are
        // never added twice.
        if (connected || aguardandoPermissao) {
            return;
        }
        if (!temPermissao()) {
            if (pedirPermissao) {
                aguardandoPermissao = true;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, Constants.LOCATION_REQUEST);
            } else {
                callback.onLocationGiven(0, 0);
            }
            return;
        }
        LocationManager locationManager = getLocationManager();
        List<String> providers = new ArrayList<>();
        // GPS is tried before network. A null LocationManager gives an empty list, which is
        // handled the same way as all providers being off.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager != null && locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            // Without pedirPermissao, or on the second attempt, the caller gets 0/0 instead of
            // another trip to settings.
            if (pedirPermissao && !jaPediuAtivarLocalizacao) {
                jaPediuAtivarLocalizacao = true;
                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.LOCATION_REQUEST);
            } else {
                callback.onLocationGiven(0, 0);
            }
            return;
        }
        try {
            // Set before registering so that the onLocationChanged(ultima) call below is accepted,
            // and so that disconnect in the catch actually removes the updates.
            connected = true;
            Location ultima = null;
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                // Keeps the newest cached fix: if GPS holds time 1000 and network holds 2000, the
                // network fix is used.
                if (location != null && (ultima == null || location.getTime() > ultima.getTime())) {
                    ultima = location;
                }
                // Updates come at most every 5000 ms or 10 m, delivered on the main looper. Every
                // enabled provider is registered, even in single-shot mode.
                locationManager.requestLocationUpdates(provider, 5000, 10, this, Looper.getMainLooper());
            }
            if (ultima != null) {
                // Delivered synchronously inside connect; in single-shot mode this disconnects
                // straight away, removing the updates registered just above.
                onLocationChanged(ultima);
            }
        } catch (SecurityException e) {
            // getLastKnownLocation and requestLocationUpdates throw SecurityException without the
            // permission; the exception is logged, the updates are removed and the caller gets
            // 0/0.
            Crashlytics.logException(e);
            disconnect();
            callback.onLocationGiven(0, 0);
        }
    }

    private void disconnect() {
        if (connected) {
            // Cleared before removeUpdates, so even if that call fails the tracker can connect
            // again.
            connected = false;
            try {
                getLocationManager().removeUpdates(this);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!connected) {
            return;
        }
        // Disconnecting before the callback lets a callback that calls connect again register anew
        // instead of hitting the guard.
        if (!atualizacoesContinuas) {
            disconnect();
        }
        callback.onLocationGiven(location.getLatitude(), location.getLongitude());
    }

    /**
     * Provider status changes are ignored; the provider list is read only inside connect.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
