/*
 * Shows file tasks in one list: rows for tasks that earlier ended in error, loaded from
 * FinishedTask, then rows for the tasks TaskManager reports as running. The activity registers
 * itself as progress listener on each running task. It updates, replaces or animates away the
 * matching row as callbacks arrive, and cancel requests from a row come back through
 * ProgressViewListener. Rows are found again through the view tags set when they are built. Loops
 * start at index 1 and a child count of 1 means empty, so the container's first child is treated
 * as a non-task view.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.melsavio.filemanager.misc.CacheManager;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.tasks.AbstractFileTask;
import com.melsavio.filemanager.tasks.FinishedTask;
import com.melsavio.filemanager.tasks.TaskManager;
import com.melsavio.filemanager.views.TaskProgressView;

import java.util.ArrayList;
import java.util.List;

public class RunningTasksActivity extends Activity implements View.OnClickListener, AbstractFileTask.ProgressListener,
    TaskProgressView.ProgressViewListener {

  /**
   * Created, started and later stopped in onDestroy only when the ChannelHelper channel check
   * passes; null otherwise.
   */
  private CacheManager taskReporter;

  private ViewGroup taskContainer;

  /**
   * Row whose fade-out is under way; kept so a second removal can drop it at once and so the
   * fade-out end knows which view to post.
   */
  private View removingView;
  /**
   * Removes the view posted as what=1 when a fade-out ends, then shows the empty tip when only the
   * first, non-task child is left.
   */
  @SuppressLint("HandlerLeak")
  private Handler removeHandler=new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        case 1:
          taskContainer.removeView((View)msg.obj);
          if(taskContainer.getChildCount()==1){
            showEmptyTips();
          }
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ChannelHelper.isLenovo()) {
      taskReporter = new CacheManager();
      taskReporter.start();
    }
    // requestWindowFeature has to come before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.running_tasks);
    taskContainer=(ViewGroup)findViewById(R.id.task_container);
    findViewById(R.id.btn_back).setOnClickListener(this);
    // Error rows are added first, so they sit above running rows; the empty check runs only after
    // both loads.
    loadFinishedTasks();
    loadRunningTasks();
    if(taskContainer.getChildCount()==1) {
      showEmptyTips();
    }
  }

  private void loadFinishedTasks(){
    List<FinishedTask> finishedTasks=FinishedTask.loadAll(this);
    if(finishedTasks!=null){
      ViewGroup taskContainer=this.taskContainer;
      for(FinishedTask task:finishedTasks){
        View view=createFinishedTaskView(task);
        taskContainer.addView(view,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      }
    }
  }

  /**
   * Builds a read-only error row with no tags, so findTaskView and the onStop cleanup pass over
   * it.
   */
  private View createFinishedTaskView(FinishedTask task){
    TaskProgressView progressView=new TaskProgressView(this,R.layout.task_progress_error_task,null);
    progressView.setProgressDrawable(
            getResources().getDrawable(R.drawable.layer_progress_bar_error));
    progressView.setTitle(task.title,null);
    progressView.setSubtitle(task.getErrorText());
    progressView.setProgressInfo(task.message,"",task.taskType);
    return progressView.getView();
  }

  private void loadRunningTasks(){
    ArrayList<AbstractFileTask> tasks=TaskManager.getInstance(this).getRunningTasks();
    TaskProgressView progressView;
    View taskView;
    ViewGroup taskContainer=this.taskContainer;
    for(AbstractFileTask task:tasks){
      task.addListener(this);
      progressView=new TaskProgressView(this,R.layout.task_progress_running_tasks,null);
      progressView.setSubtitle(task.getTaskType());
      progressView.setTitle(task.getTitle(),null);
      progressView.setProgressInfo(task.getPercent(),task.getLeftTimeText(),task.getSpeedText());
      progressView.setListener(this);
      taskView=progressView.getView();
      taskContainer.addView(taskView,new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
      // The plain tag holds the task id for findTaskView, R.id.task_container holds the
      // TaskProgressView, and R.id.progress_icon holds the task itself for cancel and onStop.
      taskView.setTag(task.getTaskId());
      taskView.setTag(R.id.task_container,progressView);
      taskView.setTag(R.id.progress_icon,task);
    }
  }

  /**
   * Finds the row whose plain tag equals the task id and returns the TaskProgressView stored under
   * R.id.task_container; null when no row carries that id, as for error rows.
   */
  private TaskProgressView findTaskView(long tid){
    View taskView=taskContainer.findViewWithTag(tid);
    if(taskView==null){
      return null;
    }
    return (TaskProgressView)taskView.getTag(R.id.task_container);
  }

  @Override
  public void onTaskStarted(AbstractFileTask task) {

  }

  @Override
  public void onTaskDone(AbstractFileTask task) {
    // Detaches first so no more callbacks arrive for a row that is about to fade away; a task with
    // no row is ignored.
    task.removeListener(this);
    TaskProgressView progressView = findTaskView(task.getTaskId());
    if (progressView != null) {
      View taskView = progressView.getView();
      removeFinishedTaskView(taskView);
    }
  }

  @Override
  public boolean onTaskError(AbstractFileTask task, Exception e) {
    // Swaps the running row for an error row at the same index, so list order stays put. Returns
    // true only when the row is found among children 1 and up; otherwise nothing changes and false
    // is returned.
    task.removeListener(this);
    final TaskProgressView progressView = findTaskView(task.getTaskId());
    final View tview=progressView.getView();
    ViewGroup taskContainer=this.taskContainer;
    final int count=taskContainer.getChildCount();
    final FinishedTask finishedTask=new FinishedTask(task,e,task.getTaskType());
    for(int i=1;i<count;i++) {
      if(taskContainer.getChildAt(i)==tview){
        taskContainer.removeViewAt(i);
        taskContainer.addView(createFinishedTaskView(finishedTask), i,
                                     new LayoutParams(LayoutParams.WRAP_CONTENT,
                                                             LayoutParams.WRAP_CONTENT));
        return true;
      }
    }
    return false;
  }

  @Override
  public void onTaskProgressText(AbstractFileTask task, final int percent, final String speed, final String leftTime) {
    final TaskProgressView progressView = findTaskView(task.getTaskId());
    if (progressView != null) {
      // The view is changed only inside runOnUiThread, whatever thread reports progress; the
      // values are captured as finals for the Runnable.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressView.setProgressInfo(percent, speed, leftTime);
        }
      });

    }
  }

  @Override
  public void onTaskProgress(AbstractFileTask task, final int percent) {
    final TaskProgressView progressView = findTaskView(task.getTaskId());
    if (progressView != null) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressView.updateProgress(percent);
        }
      });

    }
  }

  @Override
  public void onCancelRequested(TaskProgressView progressView) {
    View taskView=progressView.getView();
    // The task comes from the tag set in loadRunningTasks. The listener is removed before
    // cancel(true) so no later callback touches this row. TaskManager is told to finish the task
    // only if cancellation took effect, and the row is animated out either way.
    AbstractFileTask task=(AbstractFileTask)taskView.getTag(R.id.progress_icon);
    task.removeListener(this);
    task.cancel(true);
    if (task.isCancelled()) {
      TaskManager mgr=TaskManager.getInstance(this);
      mgr.finishTask(task, 6);
    }
    removeFinishedTaskView(taskView);
  }

  @Override
  public void onRetryRequested(TaskProgressView progressView) {

  }

  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  protected void onPause() {
    super.onPause();

  }

  @Override
  protected void onStart(){
    super.onStart();
    // TaskManager is resumed while the screen is visible and paused again in onStop.
    TaskManager.getInstance(this).resume();
  }

  @Override
  protected void onStop(){
    TaskManager.getInstance(this).pause();
    // When the screen is closing, or is turned and built again, listeners are detached from every
    // task still shown. Error views carry no task tag, hence the null check.
    if(isFinishing() || isChangingConfigurations()) {
      ViewGroup taskContainer = this.taskContainer;
      int count = taskContainer.getChildCount();
      AbstractFileTask task;
      Object tag;
      for (int i = 1; i < count; i++) {
        tag = taskContainer.getChildAt(i).getTag(R.id.progress_icon);
        if (tag != null) {
          task = (AbstractFileTask) tag;
          task.removeListener(this);
        }
      }
    }
    super.onStop();
  }

  /**
   * The row fades while every row below it slides up by its own height over the same duration, and
   * removeHandler removes it only when the fade ends. Example: children [first, A, B, C] with
   * tview A at index 1 give index 2, so B and C slide. If tview isn't found, index stays 0 and
   * only the fade runs.
   */
  private void removeFinishedTaskView(View tview){
    ViewGroup taskContainer=this.taskContainer;
    final int count=taskContainer.getChildCount();
    View child;
    int index=0;
    for(int i=1;i<count;i++){
      child=taskContainer.getChildAt(i);
      // Pending animations on all task rows are cleared so the new slide starts from their
      // laid-out positions.
      child.clearAnimation();
      if(child==tview){
        index=i+1;
      }
    }

    final ArrayList<View> childs=new ArrayList<>();
    View view;
    if(index>0){
      for(int i=index;i<count;i++){
        view=taskContainer.getChildAt(i);
        childs.add(view);
      }
    }
    // A row still fading from an earlier call is removed at once, so at most one row waits for its
    // fade to end.
    if(removingView!=null){
      taskContainer.removeView(removingView);
      removingView=null;
    }
    removingView=tview;

    Animation fadeout= AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    fadeout.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Posts whatever removingView holds at that moment, then clears it.
        android.os.Message.obtain(removeHandler, 1, removingView).sendToTarget();
        removingView = null;
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    // Y moves from 0 to -1.0 of each view's own height, so each row below rises by one row height.
    Animation moveUp=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                   0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                                   Animation.RELATIVE_TO_SELF, -1.0f);
    moveUp.setDuration(fadeout.getDuration());
    for(View child2:childs){
      child2.startAnimation(moveUp);
    }
    tview.startAnimation(fadeout);
  }

  private void showEmptyTips(){
    findViewById(R.id.empty_tips).setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_back:
        finish();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only set on the channel path in onCreate.
    if (taskReporter != null) {
      taskReporter.stop();
    }
  }
}
