/*
 * Callback for a lookup result: the province, city and area found, each possibly null.
 */
package com.lorrovik.alib.ui.simple.choose.area;

public interface AreaFindCallback {
  void onFound(Area province, Area city, Area area);
}
