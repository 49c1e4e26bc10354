/*
 * Downloads an update APK from the first URL given to execute into Downloads/apk/update.apk on a
 * background thread, then opens it with the package installer. setContext must be called before
 * execute, since onPreExecute builds the progress dialog from the context and the download loop
 * posts progress through the activity. An exception ends the task after being logged. If the
 * exception's message mentions permission, onPostExecute asks a login, settings or dashboard
 * activity to show its permission error.
 */
package daog.cc.cebutres.Helpers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import daog.cc.cebutres.Activities.DashboardActivity;
import daog.cc.cebutres.Activities.LoginActivity;
import daog.cc.cebutres.Activities.SettingsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, Void> {
    private Context context;
    private Activity activity;
    /**
     * Written on the worker thread and read in onPostExecute, which runs on the UI thread only
     * after doInBackground returns.
     */
    private boolean showPermissionError;

    public void setContext(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(false);
            connection.connect();
            // This is -1 when the server sends no length, and the progress text then leaves out
            // the percentage.
            final int lengthOfFile = connection.getContentLength();

            String PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/apk/";
            File file = new File(PATH);
            if (!file.exists())
                file.mkdir();
            file.mkdirs();
            File outputFile = new File(file, "update.apk");
            if (outputFile.exists())
            {
                outputFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = connection.getInputStream();
            long total = 0;
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
                total += bytesRead;
                publishProgress();
                // The anonymous Runnable may only capture final locals, so each pass takes a
                // snapshot of the running total.
                final long finalTotal = total;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 512 of 2048 bytes gives 512*100/2048 = 25%. Because finalTotal
                        // is a long, the product is computed as a long.
                        pd.setMessage("Downloading new version... " + (lengthOfFile > 0 ? (int) (finalTotal * 100 / lengthOfFile) + "%" : ""));
                    }
                });
            }
            fos.close();
            is.close();


            Uri outputUri = Uri.fromFile(outputFile);
            // From Android N on, a file URI handed to another app is rejected. A content URI from
            // the FileProvider registered as the package name plus ".provider" replaces it.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                outputUri = FileProvider.getUriForFile(context, context.getPackageName()+".provider", outputFile);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, outputUri);
            intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            intent.setDataAndType(outputUri,
                    "application/vnd.android.package-archive");
            // setFlags replaces every flag, so the read-permission grant must be added after this
            // line or it would be lost.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);

        } catch (Exception e) {
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
            if(e.getMessage() != null && e.getMessage().toLowerCase().contains("permission")){
                showPermissionError = true;
            }
        }
        return null;
    }
    /**
     * Created on the UI thread in onPreExecute, updated from the download loop via runOnUiThread,
     * then dismissed and set to null in onPostExecute.
     */
    private ProgressDialog pd;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pd = new ProgressDialog(context);
        pd.setMessage("Downloading new version");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // For any other activity type, no message is shown.
        if(showPermissionError){
            if(activity instanceof LoginActivity){
                ((LoginActivity)activity).showPermissionErrorMessage();
            }else if(activity instanceof SettingsActivity){
                ((SettingsActivity)activity).showPermissionErrorMessage();
            }else if(activity instanceof DashboardActivity){
                ((DashboardActivity)activity).showPermissionErrorMessage();
            }
        }
        pd.dismiss();
        pd = null;
    }
}
