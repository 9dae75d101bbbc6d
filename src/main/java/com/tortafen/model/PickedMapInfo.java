/*
 * Extends MAP_PICK_INFO, running its init() and then setting the added pickX and pickY to 0.
 */
package com.tortafen.model;

import kr.co.evvovo.engine.struct.MAP_PICK_INFO;

public class PickedMapInfo extends MAP_PICK_INFO {

    public int pickX;
    public int pickY;

    public PickedMapInfo() {
        super.init();
        pickX = 0;
        pickY = 0;
    }

}
