/*
 * Loads a nested area tree from the nest_area.json asset into one shared static list and resolves
 * province, city and area entries from it by name or by numeric code. sync parses once under the
 * class lock, while async and the two find methods call it on a new thread and report back through
 * callbacks run on the UI thread. The code helpers treat a province code as a child code with its
 * last four digits zeroed, and a city code as one with its last two digits zeroed. A standalone
 * main builds the nested asset and a flat list from a text source.
 */
package com.lorrovik.alib.ui.simple.choose.area;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.lorrovik.alib.networks.dialog.NetLoading;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaUtil {

  /**
   * Null until the first sync, and never reset here, so every later caller sees the same list;
   * volatile lets the unsynchronized null checks in async and the worker threads see the published
   * value.
   */
  static volatile List<Area> areaList; // global area list

  //
  // inside
  //

  private synchronized static String getAssetsAreaJson(Context context) {
    // Lines are joined with no separator, which JSON tolerates; if reading fails, the text read so
    // far is returned (possibly empty) and the error is only printed.
    StringBuilder sb = new StringBuilder();
    try (InputStream is = context.getAssets().open("nest_area.json")) {
      InputStreamReader reader = new InputStreamReader(is, "utf-8");
      BufferedReader bufferedReader = new BufferedReader(reader);
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        sb.append(line);
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Parses the whole tree and assigns it in one step; sync then replaces a null result with an
   * empty list.
   */
  private synchronized static void analysis(Context context) {
    String jsonStr = getAssetsAreaJson(context);
    areaList = JSONArray.parseArray(jsonStr, Area.class);
  }

  /**
   * Depth-first search for the first entry, at any depth, whose code equals areaFind's parentCode;
   * returns null for a null argument or when no entry has that code, as with a top-level entry.
   */
  private synchronized static Area recursionFindAreaParent(List<Area> list, Area areaFind) {
    if (list == null || areaFind == null) return null;
    for (Area area : list) {
      if (area.getCode() == areaFind.getParentCode()) {
        return area;
      }
      Area areaChildFind = recursionFindAreaParent(area.getChildList(), areaFind);
      if (areaChildFind != null) {
        return areaChildFind;
      }
    }
    return null;
  }

  /**
   * Depth-first search by code across all levels; each entry is checked before its children, so a
   * province matches before anything under it.
   */
  private synchronized static Area recursionFindAreaByCode(List<Area> list, int code) {
    if (list == null) return null;
    for (Area area : list) {
      if (area.getCode() == code) {
        return area;
      }
      Area areaChildFind = recursionFindAreaByCode(area.getChildList(), code);
      if (areaChildFind != null) {
        return areaChildFind;
      }
    }
    return null;
  }

  /**
   * Integer division drops the lower four digits: 110105 / 10000 = 11, and 11 * 10000 = 110000.
   */
  static int getProvinceCodeFromChildCode(int childCode) {
    return childCode / 10000 * 10000;
  }

  static int getCityCodeFromChildCode(int childCode) {
    // A code ending in four zeros is itself a province and has no city, so the result is 0;
    // otherwise 110105 becomes 110100.
    if (childCode % 10000 == 0) return 0;
    return childCode / 100 * 100;
  }

  /**
   * Scans only the top level and never loads data, so it returns null until sync has run.
   */
  static Area findProvinceByProvinceCode(int provinceCode) {
    if (areaList == null) return null;
    Area provinceFind = null;
    for (Area area : areaList) {
      if (area.getCode() == provinceCode) {
        provinceFind = area;
        break;
      }
    }
    return provinceFind;
  }

  static Area findProvinceByCityCode(int cityCode) {
    return findProvinceByProvinceCode(getProvinceCodeFromChildCode(cityCode));
  }

  /**
   * Narrows the search to the province derived from the code, then scans only that province's
   * direct children.
   */
  static Area findCityByCityCode(int cityCode) {
    Area province = findProvinceByProvinceCode(getProvinceCodeFromChildCode(cityCode));
    if (province == null) return null;
    Area cityFind = null;
    for (Area area : province.getChildList()) {
      if (area.getCode() == cityCode) {
        cityFind = area;
        break;
      }
    }
    return cityFind;
  }

  /**
   * The class lock covers only the empty check and the thread start; the search runs on the new
   * thread, which takes the lock only inside sync.
   */
  public synchronized static void findAreaAndParentsByNames(
      Activity activity, String provinceName, String cityName, String areaName,
      AreaFindCallback callback) {
    // With all three names empty, the callback runs at once on the calling thread and no data is
    // loaded.
    if (TextUtils.isEmpty(provinceName) && TextUtils.isEmpty(cityName) && TextUtils.isEmpty(areaName)) {
      if (callback != null) {
        try {
          callback.onFound(null, null, null);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return;
    }
    new Thread(
        () -> {
          Area province = null, city = null, area = null;
          if (areaList == null) {
            // Loads on this worker thread if nothing has loaded yet; after sync the list is
            // non-null, so the loop below is safe to start.
            sync(activity);
          }
          for (Area _province : areaList) {
            if (TextUtils.equals(_province.getName(), provinceName)) {
              province = _province;
              break;
            }
          }
          if (province != null && province.getChildList() != null) {
            // cityName is not consulted in this branch, so a province with one city yields that
            // city even when cityName is empty or different.
            if (province.getChildList().size() == 1) {
              // single child: take it as the city
              city = province.getChildList().get(0);
            } else if (!TextUtils.isEmpty(cityName)) {
              for (Area _city : province.getChildList()) {
                if (TextUtils.equals(_city.getName(), cityName)) {
                  city = _city;
                  break;
                }
              }
            }
          }
          // The area is looked up only inside the matched city; a missing province or city leaves
          // the lower levels null.
          if (city != null && city.getChildList() != null) {
            for (Area _area : city.getChildList()) {
              if (TextUtils.equals(_area.getName(), areaName)) {
                area = _area;
                break;
              }
            }
          }
          if (callback != null) {
            // Copies into final locals because the UI lambda cannot capture the variables
            // reassigned above.
            Area provinceFinal = province;
            Area cityFinal = city;
            Area areaFinal = area;
            // The result is delivered on the UI thread; exceptions thrown by the callback are
            // printed, not propagated.
            activity.runOnUiThread(() -> {
              try {
                callback.onFound(provinceFinal, cityFinal, areaFinal);
              } catch (Throwable e) {
                e.printStackTrace();
              }
            });
          }
        }
    ).start();
  }

  public synchronized static void findAreaAndParentsByCode(Activity activity, int areaCode, AreaFindCallback callback) {
    // Zero or negative codes are answered at once on the calling thread with three nulls.
    if (areaCode <= 0) {
      if (callback != null) {
        try {
          callback.onFound(null, null, null);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
      return;
    }
    new Thread(
        () -> {
          if (areaList == null) {
            sync(activity);
          }
          // Walks up two parent links from the matched entry; for a province code both parent
          // lookups return null, and for a city code only the last one does.
          Area area = recursionFindAreaByCode(areaList, areaCode);
          Area city = recursionFindAreaParent(areaList, area);
          Area province = recursionFindAreaParent(areaList, city);
          if (callback != null) {
            activity.runOnUiThread(
                () -> {
                  try {
                    // Results are shifted left so the first argument holds the topmost level
                    // found: for city code 110100, area is the city and city is its province, so
                    // the callback gets (province, city, null).
                    if (province != null && city != null && area != null) {
                      callback.onFound(province, city, area);
                    } else if (province == null && city != null && area != null) {
                      callback.onFound(city, area, null); // two levels found
                    } else if (province == null && city == null && area != null) {
                      callback.onFound(area, null, null); // top level only
                    } else {
                      callback.onFound(null, null, null);
                    }
                  } catch (Throwable e) {
                    e.printStackTrace();
                  }
                }
            );
          }
        }
    ).start();
  }

  //
  // public
  //

  public synchronized static List<Area> sync(Context context) {
    // The list is published only once parsed, so a caller that does not wait for this lock never
    // takes a half-loaded empty list for the data; a failed parse leaves an empty list.
    if (areaList == null) {
      analysis(context);
      if (areaList == null) areaList = new ArrayList<>();
    }
    return areaList;
  }

  public static void async(final Activity activity, final AreaAnalysisCallback callback) {
    // When the list is already loaded, the callback runs immediately on the caller's thread with
    // no loading dialog; otherwise it runs later on the UI thread.
    if (areaList != null) {
      if (callback != null) {
        callback.onOver(areaList);
      }
      return;
    }
    // This show pairs with the hide in the UI-thread block below, which runs after sync whatever
    // the parse produced.
    NetLoading.getInstance().show(activity);
    new Thread(() -> {

      // parse on a background thread
      sync(activity);

      activity.runOnUiThread(() -> {
        NetLoading.getInstance().hide();
        if (callback != null) {
          callback.onOver(areaList);
        }
      });
    }).start();
  }

  public static String toAreaString(Area province, Area city, Area area) {
    // Names are joined with no separator, and a city named like its province is skipped, so ("A",
    // "A", "B") gives "AB"; a null province or area adds nothing.
    String areaStr = province == null ? "" : province.getName();
    if (city != null && !TextUtils.equals(areaStr, city.getName())) {// skip city named like its province
      areaStr += city.getName();
    }
    areaStr += area == null ? "" : area.getName();
    return areaStr;
  }

  public static int toAreaCode(Area province, Area city, Area area) {
    // Returns the most specific positive code: with area 110105 and city 110100, the result is
    // 110105; 0 when none is positive.
    if (area != null && area.getCode() > 0) return area.getCode();
    if (city != null && city.getCode() > 0) return city.getCode();
    if (province != null && province.getCode() > 0) return province.getCode();
    return 0;
  }

  // builds nest_area.json and simple_area.json from source_area.txt
  public static void main(String[] args) {
    try {
      String pathNew = "D:\\workspace\\Android_studio\\A_TDemo\\base-android\\alib\\src\\main\\assets";
      File fileIn = new File(pathNew + "\\source_area.txt");
      FileReader fr = new FileReader(fileIn);
      BufferedReader br = new BufferedReader(fr);
      String line;
      // level records the last header line seen (0 after a province, 1 after a city);
      // currentJsonParent is the object that the following area lines attach to.
      int level = -1;
      JSONArray simpleJsonList = new JSONArray();
      JSONArray nestJsonList = new JSONArray();
      JSONObject currentJsonParent = null; // province or city
      while ((line = br.readLine()) != null) {

        // Each line holds a code, a marker word and a name; splitting on the marker puts the code
        // before it and the name after. A line containing "province" is taken as a province even
        // if it also holds another marker.
        if (line.contains("province")) {
          String[] strings = line.split("province");

          String code = strings[0];
          String name = strings[1];

          // The argument true keeps insertion order, so the written JSON lists keys in the order
          // they are put.
          JSONObject jo = new JSONObject(true);
          jo.put("code", code);
          jo.put("name", name);
          jo.put("parentCode", "0");
          jo.put("provinceCode", code);
          simpleJsonList.add(jo);

          // The flat and nested lists get separate objects, so the childList added here stays out
          // of the flat output.
          currentJsonParent = new JSONObject(true);
          currentJsonParent.put("code", code);
          currentJsonParent.put("name", name);
          currentJsonParent.put("parentCode", "0");
          currentJsonParent.put("provinceCode", code);
          currentJsonParent.put("childList", new JSONArray());
          nestJsonList.add(currentJsonParent);
          level = 0;

        }

        else if (line.contains("city")) {
          String[] strings = line.split("city");

          String code = strings[0];
          String name = strings[1];

          JSONObject jo = new JSONObject(true);
          jo.put("code", code);
          jo.put("name", name);

          JSONObject joParent = new JSONObject(true);
          joParent.put("code", code);
          joParent.put("name", name);

          // attach to the province sharing the first two code digits
          for (Object obj : nestJsonList) {
            // Compares the first two characters of the code strings; only the first matching
            // province receives the city.
            if (((JSONObject) obj).getString("code").substring(0, 2)
                .equals(code.substring(0, 2))) {
              jo.put("parentCode", ((JSONObject) obj).getString("code"));
              jo.put("provinceCode", ((JSONObject) obj).getString("code"));
              simpleJsonList.add(jo);

              joParent.put("parentCode", ((JSONObject) obj).getString("code"));
              joParent.put("provinceCode", ((JSONObject) obj).getString("code"));
              ((JSONObject) obj).getObject("childList", JSONArray.class).add(joParent);
              break;
            }
          }

          // Following area lines attach to this city through currentJsonParent until the next
          // header line.
          currentJsonParent = joParent;
          currentJsonParent.put("childList", new JSONArray());
          level = 1;
        }

        else if (line.contains("area")) {
          String[] strings = line.split("area");

          String code = strings[0];
          String name = strings[1];

          JSONObject jo = new JSONObject(true);
          jo.put("code", code);
          jo.put("name", name);

          JSONObject joChild = new JSONObject(true);
          joChild.put("code", code);
          joChild.put("name", name);

          if (level == 0) {
            // area directly under a province: wrap it in a city copied from the province
            JSONArray nestList = currentJsonParent.getObject("childList", JSONArray.class);
            JSONObject cityZXS = null;
            JSONArray childList;
            // The wrapper city copies the province's own code and name and is created only at the
            // first area; later areas reuse nestList.get(0). The wrapper never enters the flat
            // list.
            if (nestList.size() == 0) { // first add
              cityZXS = new JSONObject(true);
              cityZXS.put("code", currentJsonParent.getString("code"));
              cityZXS.put("name", currentJsonParent.getString("name"));
              cityZXS.put("parentCode", currentJsonParent.getString("code"));
              cityZXS.put("provinceCode", currentJsonParent.getString("code"));
              childList = new JSONArray();
              cityZXS.put("childList", childList);
              nestList.add(cityZXS);
            } else {
              cityZXS = (JSONObject) nestList.get(0);
              childList = cityZXS.getObject("childList", JSONArray.class);
            }
            // In the flat list these areas point to the wrapper's code, which is the province's
            // own code.
            jo.put("parentCode", cityZXS.getString("code"));
            jo.put("provinceCode", currentJsonParent.getString("code"));
            simpleJsonList.add(jo);

            joChild.put("parentCode", cityZXS.getString("code"));
            joChild.put("provinceCode", currentJsonParent.getString("code"));
            childList.add(joChild);
          } else {
            // After a city line, provinceCode is read from the city, which took it from its
            // province.
            jo.put("parentCode", currentJsonParent.getString("code"));
            jo.put("provinceCode", currentJsonParent.getString("provinceCode"));
            simpleJsonList.add(jo);

            JSONArray childList = currentJsonParent.getObject("childList", JSONArray.class);

            joChild.put("parentCode", currentJsonParent.getString("code"));
            joChild.put("provinceCode", currentJsonParent.getString("provinceCode"));
            childList.add(joChild);
          }

        } else {
          // A line without any of the three markers stops the build before anything is written,
          // because output happens after the loop.
          throw new RuntimeException("数据解析出错");
        }
      }
      br.close();
      // Existing outputs are deleted and rewritten in full; nest_area.json is the asset that
      // getAssetsAreaJson reads.
      File fileOut = new File(pathNew + "\\nest_area.json");
      if (fileOut.exists()) {
        fileOut.delete();
      }
      FileWriter fileWriter = new FileWriter(fileOut);
      fileWriter.write(JSONObject.toJSONString(
          nestJsonList,
          SerializerFeature.PrettyFormat
      ));
      fileWriter.close();
      File fileOut2 = new File(pathNew + "\\simple_area.json");
      if (fileOut2.exists()) {
        fileOut2.delete();
      }
      FileWriter fileWriter2 = new FileWriter(fileOut2);
      fileWriter2.write(JSONObject.toJSONString(
          simpleJsonList,
          SerializerFeature.PrettyFormat
      ));
      fileWriter2.close();

      // sizeNest starts at the province count and adds each real city and every area; wrapper
      // cities, whose code equals their province's, go to sizeZXS instead, so sizeNest can be
      // compared with sizeSimple.
      int sizeSimple = simpleJsonList.size();
      int sizeNest = nestJsonList.size();
      int sizeZXS = 0;
      Iterator<Object> iterator = nestJsonList.iterator();
      while (iterator.hasNext()) {
        JSONObject jo = (JSONObject) iterator.next();
        JSONArray array = jo.getObject("childList", JSONArray.class);
        for (Object obj : array) {
          JSONObject jo2 = (JSONObject) obj;
          if (jo2.getString("code").equals(jo.getString("code"))) { // zxs
            sizeZXS++;
          } else {
            sizeNest++;
          }
          JSONArray array2 = jo2.getObject("childList", JSONArray.class);
          sizeNest += array2.size();
        }
      }
      System.out.println("sizeSimple = " + sizeSimple);
      System.out.println("sizeNest = " + sizeNest);
      System.out.println("sizeZXS = " + sizeZXS);

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

}
