/*
 * Wraps Android's AsyncTask by delegation, so subclasses override plain hook methods here instead
 * of extending AsyncTask. Each instance owns one inner theTask whose callbacks forward to the
 * outer hooks. Because an AsyncTask runs only once, each instance can be executed only once.
 */
package soldelia.forum.util;

import android.os.AsyncTask;

public abstract class NWAsyncTask<Params, Progress, Result>
{
    /**
     * doInBackground is called on a worker thread and the other forwarded callbacks on the main
     * thread, as AsyncTask does.
     */
    public AsyncTask<Params, Progress, Result> theTask = new AsyncTask<Params, Progress, Result>()
    {
        @Override
        public Result doInBackground(Params... params)
        {
            return NWAsyncTask.this.doInBackground(params);
        }
        @Override
        public void onCancelled(Result result)
        {
            NWAsyncTask.this.onCancelled(result);
        }
        @Override
        public void onPostExecute(Result result)
        {
            NWAsyncTask.this.onPostExecute(result);
        }
        @Override
        public void onPreExecute()
        {
            NWAsyncTask.this.onPreExecute();
        }
        @Override
        public void onProgressUpdate(Progress... values)
        {
            NWAsyncTask.this.onProgressUpdate(values);
        }
        @Override
        public void onCancelled()
        {
            NWAsyncTask.this.onCancelled();
        }
    };

    /**
     * Runs the runnable on the shared thread pool, so it does not queue behind serial tasks; only
     * the first parameter is used.
     */
    public static void doAsync(final Runnable task)
    {
        NWAsyncTask<Runnable, Void, Void> asyncTask = new NWAsyncTask<Runnable, Void, Void>()
        {
            @Override
            public Void doInBackground(Runnable... params)
            {
                params[0].run();
                return null;
            }
        };
        asyncTask.executeInParallel(task);
    }

    public abstract Result doInBackground(Params... params);
    public void onCancelled(Result result) { }
    public void onPostExecute(Result result) { }
    public void onPreExecute() { }
    public void onProgressUpdate(Progress... values) { }
    public void onCancelled() { }

    /**
     * Uses AsyncTask's default executor, whereas executeInParallel uses THREAD_POOL_EXECUTOR so
     * tasks can run at the same time.
     */
    public void execute(Params... params)
    {
        theTask.execute(params);
    }
    public void executeInParallel(Params... params)
    {
        theTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

}
