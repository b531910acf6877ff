// Stands in for the AppStateListener interface of the com.jenzz.appstate library (not served):
// told when the app goes to the foreground or to the background.
package com.jenzz.appstate;

public interface AppStateListener {

  void onAppDidEnterForeground();

  void onAppDidEnterBackground();
}
