/*
 * A WorkManager job that only logs that it ran and then reports success.
 */
package daog.cc.cebutres.Helpers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/** Background work scheduled when a push message carries a data payload. */
public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.e(TAG, "Performing the task scheduled by a data message");
        // Success tells WorkManager the job is done and should not be retried; Result here is
        // WorkManager's class, not the app's Models.Result.
        return Result.success();
    }
}
