/*
 * Shows a dialog that slides up from the bottom with up to three linked wheels for choosing a
 * province, a city and an area from AreaUtil.areaList, and hands the three selections to a
 * ChooseAreaCallback on confirm. Builder methods choose which levels get a leading "all" entry,
 * fix a province or city, and set a default area code; they must run before show(Activity), which
 * loads the area data asynchronously and resolves the fixed codes into Area objects before the
 * view is built. Data flows top-down: refreshProvinceData fills its wheel and calls
 * refreshCityData, which calls refreshAreaData, and each stores its choice in a selected field
 * that the next level reads. Wheel listeners restart this chain from the level that moved.
 */
package com.lorrovik.alib.ui.simple.choose.area;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lorrovik.alib.R;
import com.lorrovik.alib.base.BaseDialog;
import com.lorrovik.alib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseAreaDialog extends BaseDialog {
    /**
     * Each flag puts an Area.emptyAll entry at the head of that level's wheel and shifts every
     * requested index on that level by one.
     */
    boolean provinceShowAll = false;
    boolean cityShowAll = false;
    boolean areaShowAll = false;
    /**
     * Set by fixedProvince, fixedCity and area, with zero meaning not set; those methods clear or
     * move each other's codes, so the order of builder calls decides the result.
     */
    int fixedProvinceAreaCode = 0;
    int fixedCityAreaCode = 0;
    /**
     * Resolved from the codes in show(Activity) before the view is built; initPickerStyle and
     * initPickerData read them.
     */
    Area fixedProvinceArea = null;
    Area fixedCityArea = null;
    int defaultAreaCode = 0;
    WheelPicker provincePicker;
    WheelPicker cityPicker;
    WheelPicker areaPicker;
    LinearLayout contentLl;
    TextView confirmTv;

    ChooseAreaCallback chooseAreaCallback;
    /**
     * Current choice on each level, written by the refresh methods and wheel listeners and passed
     * to the callback on confirm; null when that level has no data.
     */
    Area selectedProvince;
    Area selectedCity;
    Area selectedArea;

    /**
     * Order matters: initView binds the fields every later step uses, the animation needs
     * contentLl, and listeners are set before initPickerData fills and positions the wheels.
     */
    @Override
    protected View createDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.choose_area_dialog, container, false);
        initView(view);
        initAnimation();
        initPickerStyle();
        initPickerListener();
        initPickerData();
        return view;
    }

    private void initView(View view) {
        confirmTv = view.findViewById(R.id.confirm_tv);
        provincePicker = view.findViewById(R.id.province_picker);
        cityPicker = view.findViewById(R.id.city_picker);
        areaPicker = view.findViewById(R.id.area_picker);
        contentLl = view.findViewById(R.id.content_ll);

        // Reports the current selections, any of which may be null, and dismisses whether or not a
        // callback was set.
        confirmTv.setOnClickListener(v -> {
            if (chooseAreaCallback != null) {
                chooseAreaCallback.onConfirm(selectedProvince, selectedCity, selectedArea);
            }
            dismiss();
        });
    }

    private void initAnimation() {
        // Slides contentLl up from one own height below into place over 100 ms; hideAnimation runs
        // the reverse path.
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        showAnimation.setDuration(100);
        TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        hideAnimation.setDuration(100);
        addAnimation(contentLl, showAnimation, hideAnimation);
    }

    private void initPickerStyle() {
        // The big text size is used whenever a province is fixed, the case in which initPickerData
        // hides the province wheel, and also the city wheel when a city is fixed.
        int selectTextSize = (int) (fixedProvinceArea != null ? getResources().getDimension(R.dimen.text_size_big) : getResources().getDimension(R.dimen.text_size_small));

        provincePicker.setCurved(true);
        provincePicker.setAtmospheric(true);
        provincePicker.setItemTextSize(selectTextSize);
        provincePicker.setSelectedItemTextColor(0xFF333333);

        cityPicker.setCurved(true);
        cityPicker.setAtmospheric(true);
        cityPicker.setItemTextSize(selectTextSize);
        cityPicker.setSelectedItemTextColor(0xFF333333);

        areaPicker.setCurved(true);
        areaPicker.setAtmospheric(true);
        areaPicker.setItemTextSize(selectTextSize);
        areaPicker.setSelectedItemTextColor(0xFF333333);
    }

    private void initPickerListener() {
        // Moving an upper wheel rebuilds every level below from index 0, which the refresh methods
        // shift past any "all" entry, so lower levels reset to their first real entry.
        provincePicker.setOnItemSelectedListener((picker, data, position) -> {
            selectedProvince = (Area) data;
            refreshCityData(0, 0);
        });

        cityPicker.setOnItemSelectedListener((picker, data, position) -> {
            selectedCity = (Area) data;
            refreshAreaData(0);
        });

        areaPicker.setOnItemSelectedListener((picker, data, position) -> selectedArea = (Area) data);
    }

    private void initPickerData() {
        try {
            // With a fixed city only the area wheel stays visible, but the province and city
            // wheels are still filled so that selectedProvince and selectedCity hold the fixed
            // ones.
            if (fixedCityArea != null) {
                provincePicker.setVisibility(View.GONE);
                cityPicker.setVisibility(View.GONE);
                refreshProvinceData(AreaUtil.areaList.indexOf(fixedProvinceArea), fixedProvinceArea.getChildList().indexOf(fixedCityArea), 0);
            } else if (fixedProvinceArea != null) {
                provincePicker.setVisibility(View.GONE);
                refreshProvinceData(AreaUtil.areaList.indexOf(fixedProvinceArea), 0, 0);
            } else {
                refreshProvinceData(0, 0, 0);
            }

            // The default is looked up after the first fill. The callback then refills only the
            // levels below the fixed one, so a fixed province or city is not replaced by the
            // default's parents; any missing part of the default leaves its index at 0.
            if (defaultAreaCode > 0) {
                AreaUtil.findAreaAndParentsByCode(getActivity(), defaultAreaCode, (provinceArea, cityArea, areaArea) -> {
                    try {
                        int provinceIndex = 0, cityIndex = 0, areaIndex = 0;
                        if (provinceArea != null) {
                            provinceIndex = AreaUtil.areaList.indexOf(provinceArea);
                            if (cityArea != null) {
                                cityIndex = provinceArea.getChildList().indexOf(cityArea);
                                if (areaArea != null) {
                                    areaIndex = cityArea.getChildList().indexOf(areaArea);
                                }
                            }
                        }

                        if (fixedCityArea != null) {
                            // selectedCity already holds the fixed city from the first fill, so
                            // only its areas are rebuilt.
                            refreshAreaData(areaIndex);
                        } else if (fixedProvinceArea != null) {
                            refreshCityData(cityIndex, areaIndex);
                        } else {
                            refreshProvinceData(provinceIndex, cityIndex, areaIndex);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.show("数据异常");
            dismiss();
        }
    }

    /**
     * Indexes are positions in AreaUtil.areaList. With an "all" entry they shift by one, so
     * province 2 becomes wheel position 3. An empty or null list leaves only the optional "all"
     * entry and a null selectedProvince.
     */
    private void refreshProvinceData(int provinceIndex, int cityIndex, int areaIndex) {
        List<Area> provinceList = new ArrayList<>();
        if (provinceShowAll) {
            provinceList.add(Area.emptyAll(null));
            provinceIndex += 1;
        }

        if (AreaUtil.areaList == null || AreaUtil.areaList.size() <= 0) {
            selectedProvince = null;
            refreshCityData(0, 0);
        } else {
            provinceList.addAll(AreaUtil.areaList);

            selectedProvince = provinceList.get(provinceIndex);
            refreshCityData(cityIndex, areaIndex);
        }
        // setData runs after the cascade, so the lower wheels are already filled when this one is
        // positioned; the bounds check skips positioning for an empty list or an index the list
        // cannot hold.
        provincePicker.setData(provinceList);
        if (provinceList.size() > 0 && provinceIndex >= 0 && provinceIndex < provinceList.size()) {
            provincePicker.setSelectedItemPosition(provinceIndex);
        }
    }

    /**
     * Same pattern one level down: the children of selectedProvince, or a null selectedCity when
     * the province has no children.
     */
    private void refreshCityData(int cityIndex, int areaIndex) {
        List<Area> cityList = new ArrayList<>();
        if (cityShowAll) {
            cityList.add(Area.emptyAll(selectedProvince));
            cityIndex += 1;
        }

        if (checkParentData(selectedProvince)) {
            cityList.addAll(selectedProvince.getChildList());

            selectedCity = cityList.get(cityIndex);
            refreshAreaData(areaIndex);
        } else {
            selectedCity = null;
            refreshAreaData(0);
        }
        cityPicker.setData(cityList);
        if (cityList.size() > 0 && cityIndex >= 0 && cityIndex < cityList.size()) {
            cityPicker.setSelectedItemPosition(cityIndex);
        }
    }

    /**
     * Lowest level: the wheel is made INVISIBLE, keeping its space, when selectedCity has no
     * children, and visible again once it has some.
     */
    private void refreshAreaData(int areaIndex) {
        List<Area> areaList = new ArrayList<>();
        if (areaShowAll) {
            areaList.add(Area.emptyAll(selectedCity));
            areaIndex += 1;
        }

        if (checkParentData(selectedCity)) {
            areaList.addAll(selectedCity.getChildList());

            selectedArea = areaList.get(areaIndex);
            areaPicker.setVisibility(View.VISIBLE);
        } else {
            selectedArea = null;
            areaPicker.setVisibility(View.INVISIBLE);
        }
        areaPicker.setData(areaList);
        if (areaList.size() > 0 && areaIndex >= 0 && areaIndex < areaList.size()) {
            areaPicker.setSelectedItemPosition(areaIndex);
        }
    }

    /**
     * True only for a non-null area with at least one child; every refresh checks this before
     * reading a child list.
     */
    private boolean checkParentData(Area parentArea) {
        return parentArea != null && parentArea.getChildList() != null && parentArea.getChildList().size() > 0;
    }

    public ChooseAreaDialog callback(ChooseAreaCallback chooseAreaCallback) {
        this.chooseAreaCallback = chooseAreaCallback;
        return this;
    }

    public ChooseAreaDialog showAll(boolean showAll) {
        this.provinceShowAll = showAll;
        this.cityShowAll = showAll;
        this.areaShowAll = showAll;
        return this;
    }

    public ChooseAreaDialog showAll(boolean province, boolean city, boolean area) {
        this.provinceShowAll = province;
        this.cityShowAll = city;
        this.areaShowAll = area;
        return this;
    }

    /**
     * Fixed codes that do not contain the default are cleared: with a fixed city set, a default
     * whose city code differs drops both the fixed city and the fixed province. Non-positive codes
     * change nothing, and fixed codes set after this call are not checked against the default.
     */
    public ChooseAreaDialog area(int areaCode) {
        if (areaCode > 0) {
            defaultAreaCode = areaCode;

            if (fixedCityAreaCode > 0 && AreaUtil.getCityCodeFromChildCode(defaultAreaCode) != fixedCityAreaCode) {
                fixedProvinceAreaCode = 0;
                fixedCityAreaCode = 0;
            } else if (fixedProvinceAreaCode > 0 && AreaUtil.getProvinceCodeFromChildCode(defaultAreaCode) != fixedProvinceAreaCode) {
                fixedProvinceAreaCode = 0;
                fixedCityAreaCode = 0;
            }
        }
        return this;
    }

    /**
     * A fixed city from another province is dropped, while one inside this province is kept.
     */
    public ChooseAreaDialog fixedProvince(int fixedAreaCode) {
        if (fixedAreaCode > 0) {
            fixedProvinceAreaCode = fixedAreaCode;
            if (fixedCityAreaCode > 0 && fixedProvinceAreaCode != AreaUtil.getProvinceCodeFromChildCode(fixedCityAreaCode)) {
                fixedCityAreaCode = 0;
            }
        }
        return this;
    }

    /**
     * Also fixes the city's province. Unlike fixedProvince, this moves a fixed province to the
     * city's province instead of dropping it.
     */
    public ChooseAreaDialog fixedCity(int fixedAreaCode) {
        if (fixedAreaCode > 0) {
            fixedCityAreaCode = fixedAreaCode;
            if (AreaUtil.getProvinceCodeFromChildCode(fixedCityAreaCode) != fixedProvinceAreaCode) {
                fixedProvinceAreaCode = AreaUtil.getProvinceCodeFromChildCode(fixedCityAreaCode);
            }
        }
        return this;
    }

    public void show(Activity activity) {
        // The fixed codes are resolved inside the load callback, after the data exists and before
        // showing, because createDialogView reads fixedProvinceArea and fixedCityArea.
        AreaUtil.async(activity, areaList -> {
            fixedProvinceArea = AreaUtil.findProvinceByProvinceCode(fixedProvinceAreaCode);
            fixedCityArea = AreaUtil.findCityByCityCode(fixedCityAreaCode);

            show(activity.getFragmentManager(), "ChooseAreaDialog");
        });
    }

    /**
     * Factory for chaining, e.g. get().showAll(true).callback(cb).show(activity).
     */
    public static ChooseAreaDialog get() {
        return new ChooseAreaDialog();
    }

    /**
     * Shortcut for a dialog with default options and only a callback.
     */
    public static void show(Activity activity, ChooseAreaCallback chooseAreaCallback) {
        get().callback(chooseAreaCallback).show(activity);
    }
}
