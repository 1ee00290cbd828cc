/*
 * Tests the ad model: how an UnfulfilledBitmask merges a server mask string with client cause
 * codes, and how AdSlotResult builds its LineItems from a slot's JSON. The slot test follows one
 * parsed line item through its contents, reward, credit and client targeting. A second, bare line
 * item covers the defaults.
 */
package com.meldelix.sdk.mobileads.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdModelTest {

    @Test
    public void unfulfilledBitmaskAddsClientCauseCodesToTheServerMask() {
        AdEvent.UnfulfilledBitmask server = new AdEvent.UnfulfilledBitmask("0101");
        // Worked example: cause code 28 sets index 28, which grows the mask to 29 characters.
        // Cause code 1 adds no new '1', because index 1 of "0101" is already set. The count of
        // ones is therefore the server's two plus one.
        server.addCauseCode(28);
        server.addCauseCode(1);
        String mask = server.getBitmask();
        assertEquals(29, mask.length());
        assertEquals("0101", mask.substring(0, 4));
        assertEquals('1', mask.charAt(28));
        assertEquals(2 + 1, mask.replace("0", "").length());

        AdEvent.UnfulfilledBitmask client = new AdEvent.UnfulfilledBitmask();
        client.addCauseCode(29);
        // On an empty mask, cause code 29 gives a run of zeros that ends in a single '1' at index
        // 29.
        assertEquals("000000000000000000000000000001", client.getBitmask());
    }

    @Test
    public void slotResultReadsItsLineItemsFromJson() throws Exception {
        // The second line item has only an id and its own adSlotName. This covers per-item
        // overrides and the defaults used when fields are absent.
        AdSlotResult result = new AdSlotResult(new JSONObject("{\"adSlotName\":\"slot\",\"requestId\":\"r1\","
                + "\"unfulfilled\":\"01\",\"loadTimeoutSeconds\":12,"
                + "\"ads\":[{\"lineItemId\":5,\"creativeType\":\"thirdParty\",\"providerId\":\"mopub\",\"cpm\":2.5,"
                + "\"contents\":[{\"class\":\"branded_asset\",\"payload\":\"img\"},{\"class\":\"thirdparty\",\"vic\":\"unit\"}],"
                + "\"reward\":{\"currency\":\"gems\",\"amount\":10},\"impressionId\":\"i1\","
                + "\"clientTargeting\":{\"level\":[1,2],\"tags\":\"vip\"}},"
                + "{\"lineItemId\":6,\"adSlotName\":\"other\"}]}"));

        assertEquals(2, result.ads.size());
        // ad is expected to be the first parsed item and lastAd the last. With two items they are
        // different objects.
        assertSame(result.ads.get(0), result.ad);
        assertSame(result.ads.get(1), result.lastAd);
        assertEquals("01", result.serverUnfulfilledBitmask);
        assertEquals(12, result.loadTimeoutSeconds);

        LineItem ad = result.ad;
        // The first item has no adSlotName or requestId of its own, so it takes the slot's values.
        // The second keeps "other", so a per-item value wins.
        assertEquals("slot", ad.getAdSlotName());
        assertEquals("r1", ad.getRequestId());
        assertEquals("other", result.lastAd.getAdSlotName());
        assertEquals(LineItem.AdCreativeType.ThirdParty, ad.getAdCreativeType());
        // No provider timeout is given in the JSON, and -1 is expected for that case.
        assertEquals(-1, ad.getProviderTimeout());
        List<AdContent> contents = ad.getAdContents();
        // Each content's "class" string selects its ContentClass. Thirdparty content exposes its
        // ad unit through getVic.
        assertEquals(AdContent.ContentClass.BRANDED_ASSET, contents.get(0).getContentClass());
        assertEquals("img", contents.get(0).getPayload());
        assertEquals("unit", contents.get(1).getVic());

        // A reward with a currency and a positive amount makes the item incentivized. Its credit
        // carries the slot name and the impression id.
        assertTrue(ad.isIncentivized());
        assertTrue(ad.getIncentivizedReward().hasWorth());
        IncentivizedCredit credit = ad.getIncentivizedCredit();
        assertEquals("slot", credit.getAdSlotName());
        assertEquals("i1", credit.getImpressionId());
        assertFalse(result.lastAd.isIncentivized());
        // With no "clientTargeting" object, getClientTargeting() returns null rather than an empty
        // rule.
        assertNull(result.lastAd.getClientTargeting());

        Map<String, Object> targeting = new HashMap<>();
        targeting.put("level", 2L);
        targeting.put("tags", List.of("new", "vip"));
        // Worked example: level 2 is in [1,2] and tags ["new","vip"] contains "vip", so this
        // matches. Level 3 fails, and a missing level key also fails.
        assertTrue(ad.getClientTargeting().evaluate(targeting));
        targeting.put("level", 3L);
        assertFalse(ad.getClientTargeting().evaluate(targeting));
        targeting.remove("level");
        assertFalse(ad.getClientTargeting().evaluate(targeting));
    }
}
