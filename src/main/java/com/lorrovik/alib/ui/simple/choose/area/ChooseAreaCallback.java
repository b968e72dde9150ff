package com.lorrovik.alib.ui.simple.choose.area;

public interface ChooseAreaCallback {
  /**
   * Receives the confirmed choice, top level first.
   */
  void onConfirm(Area Province, Area city, Area area);
}
