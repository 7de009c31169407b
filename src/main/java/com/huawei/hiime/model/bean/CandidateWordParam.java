package com.huawei.hiime.model.bean;

/**
 * 候选词所属区域及其相关的布局参数
 */
public class CandidateWordParam {
    /**
     * 候选词当前所属的区域编号
     */
    private int index;

    /**
     * 区域的x偏移
     */
    private int xOffset;

    /**
     * 区域的y偏移
     */
    private int yOffset;

    /**
     * 区域键的宽度
     */
    private int keyWidth;

    /**
     * 候选词的水平间距
     */
    private float horizontalGap;

    /**
     * 候选词的竖直间距
     */
    private float verticalGap;

    /**
     * 候选词的触摸判定半径
     */
    private float touchRadius;

    /**
     * 候选词区域的行数
     */
    private int rowCount;

    /**
     * 候选词标号的缩放比例
     */
    private float scale;

    /**
     * 候选词绘制的填充
     */
    private int padding;

    /**
     * 候选词编号与候选词间的间距
     */
    private int gap;

    /**
     * 构造函数
     *
     * @param index 区域编号
     */
    public CandidateWordParam(int index) {
        // Only the index is set here; offsets, gaps, radius, row count, scale, padding and gap all
        // start at zero until their setters are called.
        this.index = index;
    }

    /**
     * 获取当前区域的x偏移
     *
     * @return 当前区域的x偏移
     */
    public int getXOffset() {
        return xOffset;
    }

    /**
     * 设置当前区域的x坐标偏移
     *
     * @param rootDviatX 偏移坐标
     */
    public void setXOffset(int rootDviatX) {
        // The offset is stored in the field as given; no translation or range check is applied.
        xOffset = rootDviatX;
    }

    /**
     * 获取当前区域的index
     *
     * @return 当前区域的index
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置当前区域的index
     *
     * @param i 当前区域的index
     */
    public void setIndex(int i) {
        index = i;
    }

    /**
     * 获取当前区域的y偏移
     *
     * @return 当前区域的y偏移
     */
    public int getYOffset() {
        return yOffset;
    }

    /**
     * 设置当前区域的y坐标偏移
     *
     * @param rootDviatY 偏移坐标
     */
    public void setYOffset(int rootDviatY) {
        yOffset = rootDviatY;
    }

    /**
     * 获取当前区域键的宽度
     *
     * @return 当前区域键的宽度
     */
    public int getKeyWidth() {
        return keyWidth;
    }

    /**
     * 设置当前区域键的宽度
     *
     * @param keyWidth 键的宽度
     */
    public void setKeyWidth(int keyWidth) {
        this.keyWidth = keyWidth;
    }

    /**
     * 获取当前区域键的水平间距
     *
     * @return 当前区域键的水平间距
     */
    public float getHorizontalGap() {
        return horizontalGap;
    }

    /**
     * 设置键的水平间距
     *
     * @param horizontalGap 当前区域键的水平间距
     */
    public void setHorizontalGap(float horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    /**
     * 获取当前区域键的竖直间距
     *
     * @return 当前区域键的竖直间距
     */
    public float getVerticalGap() {
        return verticalGap;
    }

    /**
     * 设置键的竖直间距
     *
     * @param verticalGap 当前区域键的竖直间距
     */
    public void setVerticalGap(float verticalGap) {
        this.verticalGap = verticalGap;
    }

    /**
     * 获取当前区域键的触摸判定半径
     *
     * @return 当前区域键的触摸判定半径
     */
    public float getTouchRadius() {
        return touchRadius;
    }

    /**
     * 设置键的触摸判定半径
     *
     * @param touchRadius 当前区域键的触摸判定半径
     */
    public void setTouchRadius(float touchRadius) {
        this.touchRadius = touchRadius;
    }

    /**
     * 获取当前区域的行数
     *
     * @return 当前区域的行数
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * 设置当前区域的行数
     *
     * @param rowCount 当前区域的行数
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * 设置候选词标号的缩放比例
     *
     * @param scale 候选词标号的缩放比例
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 获取候选词标号的缩放比例
     *
     * @return 候选词标号的缩放比例
     */
    public float getScale() {
        return scale;
    }

    /**
     * Padding starts at 0, so a caller that draws before setting it gets no padding.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    /**
     * Per the field comment, this is the space between the number label and the word, and it is
     * separate from horizontalGap and verticalGap.
     */
    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap() {
        return gap;
    }
}
