/*
 * Holds one page of a paged list: the item list, the current page index, the total page count and
 * whether paging has finished. The fields are set independently. Nothing checks pageIndex against
 * pageCount or ties finished to them. The list is stored by reference, so changes to it show
 * through the getter.
 */
package com.eldato.offersdk.android.data;

import java.util.List;

public final class PageState
{

    private List items;
    private int pageIndex;
    private int pageCount;
    private boolean finished;

    public PageState()
    {
    }

    public final void setPageIndex(int i)
    {
        pageIndex = i;
    }

    public final void setItems(List list)
    {
        items = list;
    }

    public final void setFinished(boolean flag)
    {
        finished = flag;
    }

    public final boolean isFinished()
    {
        return finished;
    }

    public final int getPageIndex()
    {
        return pageIndex;
    }

    public final void setPageCount(int i)
    {
        pageCount = i;
    }

    public final int getPageCount()
    {
        return pageCount;
    }

    public final List getItems()
    {
        return items;
    }
}
