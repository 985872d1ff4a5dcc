/*
 * Checks network availability off the UI thread by building Utils with the context and reading its
 * bNetwork field. The result then goes to an optional callback on the UI thread; create the task
 * with newInstance, then call execute.
 */
package com.fentaza.exercises.utilsExercises;

import android.content.Context;
import android.os.AsyncTask;

import util.Utils;

public class InternetAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private AsyncResult result;

    public static InternetAsyncTask newInstance(Context context, AsyncResult asyncResult){
        InternetAsyncTask internetAsyncTask = new InternetAsyncTask();
        internetAsyncTask.result = asyncResult;
        internetAsyncTask.context = context;
        return internetAsyncTask;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Utils u  = new Utils(context);
        return u.bNetwork;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // With a null callback the result is dropped.
        if(result != null){
            result.onResult(aBoolean);
        }
    }

    public interface AsyncResult{
        void onResult(boolean isConnected);
    }

}
