/*
 * Callback that receives a chosen province, city and area in one call.
 */
package com.lorrovik.alib.ui.simple.choose.area;

public interface ChooseAreaCallback {
  void onConfirm(Area province, Area city, Area area);
}
