package com.eldato.offersdk.android.data;

/**
 * Offer record; equality and hashing use only offerId, so two offers with the same id match in
 * sets and maps even when their other fields differ.
 */
public final class OfferInfo
{

    private float score;
    private String offerId;
    private String packageName;
    private String appName;
    private String url;
    private float price;
    private String clickUrl;
    private String imageUrl;
    private String trackUrl;
    private String downloadUrl;
    private String category;
    private String title;
    private int rewardCount;
    private String description;

    public OfferInfo()
    {
    }

    // Copies every field except the score
    public OfferInfo(OfferInfo offerinfo)
    {
        offerId = offerinfo.offerId;
        packageName = offerinfo.packageName;
        appName = offerinfo.appName;
        url = offerinfo.url;
        price = offerinfo.price;
        clickUrl = offerinfo.clickUrl;
        imageUrl = offerinfo.imageUrl;
        trackUrl = offerinfo.trackUrl;
        downloadUrl = offerinfo.downloadUrl;
        category = offerinfo.category;
        title = offerinfo.title;
        rewardCount = offerinfo.rewardCount;
        description = offerinfo.description;
    }

    public final float getScore()
    {
        return score;
    }

    public final void setScore(float f)
    {
        score = f;
    }

    public final void setRewardCount(int i)
    {
        rewardCount = i;
    }

    public final void setDescription(String s)
    {
        description = s;
    }

    public final int getRewardCount()
    {
        return rewardCount;
    }

    public final void setPrice(float f)
    {
        price = f;
    }

    public final void setTitle(String s)
    {
        title = s;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setOfferId(String s)
    {
        offerId = s;
    }

    public final String getTitle()
    {
        return title;
    }

    public final void setPackageName(String s)
    {
        packageName = s;
    }

    public final String getOfferId()
    {
        return offerId;
    }

    public final void setAppName(String s)
    {
        appName = s;
    }

    public final String getPackageName()
    {
        return packageName;
    }

    public final void setUrl(String s)
    {
        url = s;
    }

    public final String getAppName()
    {
        return appName;
    }

    public final void setClickUrl(String s)
    {
        clickUrl = s;
    }

    public final String getUrl()
    {
        return url;
    }

    public final void setImageUrl(String s)
    {
        imageUrl = s;
    }

    public final float getPrice()
    {
        return price;
    }

    public final void setTrackUrl(String s)
    {
        trackUrl = s;
    }

    public final String getClickUrl()
    {
        return clickUrl;
    }

    public final void setDownloadUrl(String s)
    {
        downloadUrl = s;
    }

    public final String getImageUrl()
    {
        return imageUrl;
    }

    public final String getTrackUrl()
    {
        return trackUrl;
    }

    public final String getDownloadUrl()
    {
        return downloadUrl;
    }

    // Two offers are equal when their offer ids are equal
    @Override
    public final boolean equals(Object obj)
    {
        // Starts true, so only the null, class-mismatch and id-mismatch branches below can make
        // the result false.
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
            // Two offers that both have a null id count as equal.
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

    /**
     * Must stay consistent with equals by hashing only offerId. A null id hashes to 31, and an id
     * with hash h gives h + 31.
     */
    @Override
    public final int hashCode()
    {
        int i;
        if(offerId == null)
            i = 0;
        else
            i = offerId.hashCode();
        return i + 31;
    }
}
