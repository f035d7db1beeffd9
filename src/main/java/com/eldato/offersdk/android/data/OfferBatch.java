package com.eldato.offersdk.android.data;

import org.json.JSONArray;

/**
 * Pairs a raw JSON array of records with the id of the last record read. The id is set separately
 * and is not checked against the array.
 */
public final class OfferBatch
{

    private int lastId;
    private JSONArray items;

    public OfferBatch()
    {
    }

    public final int getLastId()
    {
        return lastId;
    }

    public final void setLastId(int i)
    {
        lastId = i;
    }

    public final void setItems(JSONArray jsonarray)
    {
        items = jsonarray;
    }

    public final JSONArray getItems()
    {
        return items;
    }
}
