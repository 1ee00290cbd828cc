/*
 * Checks that merging two AdTargetingParameters lets the argument's value win on a shared key and
 * keeps keys found on either side. It then checks that the merged result writes longs, strings,
 * lists and nested maps to a JSONObject as JSON values, arrays and objects, and to a plain Map as
 * Java values. Finally it checks that removing a key from the merged result leaves the receiver of
 * merge unchanged.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdTargetingParametersTest {

    @Test
    public void mergedParametersWriteEveryValueTypeToJsonAndMap() throws Exception {
        AdTargetingParameters global = new AdTargetingParameters();
        global.add("level", new AdTargetingValue(3L));
        global.add("name", new AdTargetingValue("old"));
        AdTargetingParameters local = new AdTargetingParameters();
        local.add("name", new AdTargetingValue("new"));
        local.add("tags", new AdTargetingValue(List.of("a", "b")));
        Map<String, AdTargetingValue> nested = new HashMap<>();
        nested.put("score", new AdTargetingValue(1.5));
        local.add("user", new AdTargetingValue(nested));

        // local is the argument, so merged "name" becomes "new", replacing global's "old"; "level"
        // from global and "tags" and "user" from local all carry over.
        AdTargetingParameters merged = global.merge(local);
        JSONObject json = new JSONObject();
        merged.addToJSON(json);
        assertEquals(3L, json.getLong("level"));
        assertEquals("new", json.getString("name"));
        // The list becomes a JSONArray and the nested map a JSONObject, while addToMap below keeps
        // them as a List and a Map.
        assertEquals("[\"a\",\"b\"]", json.getJSONArray("tags").toString());
        assertEquals("{\"score\":1.5}", json.getJSONObject("user").toString());

        Map<String, Object> map = new HashMap<>();
        merged.addToMap(map);
        assertEquals(3L, map.get("level"));
        assertEquals(List.of("a", "b"), map.get("tags"));
        assertEquals(Map.of("score", 1.5), map.get("user"));

        // The merge is a copy: removing from it leaves the originals alone.
        merged.remove("name");
        assertNull(merged.getTargetingValue("name"));
        Map<String, Object> globalMap = new HashMap<>();
        global.addToMap(globalMap);
        assertEquals("old", globalMap.get("name"));
    }
}
