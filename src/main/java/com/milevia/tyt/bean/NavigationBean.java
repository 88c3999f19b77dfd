/*
 * Holds navigation parameters parsed from JSON: start and end coordinates as strings plus a flag
 * for starting from the current position. No setters exist, so values arrive only through
 * deserialisation and absent keys stay null.
 */
package com.milevia.tyt.bean;

/**
 * H5导航的参数：{"params":{"startLatitude":"...","startLongitude":"...","endLatitude":"...",
 * "endLongitude":"...","navWithPresentPosition":"1"}}
 */
public class NavigationBean {

    private ParamsBean params;

    public ParamsBean getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "NavigationBean{params=" + params + "}";
    }

    public static class ParamsBean {
        /**
         * The coordinates are kept as the strings that were sent; a user has to parse them to
         * numbers and deal with null or malformed text.
         */
        private String startLatitude;
        private String startLongitude;
        private String endLatitude;
        private String endLongitude;
        // 1为从当前位置出发
        private String navWithPresentPosition;

        public String getStartLatitude() {
            return startLatitude;
        }

        public String getStartLongitude() {
            return startLongitude;
        }

        public String getEndLatitude() {
            return endLatitude;
        }

        public String getEndLongitude() {
            return endLongitude;
        }

        public String getNavWithPresentPosition() {
            return navWithPresentPosition;
        }

        /**
         * Meant for logging; a null field prints as the text null.
         */
        @Override
        public String toString() {
            return "ParamsBean{startLatitude=" + startLatitude + ", startLongitude=" + startLongitude
                    + ", endLatitude=" + endLatitude + ", endLongitude=" + endLongitude
                    + ", navWithPresentPosition=" + navWithPresentPosition + "}";
        }
    }
}
