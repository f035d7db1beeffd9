/*
 * Runnable posted to the UI thread by DialogShower; it shows that shower's TipToast dialog.
 */
package com.eldato.offersdk.android.download;

final class DialogShowTask implements Runnable
{
    private DialogShower task;
    
    DialogShowTask(DialogShower task)
    {
        super();
        this.task = task;
    }
    
    @Override
    public final void run()
    {
        task.dialog.show();
    }
}
