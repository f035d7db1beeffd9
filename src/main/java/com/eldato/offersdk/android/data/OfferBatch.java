package com.eldato.offersdk.android.data;

import org.json.JSONArray;

/**
 * Pairs a count with a raw JSON array. The count is set separately and is not checked against the
 * array's length.
 */
public final class OfferBatch
{

    private int count;
    private JSONArray items;

    public OfferBatch()
    {
    }

    public final int getCount()
    {
        return count;
    }

    public final void setCount(int i)
    {
        count = i;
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
