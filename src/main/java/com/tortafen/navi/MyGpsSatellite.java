package com.tortafen.navi;

public class MyGpsSatellite {
}
