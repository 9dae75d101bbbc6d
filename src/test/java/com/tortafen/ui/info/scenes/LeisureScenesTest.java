package com.tortafen.ui.info.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tortafen.R;
import com.tortafen.localserver.LocalServer;
import com.tortafen.ui.SceneManager;
import com.tortafen.ui.UIMessage;
import com.tortafen.ui.info.UIPlayingFilmList;
import com.tortafen.utility.DataDirectoryHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Films and theatres, guidebooks, opened inside NaviKing. */
@RunWith(RobolectricTestRunner.class)
public class LeisureScenesTest {

    /** The films showing, then one theatre's programme of a film. */
    @Test
    public void filmsShowingAndAProgrammeAtATheatre() throws Exception {
        Scenes.start();
        Scenes.show(R.layout.info_theater_search);
        Scenes.tap(R.layout.info_theater_search, R.id.theater_btn_film);
        Scenes.waitFor(R.layout.info_playing_film_list1);
        assertEquals(3, Scenes.rows(R.layout.info_playing_film_list1, R.id.playing_film_list_list));

        // a theatre's page hands its code and films on, as the POI scene does
        UIPlayingFilmList films = (UIPlayingFilmList) SceneManager.getController(R.layout.info_playing_film_list);
        films.setUKCode("UK30001");
        films.setMovieList(films.parseMovieString("802,Harbour Lights,Harbour Lights,2,2;"));
        films.needRefresh();
        Scenes.show(R.layout.info_playing_film_list);
        Scenes.tapRow(R.layout.info_playing_film_list, R.id.playing_film_list_list, 0);
        Scenes.waitFor(R.layout.info_film_program);
        assertTrue(Scenes.text(R.layout.info_film_program, R.id.setting_label_name).contains("Harbour Lights"));
    }

    /** The theatres near the car, listed from the map engine's search (here none). */
    @Test
    public void nearbyTheatresOpenFromTheTheatreMenu() throws Exception {
        Scenes.start();
        Scenes.show(R.layout.info_theater_search);
        Scenes.tap(R.layout.info_theater_search, R.id.theater_btn_movie);
        assertEquals(R.layout.info_nearby_theater_list, SceneManager.getCurrentViewLayoutResId());
        assertEquals(0, Scenes.rows(R.layout.info_nearby_theater_list, R.id.nearby_theater_list_list));
    }

    /** The guidebooks published in the last 30 days are offered with their download size, one opens with its editor, and its download is listed. */
    @Test
    public void newGuidebookIsOfferedAndIntroduced() throws Exception {
        Scenes.start();
        long june10 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-06-10").getTime();
        LocalServer.get().store().advanceClock(june10 - LocalServer.get().store().now());
        Scenes.show(R.layout.info_guidebook_theme_list);
        Scenes.tap(R.layout.info_guidebook_theme_list, R.id.btn_download_new);
        Scenes.waitFor(R.layout.info_theme_new_list);

        assertEquals(1, Scenes.rows(R.layout.info_theme_new_list, R.id.theme_list));
        Scenes.tap(R.layout.info_theme_new_list, R.id.btn_download_all);
        UIMessage confirm = (UIMessage) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.msg_body_title)).getText().toString().endsWith("1.50 MB"));
        confirm.dismiss();
        Scenes.tapRow(R.layout.info_theme_new_list, R.id.theme_list, 0);
        Scenes.waitFor(R.layout.info_guidebook_intro);
        assertTrue(Scenes.text(R.layout.info_guidebook_intro, R.id.info_label_editor).endsWith("Travel desk"));

        // downloaded from there, the book lands in the guidebook folder and the list shows it
        Scenes.tap(R.layout.info_guidebook_intro, R.id.btn_guidebook_download);
        ((UIMessage) ShadowDialog.getLatestDialog()).getPositiveBtn().performClick();
        Scenes.waitUntil(() -> Scenes.text(R.layout.info_guidebook_download_process, R.id.update_label_name).equals("下載完成"));
        Scenes.tap(R.layout.info_guidebook_download_process, R.id.btn_cancel);
        assertTrue(new File(DataDirectoryHelper.GetNaviKingUserDataPath(), "TravelBook/Taichung Food Walk.LYS").isFile());
        assertEquals(1, Scenes.rows(R.layout.info_guidebook_theme_list, R.id.guidebook_theme_list));
    }

    /** A guidebook place the engine has no data for still opens, with an empty title. */
    @Test
    public void guidebookPlaceWithoutDataOpens() throws Exception {
        Scenes.start();
        Scenes.show(R.layout.info_spoi_intro);
        assertEquals(R.layout.info_spoi_intro, SceneManager.getCurrentViewLayoutResId());
        assertEquals("", Scenes.text(R.layout.info_spoi_intro, R.id.info_guidebook_label_name));
    }
}
