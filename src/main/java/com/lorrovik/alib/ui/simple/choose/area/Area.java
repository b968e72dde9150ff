package com.lorrovik.alib.ui.simple.choose.area;

import java.util.List;

/**
 * One level of the area tree in nest_area.json. Codes are six digits: province, city, area.
 */
public class Area {
    private int code;
    private String name;
    private int parentCode;
    private int provinceCode;
    private List<Area> childList;

    /**
     * The "all" entry of a level under parent: code 0, so toAreaCode falls back to the parent.
     */
    public static Area emptyAll(Area parent) {
        Area all = new Area();
        all.name = "全部";
        if (parent != null) {
            all.parentCode = parent.code;
            all.provinceCode = parent.provinceCode;
        }
        return all;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParentCode() {
        return parentCode;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public int getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(int provinceCode) {
        this.provinceCode = provinceCode;
    }

    public List<Area> getChildList() {
        return childList;
    }

    public void setChildList(List<Area> childList) {
        this.childList = childList;
    }

    /**
     * What a wheel shows.
     */
    @Override
    public String toString() {
        return name;
    }
}
