package com.sybenia.gesturelock.Ui;

/**
 * The run method does nothing.
 */
class DLS_WallpaperActivity$1
  implements Runnable
{
  public void run() {}
}
