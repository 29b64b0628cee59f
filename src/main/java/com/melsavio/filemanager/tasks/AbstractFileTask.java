/*
 * Runs one file operation as an AsyncTask and turns its byte counts into progress, speed and
 * time-left text for the screens that watch it. A subclass supplies an Operation. onPreExecute
 * stamps the start time and calls prepare on the UI thread, runInBackground calls run on a pool
 * thread, and onResult or onCancelled then calls finish and notifies. While it runs, the Operation
 * reports back through the TaskListener methods here (addTotal, addBytes, setTaskProgress), which
 * update the shared byte counters and push text to every ProgressListener. The CompletionListener
 * hears the outcome after the progress listeners.
 */
package com.melsavio.filemanager.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.callbacks.TaskHandle;
import com.melsavio.filemanager.errors.AlertInfo;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filepreview.decode.PreviewException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 定义任务接口
 */
public abstract class AbstractFileTask extends AsyncTask implements TaskHandle, TaskListener {

    /**
     * Progress callbacks for screens; a true return from onTaskError keeps the error from reaching
     * the listeners after it.
     */
    public interface ProgressListener {

        void onTaskStarted(AbstractFileTask task);

        void onTaskProgress(AbstractFileTask task, int progress);

        void onTaskProgressText(AbstractFileTask task, int progress, String leftTime, String speed);

        boolean onTaskError(AbstractFileTask task, Exception err);

        void onTaskDone(AbstractFileTask task);
    }

    /**
     * A single owner told of the final outcome: finished on success or cancel, failed on error.
     */
    public interface CompletionListener {

        void onTaskFinished(AbstractFileTask task);

        void onTaskFailed(AbstractFileTask task, Exception e);

    }

    /**
     * Work a subclass plugs in: prepare comes first, then run, then finish; cancel is called only
     * on cancellation, just before finish.
     */
    public interface Operation {

        void prepare();

        void run() throws Throwable;

        void cancel();

        void finish();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The Throwable from runInBackground, or null on success, becomes the result handed to
        // onPostExecute.
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Object throwable) {
        // Runs on the UI thread; AsyncTask skips this when the task was cancelled and calls
        // onCancelled instead.
        onResult((Throwable)throwable);
    }

    /**
     * Shared by every task, so tasks started through start() run side by side instead of one at a
     * time as with AsyncTask's default execute.
     */
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();

    protected Context context;

    public boolean enabled = false;

    public ArrayList<String> pendingPaths = new ArrayList<>();

    public String path = null;

    // Copy-on-write: listeners remove themselves inside callbacks, and progress arrives from the
    // worker thread while screens add and remove listeners.
    protected List<ProgressListener> listeners = new CopyOnWriteArrayList<>();

    private CompletionListener completionListener;

    protected Operation operation;

    /**
     * Exposed through isKeepRunning and setKeepRunning; it starts true.
     */
    private boolean keepRunning = true;

    /**
     * totalBytes grows through addTotal, and doneBytes through addBytes and setTaskProgress;
     * percent and both texts are derived from them in addProgress.
     */
    private long totalBytes = 0;
    private long doneBytes = 0;
    private int percent = 0;
    private long startTime = 0;

    private String speedText = "", leftTimeText = "";

    /**
     * Unique per instance: the static seed is incremented on each construction, so the first task
     * gets 1.
     */
    private final long taskId;

    private String customTitle = "";

    private static AtomicLong taskIdSeed;

    public AbstractFileTask(Context context, ProgressListener listener, String path) {
        this.context = context;
        if (listener != null) {
            listeners.add(listener);
        }
        if (taskIdSeed == null) {
            taskIdSeed = new AtomicLong(0);
        }
        taskId = taskIdSeed.incrementAndGet();

        // Both texts start from the in_cal resource text until addProgress has more than a second
        // of timing to estimate from.
        speedText = context.getString(R.string.in_cal);
        leftTimeText = this.context.getString(R.string.progress_left_time_tips,
                context.getString(R.string.in_cal));
        this.path = path;
    }

    public void start() {
        executeOnExecutor(threadPool);
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    public void setListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public abstract String getTitle();
    protected abstract String getDefaultTitle();
    protected abstract String getSourcePath();

    public abstract int getTaskType();

    public long getTaskId() {
        return taskId;
    }
    @Override
    protected void onPreExecute() {
        // Taken before prepare so that the speed and time estimates in addProgress measure from
        // this point.
        startTime = System.currentTimeMillis();
        if (operation != null) {
            operation.prepare();
        }
    }

    /**
     * Catches every Throwable, Errors included, so a failing operation ends as a result value
     * instead of escaping the pool thread; it is logged and returned.
     */
    protected Throwable runInBackground(Object... params) {
        Throwable err = null;
        try {
            if (operation != null) {
                operation.run();
            }
        } catch (Throwable t) {
            err = t;
            LogUtils.logException(err);
        }
        return err;
    }

    protected void onResult(Throwable e) {
        if (e != null) {
            // A DeleteTask with deleteMode 1 reports the recycle-failure message in place of the
            // original error.
            if (this instanceof DeleteTask && ((DeleteTask) this).deleteMode == 1)
                e = new PreviewException(context.getString(R.string.error_recycle_fail));

            // Error path: progress listeners get the alert through onError2, then the completion
            // listener gets its own alert; finish is not called on this path.
            onError2(AlertInfo.create(e, getSourcePath(), 3));

            if (completionListener != null)
                completionListener.onTaskFailed(this, AlertInfo.create(e, getSourcePath(), 3));
        } else {
            // Success path: progress jumps to 100 and the operation finishes, then doneBytes is
            // topped up to the total if it still falls short. If totalBytes is 0, both the jump
            // and the top-up do nothing, so no byte-based update is sent here.
            setTaskProgress(100);
            if (operation != null) {
                operation.finish();
            }
            if (totalBytes > 0 && totalBytes != doneBytes) {
                addBytes(totalBytes - doneBytes);
            }
            onSuccess();
            // Listeners are copied first, so onTaskDone reaches exactly those registered at this
            // point even if callbacks add or remove listeners.
            List<ProgressListener> listeners2 = new ArrayList<>();
            for (ProgressListener listener : listeners) {
                listeners2.add(listener);
            }
            for (ProgressListener listener2 : listeners2) {
                listener2.onTaskDone(this);
            }
            if (completionListener != null) {
                completionListener.onTaskFinished(this);
            }
        }
    }

    /**
     * 每个任务可以复写此方法，在任务成功后做一些额外的操作
     */
    protected void onSuccess() {
    }

    @Override
    protected void onCancelled() {
        // A cancelled task gets cancel and then finish, and its listeners hear onTaskDone just as
        // on success, with no error.
        if (operation != null) {
            operation.cancel();
            operation.finish();
        }
        for (ProgressListener listener : listeners) {
            listener.onTaskDone(this);
        }
        if (completionListener != null) {
            completionListener.onTaskFinished(this);
        }
    }

    public void onPrepared() {

    }

    @Override
    public void onTaskStart() {
        for (ProgressListener listener : listeners) {
            listener.onTaskStarted(this);
        }
    }

    @Override
    public void onCancel() {
        for (ProgressListener listener : listeners) {
            listener.onTaskDone(this);
        }
        if (completionListener != null) {
            completionListener.onTaskFinished(this);
        }
    }

    /**
     * wrapException lets a subclass replace the exception first. The first listener that returns
     * true consumes the error, and the rest are not called.
     */
    @Override
    public void onError2(Exception err) {
        Exception ex = wrapException(err);
        for (ProgressListener listener : listeners) {
            if (listener.onTaskError(this, ex))
                break;
        }
    }

    /**
     * 根据不同的Task来判断最终为何种异常
     */
    protected Exception wrapException(Exception err) {
        return err;
    }

    @Override
    public void addTotal(long bytes) {
        totalBytes += bytes;
    }

    @Override
    public void addBytes(long bytes) {
        // Runs on whatever thread the operation calls from; listeners get the percent and texts as
        // addProgress left them.
        addProgress(bytes);
        for (ProgressListener listener : listeners) {
            listener.onTaskProgressText(this, percent, leftTimeText, speedText);
        }
    }

    private void addProgress(long bytes) {
        // doneBytes always grows, but percent and the texts stay as they were while no total is
        // known or once the count overshoots the total.
        doneBytes += bytes;
        if (totalBytes == 0 || doneBytes > totalBytes) {
            return;
        }
        // Example: 30 MB done of 120 MB gives 25.
        percent = (int) ((double) doneBytes / totalBytes * 100);

        String srcSize = PathUtils.formatSize(doneBytes);
        String dstSize = PathUtils.formatSize(totalBytes);
        String leftTime = "";
        String speed = "";
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > 1000) {
            // Remaining time scales the elapsed time by the share still to do: 30 MB of 120 MB
            // after 4000 ms gives (4 - 1) * 4000 = 12000 ms.
            long _time = (long) (((double) totalBytes / doneBytes - 1) * elapsed);
            leftTime = DeviceUtils.formatDuration(context, Long.valueOf(_time));
            // elapsed/1000.0 is fractional seconds, and the check above keeps it above 1. For
            // example, 5 MB after 2500 ms divides by 2.5 and gives 2 MB/s.
            long _speed = (long) ((double) doneBytes / (elapsed / 1000.0));
            speed = PathUtils.formatSize(_speed) + "/s";
        }
        // Within the first second both estimates stay empty, so the time-left text is built around
        // an empty duration.
        speedText = speed;
        leftTimeText = this.context.getString(R.string.progress_left_time_tips, leftTime);
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void setTaskProgress(int pct) {
        // Ignored when no total is known or when pct does not exceed the current percent, so
        // progress never moves backwards here.
        if (totalBytes <= 0 || pct <= percent) {
            return;
        }
        // The percent gap is turned into bytes and fed through addProgress, which recomputes
        // percent from bytes. Example: total 2000 at 10 percent with doneBytes 200, pct 40 adds
        // 600 bytes, so doneBytes becomes 800 and percent 40.
        addProgress((long)((double)(pct - percent) / 100 * totalBytes));
        for (ProgressListener listener : listeners) {
            // Listeners receive pct as passed in, not the percent recomputed from bytes.
            listener.onTaskProgressText(this, pct, leftTimeText, speedText);
        }
    }

    @Override
    public void setPercent(int pct) {
        // Sets percent directly, bypassing the byte counters, and uses onTaskProgress rather than
        // the text callback.
        percent = pct;
        for (ProgressListener listener : listeners) {
            listener.onTaskProgress(this, pct);
        }
    }

    @Override
    public boolean isKeepRunning() {
        return keepRunning;
    }

    @Override
    public void setKeepRunning(boolean keepRunning) {
        this.keepRunning = keepRunning;
    }

    public final int getPercent() {
        return percent;
    }


    public final String getDisplayTitle() {
        // A non-empty customTitle wins over the subclass's default title.
        return !TextUtils.isEmpty(customTitle) ? customTitle : getDefaultTitle();
    }

    public String getExtraInfo() {
        return null;
    }

    public final String getSpeedText() {
        return speedText;
    }

    public final String getLeftTimeText() {
        return leftTimeText;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    // The names the progress screens read these under.
    public long getTotalSize() {
        return getTotalBytes();
    }

    public String getDescription() {
        return getExtraInfo();
    }

    public String getSource() {
        return getSourcePath();
    }

    /**
     * The destination path given at construction.
     */
    public String getTarget() {
        return path;
    }
}
