package com.tortafen.navi;

public class RouteManager {
}
