/*
 * Estimates swipe velocity from at most four recent touch samples kept in fixed arrays.
 * addMovement feeds the historical and current points of each event into a sliding window, which
 * drops samples more than 200 ms older than the newest one. computeCurrentVelocity turns the kept
 * samples into a velocity in the given time units, and the getters return it. A zero timestamp
 * marks the end of the stored samples.
 */
package com.huawei.hiime.ui.view;

import android.view.MotionEvent;

public class SwipeTracker {

    /**
     * Creates a new instance.
     */
    public SwipeTracker() {
    }

    final float[] xPositions = new float[4];

    final float[] yPositions = new float[4];

    final long[] timestamps = new long[4];

    float xVelocity;

    float yVelocity;

    public void clear() {
        // Zeroing the first timestamp makes every later read treat the buffer as empty; positions
        // are left in place.
        timestamps[0] = 0;
    }

    public void addMovement(MotionEvent ev) {
        long time = ev.getEventTime();
        final int N = ev.getHistorySize();
        for (int i = 0; i < N; i++) {
            addPoint(ev.getHistoricalX(i), ev.getHistoricalY(i), ev.getHistoricalEventTime(i));
        }
        addPoint(ev.getX(), ev.getY(), time);
    }

    private void addPoint(float x, float y, long time) {
        int drop = -1;
        int i;
        final long[] timestamps = this.timestamps;
        // Stops at the first free slot i; drop ends as the last filled index more than 200 ms
        // older than the new time, and every sample up to and including it is removed.
        for (i = 0; i < 4; i++) {
            if (timestamps[i] == 0) {
                break;
            } else if (timestamps[i] < time - 200) {
                drop = i;
            }
        }
        // A full buffer with no stale sample drops the oldest: times 100, 150, 180, 190 plus 250
        // become 150, 180, 190, 250.
        if (i == 4 && drop < 0) {
            drop = 0;
        }
        if (drop == i) {
            drop--;
        }
        final float[] xPositions = this.xPositions;
        final float[] yPositions = this.yPositions;
        // Shifts the kept samples to the front: times 100, 250, 300 plus 400 drop 100, leaving 250
        // and 300, with 400 written at index 2.
        if (drop >= 0) {
            final int start = drop + 1;
            final int count = 4 - drop - 1;
            System.arraycopy(xPositions, start, xPositions, 0, count);
            System.arraycopy(yPositions, start, yPositions, 0, count);
            System.arraycopy(timestamps, start, timestamps, 0, count);
            i -= (drop + 1);
        }
        xPositions[i] = x;
        yPositions[i] = y;
        timestamps[i] = time;
        i++;
        // Writes a terminating zero unless the buffer is now full.
        if (i < 4) {
            timestamps[i] = 0;
        }
    }

    public void computeCurrentVelocity(int units) {
        computeCurrentVelocity(units, Float.MAX_VALUE);
    }

    public void computeCurrentVelocity(int units, float maxVelocity) {
        final float[] xPositions = this.xPositions;
        final float[] yPositions = this.yPositions;
        final long[] timestamps = this.timestamps;

        float oldestXPosition = xPositions[0];
        float oldestYPosition = yPositions[0];
        long oldestTimeStamp = timestamps[0];

        int numSamples = 0;
        while (numSamples < 4 && timestamps[numSamples] != 0) {
            numSamples++;
        }

        float accumVX = 0;
        float accumVY = 0;
        for (int pos = 1; pos < numSamples; pos++) {
            // Each velocity is measured from the oldest sample and blended with the running value
            // by halving their sum; a running value of exactly 0 is replaced instead of blended.
            // With units 1000, samples (0, 100 ms), (30, 110 ms) and (50, 120 ms) give 3000 and
            // then 2500, blended to 2750.
            int deltaTime = (int) (timestamps[pos] - oldestTimeStamp);
            // Samples at the same time as the oldest are skipped so they do not yield an infinite
            // velocity.
            if (deltaTime == 0) {
                continue;
            }
            float deltaX = xPositions[pos] - oldestXPosition;
            float vX = (deltaX / deltaTime) * units;
            accumVX = (accumVX == 0) ? vX : (accumVX + vX) * .5f;

            float deltaY = yPositions[pos] - oldestYPosition;
            float vY = (deltaY / deltaTime) * units;
            accumVY = (accumVY == 0) ? vY : (accumVY + vY) * .5f;
        }

        // Clamps each velocity to ±maxVelocity and keeps its sign; with fewer than two samples
        // both velocities are 0.
        xVelocity = (accumVX < 0.0f) ? max(accumVX, -maxVelocity) : min(accumVX, maxVelocity);
        yVelocity = (accumVY < 0.0f) ? max(accumVY, -maxVelocity) : min(accumVY, maxVelocity);
    }

    public float getXVelocity() {
        return xVelocity;
    }

    public float getYVelocity() {
        return yVelocity;
    }

    private float min(float value1, float value2) {
        if (value1 < value2) {
            return value1;
        }
        return value2;
    }

    private float max(float value1, float value2) {
        if (value1 > value2) {
            return value1;
        }
        return value2;
    }
}
