package com.tortafen.navi;

public class UploadTMCThread {
}
