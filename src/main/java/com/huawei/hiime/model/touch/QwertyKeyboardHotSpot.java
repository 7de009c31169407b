/*
 * Builds a polygon touch region for each key of a fixed-order QWERTY layout and answers whether a
 * touch point falls inside a given key's region. setKeyboard copies the key array, then builds
 * four rows strictly in order: keys 0–9, 10–18, 19–27, and 28 onward. Each row builder copies
 * vertices from regions already stored in hotRanges, and the first two builders also overwrite
 * vertices of the row above, so neighbouring keys share boundary points. Row boundaries sit
 * partway into the vertical gaps between rows. hitTest looks up the stored polygon and runs a
 * ray-casting point-in-polygon test on it.
 */
package com.huawei.hiime.model.touch;

import android.graphics.PointF;

import com.huawei.hiime.Keyboard.Key;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QwertyKeyboardHotSpot {
    private static final String TAG = "QwertyKeyboardHotSpot";
    /**
     * One polygon per Key instance of the current array; filled by setKeyboard and read both by
     * hitTest and by later row builders.
     */
    private Map<Key, HotRange> hotRanges = new HashMap<>();
    /**
     * The builders index this copy by fixed positions, so the position of each key in the array
     * decides its shape.
     */
    private Key[] keys = null;
    private int keyboardWidth, keyboardHeight;

    /**
     * Return value of each per-key builder; edgeX is the x that the next key in the row takes as
     * its left edge.
     */
    static class KeySpotInfo {
        float edgeX = 0;
    }

    /**
     * Carries the second row's top, keys[10].y, from buildFirstRow into buildSecondRow; -1 until
     * buildFirstRow sets it.
     */
    static class RowHotSpotInfo {
        float bottomCenterY = -1;
    }

    /**
     * Replaces the layout and rebuilds every region. A non-null array needs at least 32 keys,
     * because indexes up to keys[31] are read unconditionally. A null array builds nothing and
     * leaves earlier regions in hotRanges.
     */
    public void setKeyboard(Key[] keys, int keyboardWidth, int keyboardHeight) {

        if (null != keys) {
            // Only the array is copied, so later changes to the caller's array don't move keys
            // here; the Key objects themselves are shared.
            this.keys = new Key[keys.length];
            System.arraycopy(keys, 0, this.keys, 0, keys.length);
        } else {
            this.keys = null;
        }
        this.keyboardWidth = keyboardWidth;
        this.keyboardHeight = keyboardHeight;
        if (null != this.keys) {
            hotRanges.clear();
            // The builders place a key boundary half of this gap left of the next key's x, which
            // puts it in the middle of the horizontal gap.
            float firstLineY = this.keys[1].gap;
            float xCoordinate = this.keys[0].y + this.keys[0].height;
            float keyCoordinate = this.keys[10].y;
            // This is the vertical gap between the first and second rows. E.g. a first row ending
            // at y=150 and a second starting at 170 give 20; the builders use fractions of it to
            // place row boundaries.
            float middlePointX = keyCoordinate - xCoordinate;

            // Order matters: each builder reads, and sometimes edits, regions the earlier ones
            // stored.
            RowHotSpotInfo rowHotSpotInfo = buildFirstRow(firstLineY, middlePointX);
            buildSecondRow(firstLineY, middlePointX, rowHotSpotInfo);
            buildThirdRow(firstLineY, middlePointX);
            buildFourthRow(firstLineY, middlePointX);
        }
        Logger.info(TAG, "init hot spots completed");
    }

    /**
     * Region for key 0, with edgeX at 0: a quadrilateral from the left edge at the key's top,
     * across to half a gap before key 1, down to middlePointY, and back to the left edge at the
     * second row's top. addBottomRowSpot copies index 3 and index 2 from it, so the point order
     * must stay fixed.
     */
    private KeySpotInfo addRowStartSpot(Key key, HotRange hotRange, int keyIndex, float edgeX, float middlePointY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        PointF pointF1 = new PointF();
        pointF1.x = edgeX;
        pointF1.y = key.y;
        hotRange.points.add(pointF1);

        edgeX = keys[keyIndex + 1].x - firstLineY / 2;

        PointF pointF2 = new PointF();
        pointF2.x = edgeX;
        pointF2.y = key.y;
        hotRange.points.add(pointF2);

        PointF pointF3 = new PointF();
        pointF3.x = edgeX;
        pointF3.y = middlePointY;
        hotRange.points.add(pointF3);

        PointF pointF4 = new PointF();
        pointF4.x = pointF1.x;
        pointF4.y = keys[10].y;
        hotRange.points.add(pointF4);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;

    }


    /**
     * Region for keys 1–8: a pentagon from edgeX (the previous key's right edge) across the top to
     * half a gap before the next key, down to middlePointY, through a lower vertex, and back to
     * edgeX at middlePointY. The second row copies index 2 from it.
     */
    private KeySpotInfo addRowMiddleSpot(Key key, HotRange hotRange, int keyIndex, float edgeX, float middlePointY, float lastLineY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        PointF pointF1 = new PointF();
        pointF1.x = edgeX;
        pointF1.y = key.y;
        hotRange.points.add(pointF1);

        edgeX = keys[keyIndex + 1].x - firstLineY / 2;

        PointF pointF2 = new PointF();
        pointF2.x = edgeX;
        pointF2.y = key.y;
        hotRange.points.add(pointF2);

        PointF pointF3 = new PointF();
        pointF3.x = edgeX;
        pointF3.y = middlePointY;
        hotRange.points.add(pointF3);

        // The x=0 set here does not stay. The second-row builders overwrite index 3 of keys 1–8
        // with their own boundary point, so each region dips to the second row's top at that
        // point.
        PointF pointF5 = new PointF();
        pointF5.x = 0;
        pointF5.y = lastLineY;
        hotRange.points.add(pointF5);

        PointF pointF6 = new PointF();
        pointF6.x = pointF1.x;
        pointF6.y = middlePointY;
        hotRange.points.add(pointF6);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;
    }


    /**
     * Region for key 9: from edgeX to the right edge at the key's top, down the right edge to
     * keys[18].y, then back to just left of the key at middlePointY. keyIndex is not used.
     */
    private KeySpotInfo addRowEndSpot(Key key, HotRange hotRange, int keyIndex, float edgeX, float middlePointY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        float lastfont = firstLineY / 2;

        PointF pointF1 = new PointF();
        pointF1.x = edgeX;
        pointF1.y = key.y;
        hotRange.points.add(pointF1);

        edgeX = keyboardWidth;
        PointF pointF2 = new PointF();
        pointF2.x = edgeX;
        pointF2.y = key.y;
        hotRange.points.add(pointF2);

        PointF pointF3 = new PointF();
        pointF3.x = edgeX;
        pointF3.y = keys[18].y;
        hotRange.points.add(pointF3);

        PointF pointF4 = new PointF();
        // The lower-left corner is half a gap left of this key's x, the same x that key 8 used as
        // its right edge.
        pointF4.x = key.x - lastfont;
        pointF4.y = middlePointY;
        hotRange.points.add(pointF4);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;
    }

    /**
     * Region for key 10, the first key of the second row. It starts with copies of key 0's
     * lower-left and lower-right corners, so the two regions share that edge. It then steps right
     * to half a gap before key 11 and writes that point into key 1's region. lastLineY is
     * keys[10].y.
     */
    private KeySpotInfo addBottomRowSpot(Key key, HotRange hotRange, int keyIndex, float edgeX, float middlePointY, float lastLineY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        HotRange hotRangeObj = hotRanges.get(keys[0]);
        PointF pointF1 = new PointF();
        PointF firstPoint = hotRangeObj.points.get(3);
        pointF1.set(firstPoint);
        hotRange.points.add(pointF1);

        PointF pointF2 = new PointF();
        PointF secondPoint = hotRangeObj.points.get(2);
        pointF2.set(secondPoint);
        hotRange.points.add(pointF2);

        edgeX = keys[keyIndex + 1].x - firstLineY / 2;

        PointF pointF4 = new PointF();
        pointF4.x = edgeX;
        pointF4.y = lastLineY;
        hotRange.points.add(pointF4);

        // Changes the PointF stored in key 1's list in place; it is not a copy.
        PointF hotPoint = hotRanges.get(keys[1]).points.get(3);
        hotPoint.set(pointF4.x, pointF4.y);

        PointF pointF5 = new PointF();
        pointF5.x = edgeX;
        pointF5.y = middlePointY;
        hotRange.points.add(pointF5);

        PointF pointF3 = new PointF();
        // The lower-right corner lies one whole gap past keys[19]'s right side, at keys[19].y.
        pointF3.x = keys[19].x + keys[19].width + firstLineY;
        pointF3.y = keys[19].y;
        hotRange.points.add(pointF3);

        // Index 5, at the left edge and this key's bottom. addLeftBottomSpot copies index 5 and
        // then index 4.
        PointF pointF6 = new PointF();
        pointF6.x = 0;
        pointF6.y = key.y + key.height;
        hotRange.points.add(pointF6);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;
    }

    /**
     * Region for keys 11–18. With firstIndexHot 10, keys[keyIndex - 10] is the first-row key at
     * the same position. The polygon starts at the previous second-row key's index 2 and that
     * first-row key's index 2, so adjacent regions share edges. It returns tempX, its right edge,
     * as the next key's edgeX.
     */
    private KeySpotInfo addIndexedSpot(Key key, HotRange hotRange, int keyIndex, float edgeX, float middlePointY, float lastLineY, float firstLineY, int firstIndexHot) {
        if (key == null || hotRange == null) {
            return null;
        }

        float halffont = firstLineY / 2;
        int nextIndex = keyIndex + 1;

        HotRange hotRangeA = hotRanges.get(keys[keyIndex - 1]);
        PointF pointA = new PointF();
        PointF secondPoint = hotRangeA.points.get(2);
        pointA.set(secondPoint);
        hotRange.points.add(pointA);

        hotRangeA = hotRanges.get(keys[keyIndex - firstIndexHot]);
        pointA = new PointF();
        secondPoint = hotRangeA.points.get(2);
        pointA.set(secondPoint);
        hotRange.points.add(pointA);

        float tempX = 0;
        // Key 17 ends at its own right side and key 18 at the right edge; the others end half a
        // gap before the next key. E.g. keys[13].x = 300 with a gap of 10 puts key 12's right edge
        // at 295.
        if (keyIndex == 17) {
            tempX = key.x + key.width;
        } else {
            if (keyIndex == 18) {
                tempX = keyboardWidth;
            } else {
                tempX = keys[nextIndex].x - halffont;
            }

        }
        PointF currentPoint = new PointF();
        currentPoint.x = tempX;
        // Key 18's right side starts at its own top; the others start at the second row's top
        // line.
        if (keyIndex == 18) {
            currentPoint.y = key.y;
        } else {
            currentPoint.y = lastLineY;
        }
        hotRange.points.add(currentPoint);
        // Writes the same point into index 3 of keys[keyIndex - 9], one of keys 2–8. Key 18 would
        // reach key 9, whose region addRowEndSpot built without that vertex, so it skips this
        // step.
        if (keyIndex != 18) {
            PointF currentHotPoint = hotRanges.get(keys[keyIndex - firstIndexHot + 1]).points.get(3);
            currentHotPoint.set(currentPoint.x, currentPoint.y);
        }

        PointF pointC = new PointF();
        pointC.x = tempX;
        pointC.y = middlePointY;
        hotRange.points.add(pointC);

        // This extra vertex lies one gap left of keys[27]'s top-left; addCenterBottomSpot and key
        // 26 read it as index 4.
        if (keyIndex == 18) {
            pointC = new PointF();
            pointC.x = keys[27].x - firstLineY;
            pointC.y = keys[27].y;
            hotRange.points.add(pointC);
        }

        pointC = new PointF();
        pointC.x = edgeX;
        pointC.y = middlePointY;
        hotRange.points.add(pointC);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = tempX;
        return keySpotInfo;
    }


    /**
     * Region for key 19, the first key of the third row. It takes key 10's last two vertices (the
     * left edge at key 10's bottom, then the widened corner past key 19) and drops to
     * middlePointY, which is half the row gap above keys[28]. It returns key 19's own right side,
     * not the widened corner.
     */
    private KeySpotInfo addLeftBottomSpot(Key key, HotRange hotRange, float middlePointY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        HotRange tempHotPointsCache = hotRanges.get(keys[10]);
        List<PointF> tempPointlist = tempHotPointsCache.points;
        PointF pointInd2 = tempPointlist.get(tempPointlist.size() - 1);
        PointF pointInd1 = tempPointlist.get(tempPointlist.size() - 2);

        PointF pointA = new PointF();
        pointA.set(pointInd2);
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.set(pointInd1);
        hotRange.points.add(pointA);

        float tempX = key.x + key.width;

        PointF newHotPoint = new PointF();
        newHotPoint.x = tempX + firstLineY;
        newHotPoint.y = middlePointY;
        hotRange.points.add(newHotPoint);

        newHotPoint = new PointF();
        newHotPoint.x = pointInd2.x;
        newHotPoint.y = middlePointY;
        hotRange.points.add(newHotPoint);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = tempX;
        return keySpotInfo;
    }


    /**
     * Region for key 27. It runs from key 18's extra vertex at index 4 to the right edge at key
     * 18's middle line, down to lastLineY, and back to edgeX, which key 26 returns as that same
     * vertex's x. It returns keyboardWidth.
     */
    private KeySpotInfo addCenterBottomSpot(Key key, HotRange hotRange, float edgeX, float lastLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        HotRange hotrangeObj = hotRanges.get(keys[18]);


        PointF pointD = new PointF();
        PointF firstPoint = hotrangeObj.points.get(4);
        PointF secondPoint = hotrangeObj.points.get(3);
        pointD.set(firstPoint);
        hotRange.points.add(pointD);

        pointD = new PointF();
        pointD.x = keyboardWidth;
        pointD.y = secondPoint.y;
        hotRange.points.add(pointD);

        pointD = new PointF();
        pointD.x = keyboardWidth;
        pointD.y = lastLineY;
        hotRange.points.add(pointD);

        pointD = new PointF();
        pointD.x = edgeX;
        pointD.y = lastLineY;
        hotRange.points.add(pointD);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = keyboardWidth;
        return keySpotInfo;

    }


    /**
     * Region for keys 20–26. With index2 = 9, keys[keyIndex - 9] is second-row key 11–17. The
     * polygon starts at the previous key's upper-right vertex, takes the upper key's index 3,
     * drops to lastLineY, and closes on the previous key's lower-right vertex. The returned edgeX
     * is the x of that upper vertex.
     */
    private KeySpotInfo addSpotAtIndex(int keyIndex, int index2, Key key, HotRange hotRange, float edgeX, float lastLineY) {

        if (key == null || hotRange == null) {
            return null;
        }
        HotRange hotRangeA = hotRanges.get(keys[keyIndex - 1]);
        PointF pointA = new PointF();
        // Key 20 has one more leading vertex than later keys, so its upper-right vertex is at
        // index 2; for keys 21–25 it is at index 1.
        if (keyIndex == 21) {
            PointF secondPoint = hotRangeA.points.get(2);
            pointA.set(secondPoint);
        } else {
            PointF secondPoint = hotRangeA.points.get(1);
            pointA.set(secondPoint);
        }
        hotRange.points.add(pointA);

        HotRange hotrangeObj = null;
        // Key 20 also takes key 10's index 3, the lower end of key 10's right side.
        if (keyIndex == 20) {
            hotrangeObj = hotRanges.get(keys[10]);

            PointF pointB = new PointF();
            pointB.set(hotrangeObj.points.get(3));
            hotRange.points.add(pointB);
        }

        hotRangeA = hotRanges.get(keys[keyIndex - index2]);

        PointF pointB = new PointF();
        pointB.set(hotRangeA.points.get(3));
        edgeX = pointB.x;
        hotRange.points.add(pointB);

        // Key 26 bends to key 18's extra vertex near keys[27]. That x becomes key 26's right edge
        // and the left edge handed to key 27.
        if (keyIndex == 26) {
            PointF targetPoint = new PointF();
            hotrangeObj = hotRanges.get(keys[18]);

            PointF sourcePoint = hotrangeObj.points.get(4);
            edgeX = sourcePoint.x;
            targetPoint.set(sourcePoint);
            hotRange.points.add(targetPoint);
        }

        PointF pointC = new PointF();
        pointC.x = edgeX;
        pointC.y = lastLineY;
        hotRange.points.add(pointC);

        // Keys 22 and 24 add two vertices each at keys[31].y, framing keys[31]'s left and right
        // sides. addRightSideSpot and addLastRowSpot read these by their position from the end of
        // the list.
        if (keyIndex == 22) {
            pointC = new PointF();
            pointC.x = key.x + key.width;
            pointC.y = keys[31].y;
            hotRange.points.add(pointC);

            pointC = new PointF();
            pointC.x = keys[31].x;
            pointC.y = keys[31].y;
            hotRange.points.add(pointC);
        } else {
            if (keyIndex == 24) {
                pointC = new PointF();
                pointC.x = keys[31].x + keys[31].width;
                pointC.y = keys[31].y;
                hotRange.points.add(pointC);

                pointC = new PointF();
                pointC.x = key.x;
                pointC.y = keys[31].y;
                hotRange.points.add(pointC);
            }
        }

        // Closing vertex: the previous key's lower-right corner, which is index 3 for key 20 and
        // index 2 for the others.
        if (keyIndex == 21) {
            pointC = new PointF();
            hotrangeObj = hotRanges.get(keys[20]);

            PointF sourcePoint = hotrangeObj.points.get(3);
            pointC.set(sourcePoint);
            hotRange.points.add(pointC);
        } else {
            hotrangeObj = hotRanges.get(keys[keyIndex - 1]);

            pointC = new PointF();

            PointF sourcePoint = hotrangeObj.points.get(2);
            pointC.set(sourcePoint);
            hotRange.points.add(pointC);
        }

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;

        return keySpotInfo;
    }

    /**
     * Region for key 28, the first key of the bottom row. It runs from key 19's last vertex along
     * the third row's boundary to half a gap past key 28, then down to edgeY, the keyboard bottom.
     * The returned edgeX is the x of key 19's widened corner, not the right side of this region.
     */
    private KeySpotInfo addTrailingSpot(Key key, HotRange hotRange, float edgeY, float firstLineY) {
        if (key == null || hotRange == null) {
            return null;
        }

        PointF tempPointC = new PointF();

        HotRange hotrangeObj = hotRanges.get(keys[19]);

        List<PointF> pointslist = hotrangeObj.points;
        PointF pointInd2 = pointslist.get(pointslist.size() - 1);
        tempPointC.set(pointInd2);
        hotRange.points.add(tempPointC);

        PointF pointInd1 = pointslist.get(pointslist.size() - 2);
        float edgeX = pointInd1.x;
        tempPointC = new PointF();
        tempPointC.set(pointInd1);
        tempPointC.x = key.x + key.width + firstLineY / 2;
        hotRange.points.add(tempPointC);

        tempPointC = new PointF();
        tempPointC.x = key.x + key.width + firstLineY / 2;
        tempPointC.y = edgeY;
        hotRange.points.add(tempPointC);

        tempPointC = new PointF();
        tempPointC.x = pointInd2.x;
        tempPointC.y = edgeY;
        hotRange.points.add(tempPointC);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;
    }

    /**
     * Region for key 31, built from stored vertices: key 22's second-, third- and fourth-to-last,
     * key 23's second-to-last, then key 24's second- and third-to-last. It then goes down to
     * lastLineY from keys[31]'s right side and back to key 30's x. Key 32 reads this region's
     * index 5.
     */
    private KeySpotInfo addRightSideSpot(Key key, HotRange hotRange, float edgeX, float lastLineY) {

        if (key == null) {
            return null;
        }

        PointF pointA = new PointF();

        HotRange hotrangeObj = hotRanges.get(keys[22]);

        List<PointF> pointslist = hotrangeObj.points;
        PointF pointInd2 = pointslist.get(pointslist.size() - 2);
        pointA.set(pointInd2);
        hotRange.points.add(pointA);
        PointF pointInd1 = pointslist.get(pointslist.size() - 3);
        PointF pointInd0 = pointslist.get(pointslist.size() - 4);

        pointA = new PointF();
        pointA.set(pointInd1);
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.set(pointInd0);
        hotRange.points.add(pointA);

        hotrangeObj = hotRanges.get(keys[23]);

        pointslist = hotrangeObj.points;
        PointF pointInd5 = pointslist.get(pointslist.size() - 2);

        pointA = new PointF();
        pointA.set(pointInd5);
        hotRange.points.add(pointA);

        hotrangeObj = hotRanges.get(keys[24]);

        pointslist = hotrangeObj.points;
        PointF pointInd6 = pointslist.get(pointslist.size() - 2);
        pointA = new PointF();
        pointA.set(pointInd6);
        hotRange.points.add(pointA);


        PointF pointInd7 = pointslist.get(pointslist.size() - 3);
        edgeX = pointInd7.x;
        pointA = new PointF();
        pointA.set(pointInd7);
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.x = edgeX;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);

        pointA = new PointF();
        hotrangeObj = hotRanges.get(keys[30]);
        pointA.x = hotrangeObj.points.get(2).x;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;

    }

    /**
     * Region for key 29. It runs from key 28's index 1 to key 20's lower-right corner, drops to
     * lastLineY, and returns under key 28's right side. The incoming edgeX is overwritten; the
     * result is key 20's lower-right x.
     */
    private KeySpotInfo addEndSpot(Key key, HotRange hotRange, float edgeX, float lastLineY) {
        if (key == null) {
            return null;
        }

        PointF pointA = new PointF();
        HotRange hotrangeObj = hotRanges.get(keys[28]);

        PointF sourcePoint = hotrangeObj.points.get(1);
        pointA.set(sourcePoint);
        hotRange.points.add(pointA);

        hotrangeObj = hotRanges.get(keys[20]);

        List<PointF> pointslist = hotrangeObj.points;
        PointF pointInd2 = pointslist.get(pointslist.size() - 2);
        edgeX = pointInd2.x;

        pointA = new PointF();
        pointA.set(pointInd2);
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.x = edgeX;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);

        pointA = new PointF();
        hotrangeObj = hotRanges.get(keys[28]);

        pointA.x = hotrangeObj.points.get(1).x;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);

        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = edgeX;
        return keySpotInfo;
    }


    /**
     * Region for key 30. It runs from key 21's last and second-to-last vertices to key 22's vertex
     * at keys[31].x, drops to lastLineY, and returns to key 29's right edge. It returns
     * keys[31].x, but buildFourthRow drops that result.
     */
    private KeySpotInfo addLastRowSpot(Key key, HotRange hotRange, float lastLineY) {

        if (key == null) {
            return null;
        }

        HotRange hotrangeObj = hotRanges.get(keys[29]);

        float edgeX = hotrangeObj.points.get(2).x;

        PointF pointA = new PointF();
        hotrangeObj = hotRanges.get(keys[21]);

        List<PointF> pointslist = hotrangeObj.points;
        PointF pointInd1 = pointslist.get(pointslist.size() - 1);
        pointA.set(pointInd1);

        hotRange.points.add(pointA);

        pointA = new PointF();

        PointF pointInd2 = pointslist.get(pointslist.size() - 2);
        pointA.set(pointInd2);
        hotRange.points.add(pointA);

        pointA = new PointF();
        hotrangeObj = hotRanges.get(keys[22]);

        pointslist = hotrangeObj.points;
        PointF pointInd4 = pointslist.get(pointslist.size() - 2);
        float pointInd4_X = pointInd4.x;
        pointA.set(pointInd4);
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.x = pointInd4_X;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);

        pointA = new PointF();
        pointA.x = edgeX;
        pointA.y = lastLineY;
        hotRange.points.add(pointA);


        KeySpotInfo keySpotInfo = new KeySpotInfo();
        keySpotInfo.edgeX = pointInd4_X;
        return keySpotInfo;

    }

    /**
     * Builds keys 0–9 left to right, feeding each returned right edge in as the next key's left
     * edge. The middle line is a quarter of the row gap below keys[1]'s bottom; e.g. a bottom of
     * 150 and a gap of 20 give 155.
     */
    private RowHotSpotInfo buildFirstRow(float firstLineY, float XDiff) {

        float edgeX = 0;
        RowHotSpotInfo rowHotSpotInfo = new RowHotSpotInfo();
        float keyCoordinate = keys[10].y;
        float xCoordinate = keys[1].y + keys[1].height;
        float middlePointY = xCoordinate + XDiff / 4;
        for (int keyIndex = 0; keyIndex < 10; keyIndex++) {
            Key key = keys[keyIndex];
            final HotRange hotRange = new HotRange();

            if (keyIndex == 0) {
                KeySpotInfo keySpotInfo = addRowStartSpot(key, hotRange, keyIndex, edgeX, middlePointY, firstLineY);
                edgeX = keySpotInfo.edgeX;

            } else if (keyIndex >= 1 && keyIndex <= 8) {
                KeySpotInfo keySpotInfo = addRowMiddleSpot(key, hotRange, keyIndex, edgeX, middlePointY, keyCoordinate, firstLineY);
                edgeX = keySpotInfo.edgeX;


            } else if (keyIndex == 9) {
                KeySpotInfo keySpotInfo = addRowEndSpot(key, hotRange, keyIndex, edgeX, middlePointY, firstLineY);
                edgeX = keySpotInfo.edgeX;
                rowHotSpotInfo.bottomCenterY = keyCoordinate;
            }
            hotRanges.put(key, hotRange);
        }

        return rowHotSpotInfo;

    }


    /**
     * Builds keys 10–18. middlePointY, the boundary with the third row, is half the row gap above
     * keys[19]'s top; e.g. a top of 250 and a gap of 20 give 240. It is set while handling key 10
     * and reused by keys 11–18.
     */
    private RowHotSpotInfo buildSecondRow(float firstLineY, float secondLineY, RowHotSpotInfo rowHotSpotInfo) {
        float edgeX = 0;
        RowHotSpotInfo secondRowHotSpotInfo = new RowHotSpotInfo();
        float previousLineBottomY = rowHotSpotInfo.bottomCenterY;
        Logger.info(TAG, "previousLineBottomCenterY:" + previousLineBottomY);

        float middlePointY = 0;
        for (int keyIndex = 10; keyIndex <= 18; ++keyIndex) {
            Key key = keys[keyIndex];
            final HotRange hotRange = new HotRange();
            if (keyIndex == 10) {
                middlePointY = keys[19].y - secondLineY / 2;
                KeySpotInfo keySpotInfo = addBottomRowSpot(key, hotRange, keyIndex, edgeX, middlePointY, previousLineBottomY, firstLineY);
                edgeX = keySpotInfo.edgeX;
            } else {
                KeySpotInfo keySpotInfo = addIndexedSpot(key, hotRange, keyIndex, edgeX, middlePointY, previousLineBottomY, firstLineY, 10);
                edgeX = keySpotInfo.edgeX;
            }
            hotRanges.put(key, hotRange);
        }


        return secondRowHotSpotInfo;
    }



    /**
     * Builds keys 19–27. lastLineY, half the row gap above keys[28], is the boundary with the
     * bottom row. The middle branch only sees keys 20–26, because key 19 is matched first.
     */
    private void buildThirdRow(float firstLineY, float secondLineY) {

        float edgeX = 0;
        float keyCoordinate = keys[28].y;
        float lastLineY = keyCoordinate - secondLineY / 2;
        for (int i = 19; i <= 27; ++i) {
            Key key = keys[i];
            final HotRange hotRange = new HotRange();

            if (i == 19) {
                KeySpotInfo keySpotInfo = addLeftBottomSpot(key, hotRange, lastLineY, firstLineY);
                edgeX = keySpotInfo.edgeX;

            } else if (i >= 19 && i <= 26) {
                KeySpotInfo keySpotInfo = addSpotAtIndex(i, 9, key, hotRange, edgeX, lastLineY);
                edgeX = keySpotInfo.edgeX;
            } else if (i == 27) {
                KeySpotInfo keySpotInfo = addCenterBottomSpot(key, hotRange, edgeX, lastLineY);
                edgeX = keySpotInfo.edgeX;
            }
            hotRanges.put(key, hotRange);
        }

    }


    /**
     * Builds keys 28 onward with edgeY fixed at the keyboard height, so bottom-row regions reach
     * the bottom edge. edgeX carries the previous key's right edge; because key 30's result is
     * dropped, key 31 receives key 29's edge.
     */
    private void buildFourthRow(float firstLineY, float secondLineY) {

        final int keyLen = this.keys.length;
        float edgeY = this.keyboardHeight;
        float edgeX = 0;
        for (int i = 28; i < keyLen; ++i) {
            Key key = keys[i];
            final HotRange hotRange = new HotRange();
            if (i == 28) {
                edgeY = this.keyboardHeight;
                KeySpotInfo keySpotInfo = addTrailingSpot(key, hotRange, edgeY, firstLineY);
                edgeX = keySpotInfo.edgeX;
            } else if (i == 29) {
                KeySpotInfo keySpotInfo = addEndSpot(key, hotRange, edgeX, edgeY);
                edgeX = keySpotInfo.edgeX;
            } else if (i == 30) {
                addLastRowSpot(key, hotRange, edgeY);
            } else if (i == 31) {
                KeySpotInfo keySpotInfo = addRightSideSpot(key, hotRange, edgeX, edgeY);
                edgeX = keySpotInfo.edgeX;
            } else {
                // From key 32 on, each key takes its top from the key seven positions back (25,
                // 26, 27 for keys 32–34): that key's last vertex as upper-left and second-to-last
                // as upper-right, then drops to edgeY.
                List<PointF> tempVector = hotRanges.get(keys[i - 7]).points;
                // Key 34 starts one gap left of key 26's lower-right corner and runs to the right
                // edge. The shift matches key 33's right side, which moves left by the same gap.
                if (i == 34) {
                    List<PointF> pointslist = hotRanges.get(keys[i - 8]).points;
                    PointF pointB = new PointF();
                    pointB.set(pointslist.get(pointslist.size() - 2));
                    pointB.x = pointslist.get(pointslist.size() - 2).x - firstLineY;
                    hotRange.points.add(pointB);
                } else {
                    PointF pointB = new PointF();
                    PointF pointInd = tempVector.get(tempVector.size() - 1);
                    pointB.set(pointInd);
                    // Key 32's upper-left x is key 31's right side (its index 5), so the two
                    // regions meet.
                    if (i == 32) {
                        List<PointF> pointslist = hotRanges.get(keys[31]).points;
                        pointB.x = pointslist.get(5).x;
                    }
                    hotRange.points.add(pointB);
                }

                PointF pointB = new PointF();
                float tempB;
                float tempX = tempVector.get(tempVector.size() - 2).x;
                tempB = tempX;
                if (i == 34) {
                    tempX = this.keyboardWidth;
                } else if (i == 33) {
                    tempX = tempX - firstLineY;
                }

                pointB.x = tempX;
                pointB.y = tempVector.get(tempVector.size() - 2).y;
                hotRange.points.add(pointB);

                pointB = new PointF();
                float tempA;
                tempA = tempB;
                if (i == 34) {
                    tempA = this.keyboardWidth;
                } else if (i == 33) {
                    tempA = tempA - firstLineY;
                }
                pointB.x = tempA;
                pointB.y = edgeY;
                hotRange.points.add(pointB);

                pointB = new PointF();
                float tempC;
                tempC = edgeX;
                if (i == 34) {
                    tempC = tempC - firstLineY;
                }

                pointB.x = tempC;
                pointB.y = edgeY;
                hotRange.points.add(pointB);

                // Passes the unshifted upper-right x to the next key; the one-gap shifts for keys
                // 33 and 34 are applied where they are used.
                edgeX = tempB;
            }
            hotRanges.put(key, hotRange);
        }

    }

    /**
     * Returns false for a key with no stored region, e.g. before the first setKeyboard.
     */
    public boolean hitTest(Key inKey, int x, int y) {
        boolean hit = false;
        if (hotRanges != null) {
            HotRange hotRange = hotRanges.get(inKey);
            if (null != hotRange) {
                hit = isPointInPolygon(x, y, hotRange.points);
            }
        }
        return hit;
    }

    // Ray casting: counts the polygon edges crossed to the right of the point.
    public boolean isPointInPolygon(int x, int y, ArrayList<PointF> polygonPoint) {
        boolean returnValue = false;
        if (polygonPoint == null) return returnValue;
        double x_coordinate_temp = 0;
        float b = x, c = y;
        int point_num = polygonPoint.size(); //>>A数组点的个数
        int e = 0;
        // Each vertex is paired with the next, and the last with the first, so the list is a
        // closed polygon; an empty list gives false.
        for (int d = 0; d < point_num; d++) {
            PointF p1 = polygonPoint.get(d);
            PointF p2 = polygonPoint.get((d + 1) % polygonPoint.size());

            //>>如果边是水平的
            if (NumberUtil.isApproxEqual(p1.y, p2.y)) {
                // A horizontal edge never adds a crossing; it can only return early when the point
                // lies on that edge's line.
                if (NumberUtil.isApproxEqual(y, p1.y)) {
                    if (b >= p1.y && b < p2.y) {//如果在水平线上，返回true
                        return true;
                    }
                }
            } else {
                // An edge whose y range excludes the point, or that lies wholly left of it, cannot
                // cross a ray going right.
                if (c < NumberUtil.min(p1.y, p2.y) || c > NumberUtil.max(p1.y, p2.y)) { //两个点在同侧
                    continue;
                } else if (b > NumberUtil.max(p1.x, p2.x)) {
                    continue;
                } else {
                    //判断顶点是否在测试平线线上
                    if (NumberUtil.isApproxEqual(p1.x, p2.x)) {
                        // Vertical edge: a point on it with y in [p1.y, p2.y) counts as inside,
                        // and a vertical edge to the right with y in that range adds one crossing.
                        if (NumberUtil.isApproxEqual(b, p1.x)) {
                            if (c >= p1.y && c < p2.y) {
                                returnValue = true;
                                return returnValue;
                            }
                            continue;
                        } else {
                            if (c >= p1.y && c < p2.y) {//情况1,这条线段才算有相交的

                                e = e + 1;
                                continue;
                            }
                        }
                    }

                    //>>计算交点
                    x_coordinate_temp = (double) (c - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;

                    // The crossing x comes from interpolating the edge at the point's y; e.g. the
                    // edge (0,0)-(10,20) at y=5 gives 2.5. If this equals x, the point is on the
                    // edge and counts as inside.
                    if (NumberUtil.isEqualToInt(x_coordinate_temp, x)) {
                        returnValue = true;
                        break;
                    }

                    if (isCrossingEdge(x, y, x_coordinate_temp, p1, p2)) {
                        e = e + 1;
                    }
                }
            }
        }
        // An odd crossing count means inside.
        if ((e & 1) == 1) {
            returnValue = true;
        }

        return returnValue;
    }

    /**
     * Counts only crossings strictly right of x. A crossing exactly at an endpoint counts unless
     * the edge's other endpoint is also on line y; any other crossing to the right counts.
     */
    private boolean isCrossingEdge(int x, int y, double x_coordinate_temp, PointF p1, PointF p2) {
        boolean needPlus = false;
        if (x_coordinate_temp > x) {
            if (NumberUtil.isFloatEqualToInt(p2.y, y) && NumberUtil.isEqualToFloat(x_coordinate_temp, p2.x)) { //排除该点在y最大时，与该水平测试线交界的情况
                if (NumberUtil.isFloatEqualToInt(p1.y, y)) {    //横线
                } else {
                    needPlus = true;
                }
            } else if (NumberUtil.isFloatEqualToInt(p1.y, y) && NumberUtil.isEqualToFloat(x_coordinate_temp, p1.x)) { //排除该点在y最大时，与该水平测试线交界的情况
                if (NumberUtil.isFloatEqualToInt(p2.y, y)) {    //横线
                    needPlus = false;
                } else {
                    needPlus = true;
                }
            } else {
                needPlus = true;
            }

        }
        return needPlus;
    }


    /**
     * Vertices in boundary order. Builders copy by fixed indexes into these lists, so adding or
     * reordering points changes what other keys copy.
     */
    private static class HotRange {
        ArrayList<PointF> points = new ArrayList<>();
    }


}
