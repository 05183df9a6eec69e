/*
 * Checks the map plugin's amap adapter through a PluginJs channel, feeding the location client and
 * the place search through their static test hooks. setUp clears both hooks, so each test starts
 * with no location and no places. Location, distance and search requests are then sent as JS would
 * send them, and the nested data of each response is checked.
 */
package com.lorriria.nt.ability.plugin.amap;

import static org.junit.Assert.assertEquals;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.login.PluginJs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AmapTest {
    private PluginJs js;

    @Before
    public void setUp() {
        js = PluginJs.up();
        AMapLocationClient.setTestLocation(null);
        PoiSearch.setTestPois(null);
    }

    @Test
    public void locationAnswersTheFixOfTheRunOrTheError() {
        // With no location set, the request still answers normally: state 0 and an err text sit
        // inside data, not in the response error.
        JsonObject none = js.request("map.amap.location", "{}");
        assertEquals(0, PluginJs.data(none).get("state").getAsInt());
        assertEquals("no location available", PluginJs.data(none).get("err").getAsString());

        // Once a test location is set, the answer carries state 1 and the location's fields, such
        // as district and longitude.
        AMapLocationClient.setTestLocation(new AMapLocation(31.23, 121.47, "Bund 1", "China", "Shanghai", "Shanghai", "Huangpu"));
        JsonObject fix = PluginJs.data(js.request("map.amap.location", "{}"));
        assertEquals(1, fix.get("state").getAsInt());
        assertEquals("Huangpu", fix.getAsJsonObject("data").get("district").getAsString());
        assertEquals(121.47, fix.getAsJsonObject("data").get("longitude").getAsDouble(), 1e-9);

        // stopLocation answers with state 1.
        assertEquals(1, PluginJs.data(js.request("map.amap.stopLocation", "{}")).get("state").getAsInt());
    }

    @Test
    public void distanceIsTheGreatCircleDistanceInMetres() {
        // The two points are one degree of longitude apart on the equator. With a 6371 km mean
        // earth radius that arc is 6371000 × π / 180 ≈ 111195 m, and the 5 m tolerance allows for
        // small differences in the radius used.
        JsonObject d = js.request("map.amap.distance", "{\"longitude1\":0,\"latitude1\":0,\"longitude2\":1,\"latitude2\":0}");
        assertEquals(111195, PluginJs.data(d).getAsJsonObject("data").get("distance").getAsDouble(), 5);
    }

    @Test
    public void searchAnswersThePlacesFoundOrNoData() {
        String query = "{\"keywords\":\"cafe\",\"city\":\"Shanghai\",\"offset\":10,\"page\":1,\"latitude\":31.2,\"longitude\":121.4}";
        // With no test places set, the search answers this error code.
        assertEquals("Sorry, no relevant data can be found", PluginJs.code(js.request("map.amap.search", query)));

        PoiSearch.setTestPois(Arrays.asList(
                new PoiItem("Blue cafe", new LatLonPoint(31.21, 121.41), "Shanghai", "Shanghai", "Xuhui", "Road 1"),
                new PoiItem("Book shop", new LatLonPoint(31.22, 121.42), "Shanghai", "Shanghai", "Xuhui", "Road 2")));
        // Of the two places given, only the one matching the keyword cafe comes back.
        JsonArray found = PluginJs.data(js.request("map.amap.search", query)).getAsJsonArray("data");
        assertEquals(1, found.size());
        assertEquals("Blue cafe", found.get(0).getAsJsonObject().get("title").getAsString());
    }
}
