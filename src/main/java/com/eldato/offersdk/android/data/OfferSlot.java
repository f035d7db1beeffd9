package com.eldato.offersdk.android.data;

/**
 * Ties one offer to a display position and an ad type. The offer is held by reference, so changes to
 * the OfferInfo show through this slot.
 */
public final class OfferSlot
{
    private OfferInfo offerInfo;
    private int position;
    private int adType;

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

    public final void setAdType(int i)
    {
        adType = i;
    }

    public final int getAdType()
    {
        return adType;
    }
}
