package com.eldato.offersdk.android.data;

/**
 * Ties one offer to a display position and a size. The offer is held by reference, so changes to
 * the OfferInfo show through this slot.
 */
public final class OfferSlot
{
    private OfferInfo offerInfo;
    private int position;
    private int size;

    public OfferSlot()
    {
    }

    public final OfferInfo getOfferInfo()
    {
        return offerInfo;
    }

    public final void setPosition(int i)
    {
        position = i;
    }

    public final void setOfferInfo(OfferInfo offerinfo)
    {
        offerInfo = offerinfo;
    }

    public final int getPosition()
    {
        return position;
    }

    public final void setSize(int i)
    {
        size = i;
    }

    public final int getSize()
    {
        return size;
    }
}
