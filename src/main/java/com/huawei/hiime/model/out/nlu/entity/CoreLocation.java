package com.huawei.hiime.model.out.nlu.entity;

/**
 * The address parts of a location entity, from city down to the place itself, and the whole
 * recognised value.
 */
public class CoreLocation {
    /**
     * Filled by Gson, and any address part the NLU does not return stays null. Check each getter's
     * result before reading its value.
     */
    private String value;
    private CoreLocationInfo city;
    private CoreLocationInfo county;
    private CoreLocationInfo district;
    private CoreLocationInfo subDistrict;
    private CoreLocationInfo town;
    private CoreLocationInfo village;
    private CoreLocationInfo subVillage;
    private CoreLocationInfo region;
    private CoreLocationInfo road;
    private CoreLocationInfo location;

    public String getValue() {
        return value;
    }

    public CoreLocationInfo getCity() {
        return city;
    }

    public CoreLocationInfo getCounty() {
        return county;
    }

    public CoreLocationInfo getDistrict() {
        return district;
    }

    public CoreLocationInfo getSubDistrict() {
        return subDistrict;
    }

    public CoreLocationInfo getTown() {
        return town;
    }

    public CoreLocationInfo getVillage() {
        return village;
    }

    public CoreLocationInfo getSubVillage() {
        return subVillage;
    }

    public CoreLocationInfo getRegion() {
        return region;
    }

    public CoreLocationInfo getRoad() {
        return road;
    }

    public CoreLocationInfo getLocation() {
        return location;
    }

    /**
     * One address part: its text and, for roads, the extra details.
     */
    public static class CoreLocationInfo {
        private String value;

        /**
         * null unless the service sends extra details for this part. Check it before calling
         * getRoadNo.
         */
        private CoreLocationExtendInfo extend;

        public String getValue() {
            return value;
        }

        public CoreLocationExtendInfo getExtend() {
            return extend;
        }
    }

    /**
     * Extra details of an address part.
     */
    public static class CoreLocationExtendInfo {
        /**
         * 门牌号
         */
        private String roadNo;

        /**
         * The house number text exactly as the NLU sent it, not parsed into a number.
         */
        public String getRoadNo() {
            return roadNo;
        }
    }
}
