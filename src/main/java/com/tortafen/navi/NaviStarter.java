package com.tortafen.navi;

public class NaviStarter {
}
