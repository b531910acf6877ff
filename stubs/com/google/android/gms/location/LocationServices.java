// Stands in for LocationServices of play-services-location, whose fused provider needs Google
// Play services, a host on the device that is not rebuilt here: hands out the client below.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    return new FusedLocationProviderClient(context);
  }
}
