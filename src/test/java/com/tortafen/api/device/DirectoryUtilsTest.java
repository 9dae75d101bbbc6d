package com.tortafen.api.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Storage paths: folder paths end with "/", file paths don't; copy, move and delete of data folders. */
public class DirectoryUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void folderPathsEndWithOneSlashFilePathsWithNone() {
        assertEquals("/sdcard/NaviKing/MapData/", DirectoryUtils.joinPath("/sdcard/NaviKing/", "/MapData/"));
        assertEquals("/sdcard/NaviKing/MapData/", DirectoryUtils.joinPath("/sdcard/NaviKing", "MapData"));
        assertEquals("/sdcard/NaviKing/map.db", DirectoryUtils.joinFilePath("/sdcard/NaviKing//", "map.db"));
        assertEquals("/sdcard/NaviKing", DirectoryUtils.joinFilePath("/sdcard/NaviKing/", ""));
        assertEquals("/sdcard/NaviKing/", DirectoryUtils.joinPath("/sdcard/NaviKing", null));
    }

    @Test
    public void copiesAndMovesAFolderTreeThenDeletesIt() throws IOException {
        File src = tmp.newFolder("src");
        write(new File(src, "a.txt"), "alpha");
        write(new File(src, "sub/b.txt"), "beta");

        String copy = new File(tmp.getRoot(), "copy").getPath();
        assertTrue(DirectoryUtils.copyDirectory(src.getPath(), copy));
        assertEquals("beta", read(new File(copy, "sub/b.txt")));
        assertEquals(9, DirectoryUtils.DirSize.getSize(new File(copy)));

        String moved = new File(tmp.getRoot(), "deeper/moved").getPath();
        assertTrue(DirectoryUtils.moveDirectory(copy, moved));
        assertFalse(new File(copy).exists());
        assertEquals("alpha", read(new File(moved, "a.txt")));

        assertTrue(DirectoryUtils.deleteFolder(moved));
        assertFalse(new File(moved).exists());
        assertFalse(DirectoryUtils.deleteFile(moved));
        assertTrue(new File(src, "sub/b.txt").exists());
    }

    @Test
    public void preparesAFileAndProbesAFolder() throws IOException {
        File target = new File(tmp.getRoot(), "x/y/z.bin");
        DirectoryUtils.prepareFile(target.getPath());
        assertTrue(target.getParentFile().isDirectory());
        assertTrue(DirectoryUtils.isCreatable(target.getParent()));
        assertEquals(0, target.getParentFile().list().length);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
