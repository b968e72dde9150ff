/*
 * Keeps one check flag per list item, parallel to the base adapter's item list, and turns check
 * requests into flag changes, a view refresh and listener callbacks. Every single-item change goes
 * through checkOne, which enforces maxCheckedNum and switches to single-choice behaviour when the
 * limit is 1. Bulk operations (checkList, checkAll, uncheckAll) set flags directly and fire only
 * the whole-list listener. The read side selects items by flag and, by reflection, pulls a named
 * field out of each selected item, returning it as a list, a joined string or a typed array.
 * refresh and loadMore keep the flag list the same length as the item list.
 */
package com.lorrovik.alib.base;

import android.content.Context;
import android.text.TextUtils;

import com.lorrovik.alib.utils.ToastUtils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description: 有选择状态的适配器
 */

public abstract class BaseCheckAdaptor<E> extends BaseAdaptor<E> {
    /**
     * Upper bound on checked items; the default means no practical limit, and a value of 1 makes
     * checkOne behave as a single-choice group.
     */
    protected int maxCheckedNum = Integer.MAX_VALUE;

    protected OnCheckChangeOneListener onCheckChangeOneListener;
    protected OnCheckChangeListener onCheckChangeListener;

    /**
     * Flag i belongs to item i of mList; every position lookup relies on the two lists staying
     * aligned.
     */
    protected ArrayList<Boolean> mCheckList = new ArrayList<>();
    /**
     * checkedNum counts true flags and is updated step by step rather than recounted;
     * lastCheckPosition is the most recently checked position, or -1 after a reset.
     */
    protected int lastCheckPosition, checkedNum;

    public BaseCheckAdaptor(Context context) {
        this(context, null);
    }

    public BaseCheckAdaptor(Context context, List<E> list) {
        super(context, list);
        // One false flag per initial item, so the adapter starts with nothing checked.
        for (int i = 0; i < mList.size(); i++) {
            mCheckList.add(false);
        }
        checkedNum = 0;
        lastCheckPosition = -1;
    }

    //超出最多可选数时提示

    //Prompt when the maximum number of checked items is exceeded.

    protected void overRangingTips() {
        ToastUtils.show("最多选择" + maxCheckedNum + "项");
    }

    public void setMaxCheckedNum(int max) {
        maxCheckedNum = max;
    }

    @Override
    public void refresh(List<E> list) {
        // Check state is cleared before the base replaces the list, so old flags never carry over
        // to the new items, and one false flag is added per new item, as loadMore does.
        mCheckList.clear();
        checkedNum = 0;
        lastCheckPosition = -1;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                mCheckList.add(false);
            }
        }
        super.refresh(list);
    }

    @Override
    public void loadMore(List<E> list) {
        // New flags are appended before the base appends the items, so the new items start
        // unchecked at matching indexes.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                mCheckList.add(false);
            }
        }
        super.loadMore(list);
    }

    public void setOnCheckChangeOneListener(OnCheckChangeOneListener onCheckChangeOneListener) {
        this.onCheckChangeOneListener = onCheckChangeOneListener;
    }

    public void setOnCheckChangeListener(OnCheckChangeListener l) {
        onCheckChangeListener = l;
    }

    private void callCheckChangeListener(int checkPos, int uncheckPos) {
        // The per-item listener is skipped when both positions are -1, so checkAll, uncheckAll and
        // checkList notify only the whole-list listener.
        if (checkPos != -1 || uncheckPos != -1) {
            if (onCheckChangeOneListener != null) {
                onCheckChangeOneListener.onCheckChangeOne(checkPos, uncheckPos, isCheckAll());
            }
        }

        if (onCheckChangeListener != null) {
            onCheckChangeListener.onCheckChange(isCheckAll());
        }
    }

    /**
     * 返回所有被选中或未选中的对象
     *
     * @param isCheck 需要返回的对象选中状态
     * @return 选中状态与isCheck相同的对象
     */
    public ArrayList<E> getListByCheck(boolean isCheck) {
        ArrayList<E> array = new ArrayList<>();
        // Positions with no flag count as unchecked, through isOutOfBounds.
        for (int i = 0; i < mList.size(); i++) {
            if (isCheckItem(i) == isCheck) {
                array.add(mList.get(i));
            }
        }
        return array;
    }

    /**
     * 返回所有被选中或未选中的对象的指定字段值
     *
     * @param fieldKey       字段名
     * @param isCheck        选中状态
     * @param isAutoSelfNull 为false时跳过值为null的字段
     */
    public <F> ArrayList<F> getFieldListByCheck(String fieldKey, boolean isCheck, boolean isAutoSelfNull) {
        ArrayList<F> array = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (isCheckItem(i) == isCheck) {
                try {
                    Object item = mList.get(i);
                    // Item and field are resolved per item, so items of different subclasses can
                    // each supply the field.
                    Field field = getFieldAllAble(item.getClass(), fieldKey);
                    field.setAccessible(true);
                    Object obj = field.get(item);
                    // With isAutoSelfNull false, null field values are left out, so the result can
                    // be shorter than the number of matching items.
                    if (obj != null || isAutoSelfNull) {
                        array.add((F) obj);
                    }
                } catch (Throwable e) {
                    // A lookup or access failure still contributes a null entry, so the int,
                    // double and boolean variants see null there and substitute their default.
                    e.printStackTrace();
                    array.add((F) null);
                }
            }
        }
        return array;
    }

    public <F> ArrayList<F> getFieldListByCheck(String fieldKey, boolean isCheck) {
        ArrayList<F> array = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (isCheckItem(i) == isCheck) {
                try {
                    E item = mList.get(i);
                    Field field = getFieldAllAble(item.getClass(), fieldKey);
                    field.setAccessible(true);
                    Object o = field.get(item);
                    array.add((F) o);
                } catch (Throwable e) {
                    e.printStackTrace();
                    array.add(null);
                }
            }
        }
        return array;
    }

    // 允许抽象基类
    private Field getFieldAllAble(Class<?> cls, String fieldName) throws NullPointerException {
        try {
            // The superclass walk ends past Object with a null class; that NullPointerException is
            // how a missing field surfaces to callers.
            if (cls == null) {
                throw new NullPointerException("clazz is null");
            }
            return cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            // Searches superclasses, so fields declared in an abstract base class are found as
            // well.
            return getFieldAllAble(cls.getSuperclass(), fieldName);
        }
    }

    public String getFieldsByCheck(String fieldKey, String strSeparate, boolean isCheck) {
        // Null values are included and print as "null"; e.g. values "a", null, "b" with separator
        // "," give "a,null,b", and no matching items give "".
        List<Object> array = getFieldListByCheck(fieldKey, isCheck);
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            str.append(array.get(i));
            if (i != (array.size() - 1)) {
                str.append(strSeparate);
            }
        }
        return str.toString();
    }

    /**
     * The array has the field's declared type (a primitive field gives its wrapper type), so a
     * String field can be held as String[].
     */
    public <F> F[] getFieldArrayByCheck(String fieldKey, boolean isCheckItem) {
        List<F> list = getFieldListByCheck(fieldKey, isCheckItem);
        // The element type is taken from the first item's field; an empty adapter gives Object[],
        // and a missing field on a non-empty list throws here, because this lookup is not caught.
        Class<?> type = mList.isEmpty() ? Object.class : getFieldAllAble(mList.get(0).getClass(), fieldKey).getType();
        if (type.isPrimitive()) {
            // Boxing a default element of a one-slot primitive array yields the wrapper class;
            // e.g. int gives an Integer value, so the result becomes Integer[] and toArray can
            // store the boxed values.
            type = Array.get(Array.newInstance(type, 1), 0).getClass();
        }
        return list.toArray((F[]) Array.newInstance(type, 0));
    }

    public int[] getFieldIntArrayByCheck(String fieldKey, int defaultNull, boolean isCheckItem) {
        // The field is expected to hold Integer values; null entries become defaultNull, e.g.
        // values 3, null, 7 with default 0 give {3, 0, 7}.
        List<Integer> list = getFieldListByCheck(fieldKey, isCheckItem);
        int[] intArray = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                intArray[i] = list.get(i);
            } else {
                intArray[i] = defaultNull;
            }
        }
        return intArray;
    }

    public double[] getFieldDoubleArrayByCheck(String fieldKey, double defaultNull, boolean isCheckItem) {
        List<Double> list = getFieldListByCheck(fieldKey, isCheckItem);
        double[] array = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                array[i] = list.get(i);
            } else {
                array[i] = defaultNull;
            }
        }
        return array;
    }

    public boolean[] getFieldBooleanArrayByCheck(String fieldKey, boolean defaultNull, boolean isCheckItem) {
        List<Boolean> list = getFieldListByCheck(fieldKey, isCheckItem);
        boolean[] array = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null) {
                array[i] = list.get(i);
            } else {
                array[i] = defaultNull;
            }
        }
        return array;
    }

    public String getCheckedFields(String fieldKey, String strSeparate) {
        return getFieldsByCheck(fieldKey, strSeparate, true);
    }

    public String getUnCheckedFields(String fieldKey, String strSeparate) {
        return getFieldsByCheck(fieldKey, strSeparate, false);
    }

    public <F> F[] getCheckedFieldArray(String fieldKey) {
        return getFieldArrayByCheck(fieldKey, true);
    }

    public <F> F[] getUnCheckedFieldArray(String fieldKey) {
        return getFieldArrayByCheck(fieldKey, false);
    }

    public int[] getCheckedFieldIntArray(String fieldKey) {
        // Unreadable or null values become 0 here and in the other unchecked/checked numeric
        // shortcuts; the boolean ones take the default from the caller.
        return getFieldIntArrayByCheck(fieldKey, 0, true);
    }

    public int[] getUnCheckedFieldIntArray(String fieldKey) {
        return getFieldIntArrayByCheck(fieldKey, 0, false);
    }

    public double[] getCheckedFieldDoubleArray(String fieldKey) {
        return getFieldDoubleArrayByCheck(fieldKey, 0, true);
    }

    public double[] getUnCheckedFieldDoubleArray(String fieldKey) {
        return getFieldDoubleArrayByCheck(fieldKey, 0, false);
    }

    public boolean[] getCheckedFieldBooleanArray(String fieldKey, boolean defaultNull) {
        return getFieldBooleanArrayByCheck(fieldKey, defaultNull, true);
    }

    public boolean[] getUnCheckedFieldBooleanArray(String fieldKey, boolean defaultNull) {
        return getFieldBooleanArrayByCheck(fieldKey, defaultNull, false);
    }

    //判断是否有该项的状态是勾选

    //determines whether the state of the item is check.

    public boolean isCheckItem(int position) {
        return getItemCheck(position);
    }

    //判断是否有该项的状态是勾选

    //determines whether the state of the item is check.

    public boolean getItemCheck(int position) {
        // Any position without a flag, including -1 from a failed indexOf, reads as unchecked
        // rather than throwing.
        if (isOutOfBounds(position)) {
            return false;
        }

        return mCheckList.get(position);
    }

    //处理position越界问题

    //Handling position out-of-bounds
    private boolean isOutOfBounds(int position) {
        if (position < 0 || (position >= mCheckList.size())) {
            return true;
        }
        return false;
    }

    public boolean isCheckAll() {
        // An empty adapter never counts as all checked, because checkedNum must be positive.
        return checkedNum > 0 && checkedNum == mCheckList.size();
    }

    public boolean isCheckNone() {
        return checkedNum == 0;
    }

    //选中按钮或取消选择

    //Select the button or cancel the selection
    public void checkOne(int position, boolean check) {
        // Out-of-range positions, including -1 from indexOf, make every check helper a silent
        // no-op.
        if (isOutOfBounds(position)) {
            return;
        }

        boolean oldCheck = getItemCheck(position);
        // Returning on an unchanged state keeps checkedNum from drifting and avoids a refresh and
        // callbacks with nothing to report.
        if (oldCheck == check) {
            return;
        }

        if (check) {//check

            // Single-choice mode: e.g. item 2 is checked and checkOne(5, true) is called, so all
            // flags clear, item 5 is set, the count is 1, and listeners get (5, 2).
            if(maxCheckedNum == 1){
                // Every other item is unchecked, not only lastCheckPosition: checkList may have
                // checked several.
                Collections.fill(mCheckList, false);
                mCheckList.set(position, true);
                checkedNum = 1;
                notifyDataSetChanged(); // 通知系统刷新数据
                callCheckChangeListener(position, lastCheckPosition);
                lastCheckPosition = position;
                return;
            }

            // E.g. with a limit of 3 and 3 items checked, a fourth check shows the "最多选择3项" toast
            // and changes nothing.
            if (checkedNum < maxCheckedNum) {
                mCheckList.set(position, true);
                checkedNum++;
                notifyDataSetChanged(); // 通知系统刷新数据
                callCheckChangeListener(position, -1);
                lastCheckPosition = position;
            } else {
                overRangingTips();
            }

        } else {//uncheck
            mCheckList.set(position, false);
            // The count is lowered only here because the early return above guarantees the flag
            // was true.
            checkedNum--;
            notifyDataSetChanged(); // 通知系统刷新数据
            callCheckChangeListener(-1, position);
        }
    }

    public void checkList(ArrayList<E> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (E e : list) {
            // Matching uses equals against every item, so each equal item in the adapter is
            // checked; null entries in the argument are skipped, and only newly set flags raise
            // checkedNum.
            for (int i = 0; e != null && i < mList.size(); i++) {
                if (e.equals(mList.get(i))) {
                    if (!mCheckList.get(i)) {
                        mCheckList.set(i, true);
                        checkedNum++;
                    }
                }
            }
        }
        notifyDataSetChanged(); // 通知系统刷新数据
        callCheckChangeListener(-1, -1);
    }

    //选中按钮或取消选择此状态

    //Select of the state.
    public void checkAuto(E item) {
        int mPosition = mList.indexOf(item);
        // Toggles the item's current state; an item not in the list gives -1, which checkOne
        // ignores.
        checkOne(mPosition, !getItemCheck(mPosition));
    }

    public void checkAuto(int mPosition) {
        checkOne(mPosition, !getItemCheck(mPosition));
    }

    //选中按钮

    //Select the button
    public void checkOne(E item) {
        int mPosition = mList.indexOf(item);
        checkOne(mPosition, true);
    }

    public void checkOne(int pos) {
        checkOne(pos, true);
    }

    //取消选择

    //cancel the selection
    public void uncheckOne(E item) {
        int mPosition = mList.indexOf(item);
        checkOne(mPosition, false);
    }

    public void uncheckOne(int pos) {
        checkOne(pos, false);
    }

    public <F> void checkOneByField(F fieldValue, String fieldKey) {
        List<F> tempList = new ArrayList<F>();
        // Wraps the value in a one-element list so it follows the same matching and limits as
        // checkMultipleByField.
        tempList.add(fieldValue);
        checkMultipleByField(tempList, fieldKey);
    }

    public <F> void checkMultipleByField(List<F> fieldsList, String fieldKey) {
        if (fieldsList == null || fieldsList.size() == 0) {
            return;
        }
        List<F> tempList = new ArrayList<F>();
        //首先获取该字段的所有值
        try {
            // The field is looked up only on the first item's own class, without the superclass
            // walk; an empty adapter or a missing field is caught below and leaves tempList short
            // or empty, so nothing gets checked.
            Field f = mList.get(0).getClass().getDeclaredField(fieldKey);
            f.setAccessible(true);
            for (int i = 0; i < mList.size(); i++) {
                F fieldValues = (F) f.get(mList.get(i));
                tempList.add(fieldValues);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        //勾选指定字段的项
        //check items.
        for (int position = 0; position < fieldsList.size(); position++) {
            F fValue = fieldsList.get(position);
            for (int i = 0; i < tempList.size(); i++) {
                F fValue2 = tempList.get(i);
                // Strings are compared with TextUtils.equals; other values use the requested
                // value's equals. Each match goes through checkOne, so the checked limit,
                // single-choice mode and per-item listeners all apply per match.
                if (fValue instanceof String && fValue2 instanceof String) {
                    if (TextUtils.equals((String) fValue, (String) fValue2)) {
                        checkOne(i, true);
                    }
                } else {
                    if (fValue.equals(fValue2)) {
                        checkOne(i, true);
                    }
                }
            }
        }
    }

    /**
     * 将所有项都选中
     *
     */
    public boolean checkAll(){
        // All or nothing: e.g. with a limit of 5 and 8 items, the toast shows, no flag changes and
        // false is returned.
        if (mCheckList.size() > maxCheckedNum) {
            overRangingTips();
            return false;
        }

        //个数没超过范围才再进去操作

        for (int i = 0; i < mCheckList.size(); i++) {
            mCheckList.set(i, true);
        }
        checkedNum = mCheckList.size();
        // No single position is the last checked after a bulk check, so a later single-choice
        // check reports -1 as the unchecked position.
        lastCheckPosition = -1;
        notifyDataSetChanged(); // 通知系统刷新数据
        callCheckChangeListener(-1, -1);
        return true;
    }

    /**
     * 将所有项都取消选中
     *
     */
    public void uncheckAll() {
        for (int i = 0; i < mCheckList.size(); i++) {
            mCheckList.set(i, false);
        }
        checkedNum = 0;
        // Reset along with the flags, so a following single-choice check reports no previous
        // position.
        lastCheckPosition = -1;
        notifyDataSetChanged(); // 通知系统刷新数据
        callCheckChangeListener(-1, -1);
    }

    // 内部监听器接口声明
    public interface OnCheckChangeOneListener {
        /**
         * checkPos or uncheckPos is -1 when no position was checked or unchecked by the change;
         * checkAll is isCheckAll() after the change.
         */
        void onCheckChangeOne(int checkPos, int uncheckPos, boolean checkAll);
    }

    // 内部监听器接口声明
    public interface OnCheckChangeListener {
        /**
         * Called after every check change, including bulk ones, with isCheckAll() after the
         * change.
         */
        void onCheckChange(boolean checkAll);
    }
}
