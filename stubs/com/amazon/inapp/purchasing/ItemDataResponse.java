/*
 * Stand-in for Amazon In-App Purchasing v1: the answer to an item data request (never asked for
 * by the game, so never sent).
 */
package com.amazon.inapp.purchasing;

public final class ItemDataResponse
{
    private ItemDataResponse()
    {
    }
}
