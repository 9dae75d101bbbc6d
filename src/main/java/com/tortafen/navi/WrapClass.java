package com.tortafen.navi;

public class WrapClass {
}
