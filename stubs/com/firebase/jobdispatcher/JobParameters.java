// Stands in for the Firebase JobDispatcher library (not served; its Google Play scheduler is a host
// on the device): what a JobService is started with and hands back to
// jobFinished.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
