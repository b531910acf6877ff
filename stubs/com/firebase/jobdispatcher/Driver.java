// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): the scheduler a FirebaseJobDispatcher hands its jobs to.
package com.firebase.jobdispatcher;

public interface Driver {

  int schedule(Job job);
}
