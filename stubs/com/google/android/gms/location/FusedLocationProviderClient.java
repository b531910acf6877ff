// Stands in for FusedLocationProviderClient of play-services-location, which needs Google Play
// services, a host on the device that is not rebuilt here: the last location is the newest last
// known location among Android's LocationManager providers, or null when none has one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

  private final Context context;

  public FusedLocationProviderClient(Context context) {
    this.context = context;
  }

  /** Throws SecurityException without a location permission, as LocationManager does. */
  public Task<Location> getLastLocation() {
    LocationManager manager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location last = null;
    for (String provider : manager.getAllProviders()) {
      Location location = manager.getLastKnownLocation(provider);
      if (location != null && (last == null || location.getTime() > last.getTime())) {
        last = location;
      }
    }
    return Tasks.forResult(last);
  }
}
