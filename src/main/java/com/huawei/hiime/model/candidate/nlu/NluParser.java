/*
 * Static null-safe readers that pull single values out of NLU time and location entities. Each
 * walks a nested getter chain and returns a fixed fallback as soon as any link is null. The
 * location readers share getCoreLocation for the first step.
 */
package com.huawei.hiime.model.candidate.nlu;

import com.huawei.hiime.model.out.nlu.entity.CoreLocation;
import com.huawei.hiime.model.out.nlu.entity.LocationEntity;
import com.huawei.hiime.model.out.nlu.entity.NormalTime;
import com.huawei.hiime.model.out.nlu.entity.TimeEntity;

public class NluParser {

    /**
     * Walks entity, then core location, then district info; returns null if any step is missing,
     * otherwise the district value as stored.
     */
    public static String getDistrict(LocationEntity entity) {
        CoreLocation coreLocation = getCoreLocation(entity);
        if (coreLocation != null) {
            CoreLocation.CoreLocationInfo districtInfo = coreLocation.getDistrict();
            if (districtInfo != null) {
                return districtInfo.getValue();
            }
        }
        return null;
    }


    /**
     * Falls back to the current wall-clock time in milliseconds, so a missing start reads as now
     * rather than zero.
     */
    public static long getStartTime(TimeEntity timeEntity) {
        return getStartTimeOrDefault(timeEntity, System.currentTimeMillis());
    }

    /**
     * Returns the start info's timestamp when the entity, its normal time and its start are all
     * present; any null link yields defaultTimestamp.
     */
    public static long getStartTimeOrDefault(TimeEntity timeEntity, long defaultTimestamp) {
        if (timeEntity != null) {
            NormalTime normalTime = timeEntity.getNormalTime();
            if (normalTime != null) {
                NormalTime.NormalTimeInfo start = normalTime.getStart();
                if (start != null) {
                    return start.getTimestamp();
                }
            }
        }
        return defaultTimestamp;
    }

    /**
     * Unlike the start readers, a missing end falls back to 0, so an absent end reads as 0 rather
     * than the current time.
     */
    public static long getEndTime(TimeEntity timeEntity) {
        long dftTimestamp = 0; // returned when no end time is known
        if (timeEntity != null) {
            NormalTime normalTime = timeEntity.getNormalTime();
            if (normalTime != null) {
                NormalTime.NormalTimeInfo endTime = normalTime.getEnd();
                if (endTime != null) {
                    return endTime.getTimestamp();
                }
            }
        }
        return dftTimestamp;
    }

    /**
     * Returns the start's section string, or the empty string when the chain breaks; a present
     * start whose section is null passes that null through.
     */
    public static String getStartSection(TimeEntity timeEntity) {
        if (timeEntity != null) {
            NormalTime normalTime = timeEntity.getNormalTime();
            if (normalTime != null) {
                NormalTime.NormalTimeInfo startTime = normalTime.getStart();
                if (startTime != null) {
                    return startTime.getSection();
                }
            }
        }
        return "";
    }

    /**
     * Only a null entity is mapped to the empty string; a real entity's null original text is
     * returned as is.
     */
    public static String getOriText(TimeEntity timeEntity) {
        String text = "";
        if (timeEntity != null) {
            text = timeEntity.getOriText();
        }

        return text;
    }

    /**
     * Follows the same chain as getDistrict but reads the location info, returning null for any
     * missing link.
     */
    public static String getLocation(LocationEntity locationEntity) {
        CoreLocation coreLocation = getCoreLocation(locationEntity);
        if (coreLocation == null) {
            return null;
        }

        CoreLocation.CoreLocationInfo locationInfo = coreLocation.getLocation();

        if (locationInfo == null) {
            return null;
        }

        return locationInfo.getValue();
    }

    public static String getInfoValue(CoreLocation.CoreLocationInfo coreLocationInfo) {
        if (coreLocationInfo == null) {
            return null;
        }

        return coreLocationInfo.getValue();
    }

    private static CoreLocation getCoreLocation(LocationEntity locationEntity) {
        if (locationEntity != null) {
            return locationEntity.getCoreLocation();
        }

        return null;
    }
}
