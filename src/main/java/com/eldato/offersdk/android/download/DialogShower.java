/*
 * Runnable that may run on any thread and hops to the activity's UI thread, handing itself to
 * DialogShowTask, which reads its dialog field and shows it.
 */
package com.eldato.offersdk.android.download;

import android.app.Activity;

final class DialogShower implements Runnable
{
    final TipToast dialog;
    private final Activity activity;
    
    DialogShower(TipToast dialog, Activity activity)
    {
        super();
        this.dialog = dialog;
        this.activity = activity;
    }
    
    @Override
    public final void run()
    {
        activity.runOnUiThread(new DialogShowTask(this));
    }
}
