/*
 * Callback that receives the full area list once loading has finished.
 */
package com.lorrovik.alib.ui.simple.choose.area;

import java.util.List;

public interface AreaAnalysisCallback {
  void onOver(List<Area> list);
}
