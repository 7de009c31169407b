/*
 * Fills the singleton stroke buffer with points and ends strokes past its capacity, checking that
 * the data keeps a fixed size and ends with the end mark.
 */
package com.huawei.hiime.model.handwrite;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The points written on the handwriting pad: strokes ended after the buffer is full keep its last end mark.
 */
public class StrokeMgrTest {
    @Test
    public void strokesEndedOnAFullBufferKeepItsLastEndMark() {
        StrokeMgr strokes = StrokeMgr.getInstance();
        // The instance is shared, so it is cleared first to start from an empty buffer.
        strokes.clear();
        for (int i = 0; i < 20478; i++) {
            strokes.addPoint((short) 1, (short) 1);
        }
        for (int i = 0; i < 3; i++) {
            strokes.endStroke();
        }

        short[] data = strokes.getData();
        assertEquals(40960, data.length);
        assertEquals(-1, data[data.length - 1]);
    }
}
