package com.tortafen.api.utility;

import com.tortafen.api.device.DirectoryUtils;

public class FileApi {

    public static boolean deleteFile(String path) {
        return DirectoryUtils.deleteFile(path);
    }
}
