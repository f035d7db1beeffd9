/*
 * A mutable box for one int that starts at 0 and can be shared and updated.
 */
package com.eldato.offersdk.android.data;

public final class IntHolder
{
    private int value;

    public IntHolder()
    {
    }

    public final int getValue()
    {
        return value;
    }

    public final void setValue(int i)
    {
        value = i;
    }
}
