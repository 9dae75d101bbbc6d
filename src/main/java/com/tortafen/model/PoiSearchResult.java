/*
 * Bundles a point-of-interest search hit: display strings plus the raw search-engine structures it
 * came from.
 */
package com.tortafen.model;

import kr.co.evvovo.engine.struct.NDB_ADMIN_INFO;
import kr.co.evvovo.engine.struct.NDB_KIND_INFO;
import kr.co.evvovo.engine.struct.NDB_POI_BODY_INFO;
import kr.co.evvovo.engine.struct.NDB_RESULT;

/**
 * NDB poi search result container.
 */
public class PoiSearchResult {

    public String name;
    public String address;
    public String telephone;
    public String category;
    public String memo;
    public String description;
    public String region;
    public String distanceText;

    public NDB_POI_BODY_INFO poiBody;
    public NDB_KIND_INFO kindInfo;
    public NDB_RESULT result;
    public NDB_ADMIN_INFO adminInfo;

    /**
     * Only result is set here. The text fields and the other structures stay null until a caller
     * assigns them.
     */
    public PoiSearchResult(final NDB_RESULT result) {
        this.result = result;
    }

    /**
     * Returns null whenever poiBody has not been assigned, rather than failing.
     */
    public String getUbcode() {
        return poiBody != null ? poiBody.ubcode : null;
    }
}
