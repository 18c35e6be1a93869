/*
 * Wraps the fused location provider so a screen can start, stop or poll location and observe the
 * outcome through two LiveData streams: one carries Location fixes and the other carries Spanish
 * status text. The constructor builds a single callback. startLocationUpdates registers that
 * callback and stopLocationUpdates removes it, so both must act on the same instance. Both
 * starting updates and the one-shot last-location lookup check the fine location permission first,
 * and only report a status when it is missing.
 */
package org.weltavo.lecturas.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class LocationManager {
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Ten seconds is the target interval handed to the request builder; the five-second value
     * below caps how often faster fixes are delivered.
     */
    private static final long UPDATE_INTERVAL = 10 * 1000; // 10 segundos
    private static final long FASTEST_INTERVAL = 5 * 1000; // 5 segundos

    private final FusedLocationProviderClient fusedLocationClient;
    private final MutableLiveData<Location> locationData = new MutableLiveData<>();
    private final MutableLiveData<String> locationStatus = new MutableLiveData<>();
    /**
     * Created once in the constructor and never replaced, so removeLocationUpdates finds the same
     * registration made by requestLocationUpdates.
     */
    private LocationCallback locationCallback;
    private final Context context;

    public LocationManager(Context context) {
        this.context = context;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        setupLocationCallback();
    }

    private void setupLocationCallback() {
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A result may batch several fixes, and each is pushed in order, so observers end
                // up holding the last one. setValue works here because updates are delivered on
                // the main looper.
                for (Location location : locationResult.getLocations()) {
                    locationData.setValue(location);
                    locationStatus.setValue("GPS activo");
                }
            }
        };
    }

    public void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Only an Activity can show the permission prompt; from any other context the call
            // just reports the missing permission. The grant result arrives in that Activity under
            // code 1001, and updates must then be started again.
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
            locationStatus.setValue("Permisos de ubicación no concedidos");
            return;
        }

        // Asks for high accuracy every 10 s, at most every 5 s, without waiting for a precise
        // first fix.
        LocationRequest locationRequest = new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY, UPDATE_INTERVAL)
                .setWaitForAccurateLocation(false)
                .setMinUpdateIntervalMillis(FASTEST_INTERVAL)
                .build();

        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        locationStatus.setValue("Iniciando GPS...");
    }

    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback);
        locationStatus.setValue("GPS detenido");
    }

    public LiveData<Location> getLocationData() {
        return locationData;
    }

    public LiveData<String> getLocationStatus() {
        return locationStatus;
    }

    public void getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationStatus.setValue("Permisos de ubicación no concedidos");
            return;
        }

        // Reads the cached fix once; the task listeners run on the main thread, as setValue
        // requires. A null location means nothing is cached, and it is reported as a status rather
        // than as a failure.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location != null) {
                        locationData.setValue(location);
                        locationStatus.setValue("Última ubicación conocida");
                    } else {
                        locationStatus.setValue("No hay ubicación disponible");
                    }
                })
                .addOnFailureListener(e ->
                        locationStatus.setValue("Error al obtener ubicación: " + e.getMessage()));
    }
}
