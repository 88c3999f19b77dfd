/*
 * Stand-in for the AMap navi SDK's AmapNaviParams (the navi SDK needs its native engine, which
 * does not load here): holds the start, end and travel mode for the stand-in route screen. The
 * voice and route options are accepted and ignored, as there is no navigation engine here.
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

public class AmapNaviParams {
    private final Poi start;
    private final Poi end;
    private final AmapNaviType naviType;

    /**
     * The ways list is ignored in this stub, while the AMap SDK routes through these waypoints.
     */
    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType) {
        this.start = start;
        this.end = end;
        this.naviType = naviType;
    }

    public AmapNaviParams setUseInnerVoice(boolean useInnerVoice) {
        return this;
    }

    public AmapNaviParams setMultipleRouteNaviMode(boolean multipleRouteNaviMode) {
        return this;
    }

    public AmapNaviParams setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean needDestroy) {
        return this;
    }

    //起点，为null时从当前位置出发
    public Poi getStart() {
        return start;
    }

    public Poi getEnd() {
        return end;
    }

    public AmapNaviType getNaviType() {
        return naviType;
    }
}
