package com.tortafen.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tortafen.ui.info.scenes.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An info service call made as its callers make it; an unregistered device passes the header check with the demo header. */
@RunWith(RobolectricTestRunner.class)
public class InfoServiceTest {

    @Test
    public void weatherOfEachCityComesBack() {
        Scenes.start();
        // as LocationEngine asks for the weather
        GeoBotWSClient client = new GeoBotWSClient();
        WebServiceCommand weather = new WebServiceCommand(29);
        weather.setUKCode("");
        client.setCommand(weather);
        assertEquals(1, client.syncStart());
        assertEquals(1, GeoBotWSClient.getHeaderCheckResult());
        String[] cities = weather.getRespString().split(";");
        assertTrue(cities.length > 1);
        assertEquals(6, cities[0].split(",").length);
    }
}
