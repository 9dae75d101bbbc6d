package com.tortafen.navi;

public class DemoRoute {
}
