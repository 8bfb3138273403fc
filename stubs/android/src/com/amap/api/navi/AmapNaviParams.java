package com.amap.api.navi;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapCarInfo;

import java.util.List;

/**
 * Plain stand-in for AMap's navigation page parameters (the SDK runs on native libraries): it
 * keeps the start, the end and the truck; the page it stands in for is never opened.
 */
public class AmapNaviParams {
    private final Poi start;
    private final Poi end;
    private AMapCarInfo carInfo;

    /**
     * Drops ways and both types, which AMap's keeps.
     */
    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.end = end;
    }

    public void setUseInnerVoice(boolean useInnerVoice) {
    }

    public void setCarInfo(AMapCarInfo carInfo) {
        this.carInfo = carInfo;
    }

    public Poi getStart() {
        return start;
    }

    public Poi getEnd() {
        return end;
    }

    public AMapCarInfo getCarInfo() {
        return carInfo;
    }
}
