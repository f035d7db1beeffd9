/*
 * Holds one offer's display and download details, filled field by field through setters. Identity
 * rests on offerId alone: equals and hashCode look only at that id. Two offers with the same id
 * but different titles or URLs therefore count as one in sets and map keys, and the first one
 * added wins. The copy constructor starts a new offer with dataSize at 0.
 */
package com.eldato.offersdk.android.data;

public final class OfferInfo
{

    /**
     * Kept apart from size; nothing here relates the two values.
     */
    private float dataSize;
    private String offerId;
    private String title;
    private String summary;
    private String price;
    private float size;
    private String packageName;
    private String downloadUrl;
    private String iconUrl;
    private String iconPath;
    private String category;
    private String advId;
    private int activeDelay;
    private String description;

    public OfferInfo()
    {
    }

    // Copies every field except the data size
    public OfferInfo(OfferInfo offerinfo)
    {
        offerId = offerinfo.offerId;
        title = offerinfo.title;
        summary = offerinfo.summary;
        price = offerinfo.price;
        size = offerinfo.size;
        packageName = offerinfo.packageName;
        downloadUrl = offerinfo.downloadUrl;
        iconUrl = offerinfo.iconUrl;
        iconPath = offerinfo.iconPath;
        category = offerinfo.category;
        advId = offerinfo.advId;
        activeDelay = offerinfo.activeDelay;
        description = offerinfo.description;
    }

    public final float getDataSize()
    {
        return dataSize;
    }

    public final void setDataSize(float f)
    {
        dataSize = f;
    }

    public final void setActiveDelay(int i)
    {
        activeDelay = i;
    }

    public final void setDescription(String s)
    {
        description = s;
    }

    public final int getActiveDelay()
    {
        return activeDelay;
    }

    public final void setSize(float f)
    {
        size = f;
    }

    public final void setAdvId(String s)
    {
        advId = s;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setOfferId(String s)
    {
        offerId = s;
    }

    public final String getAdvId()
    {
        return advId;
    }

    public final void setTitle(String s)
    {
        title = s;
    }

    public final String getOfferId()
    {
        return offerId;
    }

    public final void setSummary(String s)
    {
        summary = s;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setPrice(String s)
    {
        price = s;
    }

    public final String getSummary()
    {
        return summary;
    }

    public final void setPackageName(String s)
    {
        packageName = s;
    }

    public final String getPrice()
    {
        return price;
    }

    public final void setDownloadUrl(String s)
    {
        downloadUrl = s;
    }

    public final float getSize()
    {
        return size;
    }

    public final void setIconUrl(String s)
    {
        iconUrl = s;
    }

    public final String getPackageName()
    {
        return packageName;
    }

    public final void setIconPath(String s)
    {
        iconPath = s;
    }

    public final String getDownloadUrl()
    {
        return downloadUrl;
    }

    public final String getIconUrl()
    {
        return iconUrl;
    }

    public final String getIconPath()
    {
        return iconPath;
    }

    // Two offers are equal when their offer ids are equal
    @Override
    public final boolean equals(Object obj)
    {
        // The same reference is equal. A null, or an object of a different runtime class, is not
        // equal. Otherwise the offer ids decide, and two null ids count as equal.
        boolean flag = true;
        if(this == obj)
        {
            flag = true;
        } else
        if(obj == null)
        {
            flag = false;
        } else
        if(getClass() != obj.getClass())
        {
            flag = false;
        } else
        {
            OfferInfo offerinfo = (OfferInfo)obj;
            // A null id matches only another null id; this avoids calling equals on null.
            if(offerId == null)
            {
                if(offerinfo.offerId != null)
                    flag = false;
            } else
            if(!offerId.equals(offerinfo.offerId))
                flag = false;
        }
        return flag;
    }

    @Override
    public final int hashCode()
    {
        int i;
        if(offerId == null)
            i = 0;
        else
            i = offerId.hashCode();
        // Adds 31 to the id's hash, so a null id hashes to 31. Overflow simply wraps. Both this
        // and equals read only offerId, so equal offers always share a hash code.
        return i + 31;
    }
}
