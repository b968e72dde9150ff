/*
 * Robolectric tests check area lookups in AreaUtil, the area and date choosing dialogs, and
 * AreaUtil.main, which builds the area asset files from a source list, all hosted in a
 * TransparentActivity. Lookups answer through a callback with a province, city and area triple,
 * where a missing level is null. Answers may arrive on another thread, so they are collected in a
 * list and await polls for the oldest one. The main test writes its source into a fixed folder and
 * deletes every file it touches when it is done.
 */
package com.lorrovik.alib.ui.simple.choose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import cn.obtafen.wanyuanyun.Wait;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lorrovik.alib.R;
import com.lorrovik.alib.base.TransparentActivity;
import com.lorrovik.alib.ui.simple.choose.area.Area;
import com.lorrovik.alib.ui.simple.choose.area.AreaUtil;
import com.lorrovik.alib.ui.simple.choose.area.ChooseAreaDialog;
import com.lorrovik.alib.ui.simple.choose.date.ChooseDateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChooseTest {
    private Activity activity;
    /**
     * Each lookup callback adds one triple; await removes the oldest, so lookups are awaited in
     * the order they were made.
     */
    private final List<Area[]> found = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(TransparentActivity.class);
    }

    private Area[] await() {
        Wait.until(() -> !found.isEmpty());
        return found.remove(0);
    }

    @Test
    public void findsAreasByCodeAndByNames() throws Exception {
        // While one thread parses, a lookup that reads the list never finds it loaded but empty.
        java.lang.reflect.Field loaded = AreaUtil.class.getDeclaredField("areaList");
        loaded.setAccessible(true);
        // Clearing the static list forces the next sync to parse; the loop waits until the field
        // is published or the parsing thread ends, and the list it then sees must already be
        // filled.
        loaded.set(null, null);
        Thread parsing = new Thread(() -> AreaUtil.sync(activity));
        parsing.start();
        while (loaded.get(null) == null && parsing.isAlive()) {
            Thread.onSpinWait();
        }
        assertFalse(((List<?>) loaded.get(null)).isEmpty());

        List<Area> provinces = AreaUtil.sync(activity);
        assertEquals("北京市", provinces.get(0).getName());

        // A district code gives all three levels: toAreaString joins their names, and toAreaCode
        // returns the deepest level's code.
        AreaUtil.findAreaAndParentsByCode(activity, 440106, (p, c, a) -> found.add(new Area[]{p, c, a}));
        Area[] tianhe = await();
        assertEquals("广东省广州市天河区", AreaUtil.toAreaString(tianhe[0], tianhe[1], tianhe[2]));
        assertEquals(440106, AreaUtil.toAreaCode(tianhe[0], tianhe[1], tianhe[2]));

        AreaUtil.findAreaAndParentsByCode(activity, 440300, (p, c, a) -> found.add(new Area[]{p, c, a}));
        // A city code gives a null area, and toAreaCode with no area falls back to the city's
        // 440300.
        Area[] shenzhen = await();
        assertEquals("广东省", shenzhen[0].getName());
        assertEquals("深圳市", shenzhen[1].getName());
        assertNull(shenzhen[2]);
        assertEquals(440300, AreaUtil.toAreaCode(shenzhen[0], shenzhen[1], null));

        // Beijing's districts sit under a city copied from the province: the city is skipped in the name.
        AreaUtil.findAreaAndParentsByNames(activity, "北京市", "任意", "朝阳区", (p, c, a) -> found.add(new Area[]{p, c, a}));
        Area[] chaoyang = await();
        assertEquals(110000, chaoyang[1].getCode());
        assertEquals(110105, chaoyang[2].getCode());
        assertEquals("北京市朝阳区", AreaUtil.toAreaString(chaoyang[0], chaoyang[1], chaoyang[2]));

        AreaUtil.findAreaAndParentsByCode(activity, 0, (p, c, a) -> found.add(new Area[]{p, c, a}));
        // No await here: the test expects an unknown code to be answered, with a null province,
        // before the call returns.
        assertNull(found.remove(0)[0]);
    }

    private View showAreaDialog(ChooseAreaDialog dialog) {
        dialog.show(activity);
        // The dialog is shown through a transaction, so the test waits until this very instance is
        // registered under the tag.
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("ChooseAreaDialog") == dialog);
        return dialog.getView();
    }

    @Test
    public void areaDialogConfirmsFixedProvinceOrCityAndDefaultArea() {
        List<Area[]> confirmed = new ArrayList<>();
        // With fixedProvince 130000 the province picker is hidden, and confirming without touching
        // anything returns the default area 130203 with its city and province.
        View view = showAreaDialog(ChooseAreaDialog.get().showAll(false, false, true).fixedProvince(130000).area(130203)
                .callback((p, c, a) -> confirmed.add(new Area[]{p, c, a})));
        assertEquals(View.GONE, view.findViewById(R.id.province_picker).getVisibility());
        view.findViewById(R.id.confirm_tv).performClick();
        assertEquals("河北省唐山市路北区", AreaUtil.toAreaString(confirmed.get(0)[0], confirmed.get(0)[1], confirmed.get(0)[2]));

        // A fixed city alone also fixes its province.
        view = showAreaDialog(ChooseAreaDialog.get().fixedCity(440300).callback((p, c, a) -> confirmed.add(new Area[]{p, c, a})));
        assertEquals(View.GONE, view.findViewById(R.id.province_picker).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.city_picker).getVisibility());
        view.findViewById(R.id.confirm_tv).performClick();
        assertEquals("广东省深圳市罗湖区", AreaUtil.toAreaString(confirmed.get(1)[0], confirmed.get(1)[1], confirmed.get(1)[2]));
    }

    @Test
    public void dateDialogRaisesADateBelowItsMinimum() {
        Calendar min = Calendar.getInstance();
        // clear() drops every time field, so min is midnight on 10 May 2030; the selected 3 July
        // 2029 lies below it, and confirm returns the minimum instead.
        min.clear();
        min.set(2030, Calendar.MAY, 10);
        List<Date> confirmed = new ArrayList<>();
        ChooseDateDialog.get().selectedDate("2029-07-03").minDate(min.getTime()).callback(confirmed::add).show(activity);
        shadowOf(Looper.getMainLooper()).idle();

        activity.getFragmentManager().findFragmentByTag("ChooseDateDialog").getView().findViewById(R.id.confirm_tv).performClick();
        Calendar chosen = Calendar.getInstance();
        chosen.setTime(confirmed.get(0));
        assertEquals(2030, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, chosen.get(Calendar.MONTH));
        assertEquals(10, chosen.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void mainBuildsTheAreaFilesFromItsSource() throws Exception {
        // main reads and writes this fixed absolute folder, so the test puts its source there and
        // removes all three files afterwards.
        String dir = "D:\\workspace\\Android_studio\\A_TDemo\\base-android\\alib\\src\\main\\assets";
        File source = new File(dir + "\\source_area.txt");
        File nest = new File(dir + "\\nest_area.json");
        File simple = new File(dir + "\\simple_area.json");
        // Each source line is a code, a level word and a name; this sample has two provinces, one
        // city and two districts.
        Files.write(source.toPath(), ("110000province北京市\n110101area东城区\n130000province河北省\n"
                + "130100city石家庄市\n130102area长安区\n").getBytes("UTF-8"));
        try {
            AreaUtil.main(new String[0]);
            JSONArray tree = JSON.parseArray(new String(Files.readAllBytes(nest.toPath()), "UTF-8"));
            // Beijing, which has no city line, gets a city carrying the province code 110000, with
            // 东城区 under it; Hebei's district keeps parentCode 130100.
            assertEquals("110000", tree.getJSONObject(0).getJSONArray("childList").getJSONObject(0).getString("code"));
            assertEquals("东城区", tree.getJSONObject(0).getJSONArray("childList").getJSONObject(0).getJSONArray("childList").getJSONObject(0).getString("name"));
            assertEquals("130100", tree.getJSONObject(1).getJSONArray("childList").getJSONObject(0).getJSONArray("childList").getJSONObject(0).getString("parentCode"));
            // The simple file holds one entry per source line, 5 here.
            assertEquals(5, JSON.parseArray(new String(Files.readAllBytes(simple.toPath()), "UTF-8")).size());
        } finally {
            // The non-short-circuit & runs all three deletes even if one of them fails.
            assertTrue(source.delete() & nest.delete() & simple.delete());
        }
    }
}
