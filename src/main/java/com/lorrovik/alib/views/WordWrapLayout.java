package com.lorrovik.alib.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lorrovik.alib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A <b>ViewGroup</b> which wraps child views into rows,
 * filling each row up to the group's width.
 */
public class WordWrapLayout extends ViewGroup {

    private int horizontalSpacing; // horizontal interval between child views
    private int verticalSpacing; // vertical interval between child views
    private int rowGravity; // the alignment along the row between child views
    private RowCalculator rowCalculator; // help to calculate child views to position

    public WordWrapLayout(Context context) {
        super(context);
        init(context, null);
    }

    public WordWrapLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public WordWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        rowCalculator = new RowCalculator();
        // Without attrs, both spacings and rowGravity stay 0.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.WordWrapLayout);

            // These flags let an explicit horizontal_spacing or vertical_spacing win over spacings
            // whatever order the attributes are read in. spacings only fills an axis not yet set,
            // and a later per-axis attribute overwrites it anyway.
            boolean initHorizontalSpacing = true;
            boolean initVerticalSpacing = true;
            final int N = typedArray.getIndexCount();
            for (int i = 0; i < N; i++) {
                final int attr = typedArray.getIndex(i);
                if (attr == R.styleable.WordWrapLayout_row_gravity) {
                    // Without this attribute rowGravity stays 0, which no RowGravity check
                    // matches, so rows lay out left and top.
                    rowGravity = typedArray.getInt(R.styleable.WordWrapLayout_row_gravity,
                            RowGravity.LEFT | RowGravity.TOP);
                } else if (attr == R.styleable.WordWrapLayout_horizontal_spacing) {
                    initHorizontalSpacing = false;
                    // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10.6px
                    // becomes 11.
                    horizontalSpacing = (int) (typedArray.getDimension(R.styleable.WordWrapLayout_horizontal_spacing, 10f) + 0.5f);
                } else if (attr == R.styleable.WordWrapLayout_vertical_spacing) {
                    initVerticalSpacing = false;
                    verticalSpacing = (int) (typedArray.getDimension(R.styleable.WordWrapLayout_vertical_spacing, 10f) + 0.5f);
                } else if (attr == R.styleable.WordWrapLayout_spacings) {
                    int spacing = (int) (typedArray.getDimension(R.styleable.WordWrapLayout_spacings, 10f) + 0.5f);
                    if (initHorizontalSpacing) {
                        horizontalSpacing = spacing;
                    }
                    if (initVerticalSpacing) {
                        verticalSpacing = spacing;
                    }
                }
            } // end for loop
            // The TypedArray must not be read after recycle, so every value is copied into fields
            // first.
            typedArray.recycle();
        }
    }

    /**
     * Breaks children into rows and records each row's width, height and child count for onLayout.
     * Every path through the loop ends with the last child closing the final row, so each child
     * lands in exactly one row. The measured width is always the width spec's size and the height
     * spec is ignored. With no children the height is just top plus bottom padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make sure to initialize
        rowCalculator.init(widthMeasureSpec);

        // Calculate to save what rows should be in
        for (int i = 0; i < rowCalculator.childCount; i++) {
            // Position current view after last and calculate width params
            rowCalculator.setCurrentView(getChildAt(i), i);
            // The width is added before the overflow test, so the test sees the row including this
            // child.
            rowCalculator.appendCurrentView();
            // Exceeded? Then save last one(s) or current one(s) as a row
            if (rowCalculator.isOutRow()) {
                // The first child of the row is already too wide, so it takes a row of its own
                // rather than leaving an empty row.
                if (rowCalculator.isRowFirst()) { // ex: AAAAAA
                    // (1) Check and save current height if larger
                    rowCalculator.checkSaveRowMax();
                    // (2) Save current row list
                    rowCalculator.saveRow(true);
                    // Breaking here skips rowNext, so no vertical spacing is added below the last
                    // row.
                    if (rowCalculator.isLast()) {
                        break;
                    }
                    // (3) Add vertical spacing for the next row, and then go next row
                    rowCalculator.rowNext();
                } else {
                    // (1) Not for the first one, so we save last row list without current view
                    // (2) Save current row list and go next row
                    rowCalculator.saveRow(false);
                    // rowNext resets the row width and height, so the child is appended again and
                    // its height checked again as the head of the new row.
                    rowCalculator.rowNext();
                    // (3) Then this current is the first of next row, so we move
                    // current one to the row first, to see whether it's out of row a spot
                    // (4) Position current view after last and calculate width params
                    rowCalculator.appendCurrentView();
                    // (5) Check and save current height if larger
                    rowCalculator.checkSaveRowMax();
                    // (6) Check again if it can't fit alone, save the first
                    if (rowCalculator.isOutRow()) { // ex: AA A, AA BB, AA AAA
                        // 6-1) Save current row list and go next row
                        rowCalculator.saveRow(true);
                        if (rowCalculator.isLast()) {
                            break;
                        }
                        rowCalculator.rowNext();
                    } else {
                        // Saved here because a last child that fits alone in the new row would
                        // otherwise never be recorded.
                        if (rowCalculator.isLast()) { // ex: AB CD
                            // 6-3) Save last row list again
                            rowCalculator.saveRow(true);
                            break;
                        }
                        // 6-2) Add the current to the next row head
                        rowCalculator.xNext();
                    }
                }
            } else {
                // (1) Check and save current height if larger
                rowCalculator.checkSaveRowMax();
                if (rowCalculator.isLast()) { // ex: AA AAAAAAAA
                    rowCalculator.saveRow(true);
                    break;
                }
                // (2) If not reach the end, add horizontal spacing for next view
                rowCalculator.xNext();
            }
        } // end for loop to position each view

        // Set the totally calculated data as the whole word wrap layout size
        setMeasuredDimension(rowCalculator.parentActualWidth,
                rowCalculator.currentContentHeight + getPaddingBottom());
    }

    /**
     * Places children from the row lists built by onMeasure, taking children in index order. The
     * sum of rowNumList must equal the child count. The l, t, r, b arguments are unused and
     * offsets come from padding.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean right = RowGravity.isRight(rowGravity);
        boolean centerHori = RowGravity.isCenterHorizontal(rowGravity);
        boolean bottom = RowGravity.isBottom(rowGravity);
        boolean centerVert = RowGravity.isCenterVertical(rowGravity);
        // Save X and Y as origin for each row or each child view
        int originX = getPaddingLeft();
        int originY = getPaddingTop();
        int currentViewIndex = 0;
        for (int rowIndex = 0; rowIndex < rowCalculator.rowHeightList.size(); rowIndex++) {
            int rowWidth = rowCalculator.rowWidthList.get(rowIndex);
            int rowHeight = rowCalculator.rowHeightList.get(rowIndex);
            int viewNumInRow = rowCalculator.rowNumList.get(rowIndex);
            int currentViewLeft = originX;
            // Move origin X if align to right or center of a row
            if (right) {
                // Example: paddingLeft 10, content width 300, row width 200. The row starts at
                // 110, or at 60 when centred.
                currentViewLeft = originX + rowCalculator.contentActualWidth - rowWidth;
            } else if (centerHori) {
                currentViewLeft = originX + (rowCalculator.contentActualWidth - rowWidth) / 2;
            }
            for (int j = 0; j < viewNumInRow; j++) {
                View currentChildView = getChildAt(currentViewIndex);
                // A gone child is counted in its row, but takes no place and no spacing.
                if (currentChildView.getVisibility() == GONE) {
                    currentViewIndex++;
                    continue;
                }
                int currentViewWidth = currentChildView.getMeasuredWidth();
                int currentViewHeight = currentChildView.getMeasuredHeight();
                int currentViewRight = currentViewLeft + currentViewWidth;
                // Calculate vertical position along a row
                int currentViewBottom, currentViewTop;
                // Example: row height 40, child height 20. With bottom the child's top is originY
                // + 20, and with centre it is originY + 10.
                if (bottom) {
                    currentViewBottom = originY + rowHeight;
                    currentViewTop = currentViewBottom - currentViewHeight;
                } else if (centerVert) {
                    currentViewTop = originY + (rowHeight - currentViewHeight) / 2;
                    currentViewBottom = currentViewTop + currentViewHeight;
                } else {
                    currentViewTop = originY;
                    currentViewBottom = originY + currentViewHeight;
                }
                // Finally layout current view
                currentChildView.layout(currentViewLeft, currentViewTop, currentViewRight, currentViewBottom);
                currentViewIndex++;
                currentViewLeft = currentViewRight;
                // Spacing goes only between children, which matches the row width stored while
                // measuring.
                if (j < viewNumInRow - 1) {
                    currentViewLeft += horizontalSpacing;
                }
            }
            originY += rowHeight + verticalSpacing;
        } // end for row loop
    }

    /**
     * The low nibble holds the horizontal flag and the high nibble the vertical one. Each check
     * needs exactly one flag in its nibble, so LEFT | RIGHT (0x05) counts as neither right nor
     * centre and lays out left.
     */
    public static class RowGravity {

        public static final int LEFT = 0x01;
        public static final int RIGHT = 0x04;
        public static final int CENTER_HORIZONTAL = 0x02;
        public static final int TOP = 0x10;
        public static final int CENTER_VERTICAL = 0x20;
        public static final int BOTTOM = 0x40;

        public static final int AXIS_Y_SHIFT = 4;

        static boolean isRight(int gravity) {
            return (RIGHT == (gravity & 0x0F));
        }

        static boolean isCenterHorizontal(int gravity) {
            return (CENTER_HORIZONTAL == (gravity & 0x0F));
        }

        static boolean isBottom(int gravity) {
            // Shifting drops the horizontal bits: LEFT | BOTTOM is 0x41, and 0x41 >> 4 is 4.
            return (4 == (gravity >> AXIS_Y_SHIFT));
        }

        static boolean isCenterVertical(int gravity) {
            return (2 == (gravity >> AXIS_Y_SHIFT));
        }
    }

    /**
     * Calculate rows, including positions of the child views.
     */
    private class RowCalculator {
        int contentActualWidth;
        int parentActualWidth;
        /**
         * Running y position. It starts at top padding and grows by each saved row's height plus
         * vertical spacing between rows.
         */
        int currentContentHeight;
        /**
         * Parallel lists with one entry per row. Widths exclude left padding, and heights are the
         * tallest child only, without spacing.
         */
        List<Integer> rowWidthList = new ArrayList<>();
        List<Integer> rowHeightList = new ArrayList<>();
        List<Integer> rowNumList = new ArrayList<>();

        int currentRow, currentRowIndex, currentRowHeight, currentRowWidth;
        int viewCount;

        View currentView;
        int childCount;
        int currentViewWidth;
        int currentViewHeight;
        int originX;

        void init(int widthMeasureSpec) {
            originX = getPaddingLeft();
            parentActualWidth = MeasureSpec.getSize(widthMeasureSpec);
            contentActualWidth = parentActualWidth - getPaddingLeft() - getPaddingRight();
            currentContentHeight = getPaddingTop();
            childCount = getChildCount();
            viewCount = 0;

            currentRowWidth = originX;
            currentRowHeight = 0;
            currentRow = 0;
            currentRowIndex = 0;

            currentView = null;
            currentViewWidth = 0;
            currentViewHeight = 0;

            rowWidthList.clear();
            rowHeightList.clear();
            rowNumList.clear();
        }

        void setCurrentView(View view, int viewIndex) {
            currentView = view;
            // Children get at most the content width. Height spec 0 is UNSPECIFIED, so children
            // take their own preferred height.
            int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(contentActualWidth, MeasureSpec.AT_MOST);
            currentView.measure(newWidthMeasureSpec, 0);
            viewCount = viewIndex;
            // A gone child takes no room, and xNext adds no spacing after it.
            boolean gone = currentView.getVisibility() == GONE;
            currentViewWidth = gone ? 0 : currentView.getMeasuredWidth();
            currentViewHeight = gone ? 0 : currentView.getMeasuredHeight();
        }

        void appendCurrentView() {
            currentRowWidth += currentViewWidth;
        }

        boolean isOutRow() {
            // currentRowWidth starts at the left padding, which is not part of the content width. A
            // row that exactly reaches the content width still fits.
            return currentRowWidth - originX > contentActualWidth;
        }

        boolean isRowFirst() {
            return currentRowIndex == 0;
        }

        boolean isLast() {
            return viewCount == childCount - 1;
        }

        // Reset x coordinate and adding y coordinate as a new row
        void rowNext() {
            currentContentHeight += verticalSpacing;
            currentRowIndex = 0;
            currentRow += 1;
            currentRowWidth = originX;
            currentRowHeight = 0;
        }

        void checkSaveRowMax() {
            if (currentViewHeight > currentRowHeight) {
                currentRowHeight = currentViewHeight;
            }
        }

        void saveRow(boolean withCurrentView) {
            rowHeightList.add(currentRowHeight);
            if (withCurrentView) {
                // Widths are stored relative to the left padding because currentRowWidth starts at
                // originX.
                rowWidthList.add(currentRowWidth - originX);
                rowNumList.add(currentRowIndex + 1);
            } else {
                // Removes the current child and the spacing xNext added before it, leaving the
                // width of the children already in the row.
                rowWidthList.add(currentRowWidth - originX - currentViewWidth - horizontalSpacing);
                // currentRowIndex is the count of children before the current one.
                rowNumList.add(currentRowIndex);
            }
            currentContentHeight += currentRowHeight;
        }

        void xNext() {
            if (currentView.getVisibility() != GONE) {
                currentRowWidth += horizontalSpacing;
            }
            currentRowIndex += 1;
        }
    }
}
