package com.huawei.hiime.model.handwrite;

/**
 * 本地手写笔画点位管理类
 *
 */
public class StrokeMgr {

    /**
     * 存点时，最大点数
     */
    private static final int MAX_POINT_NUM = 20478;

    /** 笔画点位数组数量 **/
    private static final int ARRAY_LENGTH = 40960;

    /** 当前点位指针位置 **/
    private int cursor;

    /** 笔画点位 **/
    private short[] buffer = null;

    /**
     * Created lazily in getInstance without locking, so two threads calling it at once can each
     * build an instance; only the methods on one instance are synchronized.
     */
    private static StrokeMgr instance;

    protected StrokeMgr() {
        buffer = new short[ARRAY_LENGTH];
        cursor = 0;
    }

    public static StrokeMgr getInstance() {
        StrokeMgr strokeMgr = instance;
        if (strokeMgr == null) {
            strokeMgr = new StrokeMgr();
            instance = strokeMgr;
        }
        return strokeMgr;
    }

    /**
     * 往笔画里面插入坐标点，如果小于最大点数，则插入并返回true，如果超过最大点数，则返回false
     *
     * @param x 横坐标
     * @param y 纵坐标
     * @return 是否插入成功
     */
    public synchronized boolean addPoint(short x, short y) {
        // Each point takes two shorts, so cursor / 2 is the point count; at most 20478 points fill
        // 40956 slots, leaving room for stroke end markers.
        if (cursor / 2 < MAX_POINT_NUM) {
            buffer[cursor] = x;
            cursor++;
            buffer[cursor] = y;
            cursor++;
            return true;
        }
        return false;
    }

    /**
     * 笔画结束时的处理，在笔画上做标志
     */
    public synchronized void endStroke() {
        // Writes the -1,-1 end marker only while the buffer still has room for both values.
        if (cursor + 2 > buffer.length) {
            return;
        }
        buffer[cursor] = -1;
        cursor++;
        buffer[cursor] = -1;
        cursor++;
    }

    /**
     * 获取此笔画的坐标点
     *
     * @return 获取坐标
     */
    public synchronized short[] getData() {
        // Returns a copy of only the used part, so later adds or clear do not change what the
        // caller holds.
        short[] ret = new short[cursor];
        System.arraycopy(buffer, 0, ret, 0, ret.length);
        return ret;
    }

    /**
     * 获取总点数
     *
     * @return 笔画总点数
     */
    public synchronized int getPointCount() {
        // Counts end markers as points too, since each marker pair also advances cursor by 2.
        return cursor / 2;
    }

    /**
     * 清空笔画
     */
    public synchronized void clear() {
        cursor = 0;
        // Allocates a fresh array rather than zeroing, so arrays handed out earlier are never
        // touched.
        buffer = new short[ARRAY_LENGTH];
    }
}
