/*
 * Runs the startup screen: an optional agreement dialog, storage permission checks, then an
 * optional splash image before handing off to MainActivity. The image comes from a JSON file whose
 * path a ConfigUpdater listener saved in preferences. That file is tried first for the device
 * language and then for English, and Picasso loads the image. On success, a countdown handler
 * ticks each second until launchMain. A click on the image opens its link and the skip button
 * jumps ahead; both are counted per splash version and decide whether that version shows again.
 * Every exit route ends in launchMain, which runs only once.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.common.io.FileIo;
import com.melsavio.config.ConfigUpdater;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.dialogs.AgreementDialog;
import com.melsavio.filemanager.dialogs.MessageDialog;
import com.melsavio.filemanager.intent.IntentLauncher;
import com.melsavio.filemanager.callbacks.CompletionCallback;
import com.melsavio.filemanager.misc.Analytics;
import com.melsavio.filemanager.misc.BannerLoader;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.misc.DeviceUtils;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.misc.PathUtils;
import com.melsavio.filemanager.misc.PreferenceUtils;
import com.melsavio.filemanager.phoenixos.R;
import com.melsavio.filemanager.storage.StoragePaths;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

  public static final String TAG = SplashActivity.class.getName();

  @BindView(R.id.splash_container)
  FrameLayout mSplashContainer;
  @BindView(R.id.skip_view)
  TextView mSkipView;
  @BindView(R.id.splash_holder)
  ImageView mSplashHolder;
  @BindView(R.id.banner_bg_layout)
  RelativeLayout mBannerBgLayout;

  /**
   * 点击开屏广告后暂停倒计时，返回时继续倒计时
   */
  private boolean skipRequested = false;

  /**
   * Set from DeviceUtils.isSplashAllowed in initSplash; when true the tvimg image is used, and on
   * non-TV devices false locks the screen to portrait.
   */
  private boolean hasSplashPermission = false;

  /**
   * Seconds left on the countdown; display_time in the splash JSON replaces the default 3, and
   * each countdownHandler tick decrements it.
   */
  private int countdownSeconds = 3;
  /**
   * 防重复执行launchMain
   */
  private AtomicBoolean launched = new AtomicBoolean(false);
  /**
   * 防重复执行launchMainIfNoSplash
   */
  private boolean splashAttempted = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);
    ButterKnife.bind(this);

    // With the dialog shown, initSplash waits until the user agrees and then runs one second
    // later; the CTA:TEST preference is set to false at that point.
    if (AgreementDialog.shouldShow(this)) {
      new AgreementDialog(this, new AgreementDialog.AgreeListener() {
        @Override
        public void onAgree() {
          PreferenceUtils.putBoolean(SplashActivity.this , "CTA:TEST" , false);
          new Handler().postDelayed(new Runnable() {
            public void run() {

                initSplash();
            }
          }, 1000);
        }
      }).show();
    } else {
      initSplash();
    }
  }

  private void initSplash() {
    hasSplashPermission = DeviceUtils.isSplashAllowed((Context) this);
    registerConfigListeners();
    // TV devices try the splash at once. The later permission path calls launchMainIfNoSplash
    // again, and splashAttempted makes that second call do nothing.
    if (!DeviceUtils.isTvDevice(this)) {
      if (!hasSplashPermission)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      launchMainIfNoSplash();
    }
    // On Android 6.0 and later the next step waits for the permission request. Below that, the
    // channel check chooses between trying the splash and going straight to main.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      requestStoragePermissions();
    } else if (!ChannelHelper.isLenovo()) {
      launchMainIfNoSplash();
    } else {
      launchMain();
    }
  }


  private void launchMainIfNoSplash() {
    if (splashAttempted) {
      return;
    }
    splashAttempted = true;
    // The saved paths come only from the config listeners, so while neither preference is set both
    // lookups find nothing and main starts at once.
    boolean showSplash = showSplashFromPath("target_lang_splash_path");
    if (!showSplash) {
      showSplash = showSplashFromPath("default_lang_splash_path");
    }
    if (!showSplash) {
      //没有可用的开屏广告
      launchMain();
    }
  }

  private boolean showSplashFromPath(String key) {
    File targetFile = getSplashFile(key);
    boolean show = false;
    if (targetFile != null && targetFile.exists()) {
      show = true;
      showSplashFromFile(targetFile);
    }
    return show;
  }

  private void showSplashFromFile(File file) {
    // The version parsed from the file name keys the click and skip counters, and it is kept on
    // the skip view for its click handler.
    int displayVersion = PathUtils.parseVersion(file.getName());
    mSkipView.setTag(displayVersion);
    boolean skipSplash = shouldSkipSplash(displayVersion);
    String splashConfig = FileIo.readText(file);
    try {
      JSONObject jObject = new JSONObject(splashConfig);
      // Missing keys fall back to disabled, no link, no images and the current countdown length.
      boolean enable = jObject.has("enable") ? jObject.getBoolean("enable") : false;
      String link = jObject.has("link") ? jObject.getString("link") : null;
      String img = jObject.has("img") ? jObject.getString("img") : null;
      String tvImg = jObject.has("tvimg") ? jObject.getString("tvimg") : null;
      if (jObject.has("display_time")) {
        countdownSeconds = Integer.valueOf(jObject.getString("display_time"));
      }

      ImageView imageView = new ImageView(SplashActivity.this);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      // The TV branch also needs hasSplashPermission. Either branch launches main at once when its
      // image URL is empty, and a disabled or skipped splash goes straight to main. Focus goes to
      // the image, with down leading to the skip view, so a remote can reach both.
      if (enable && hasSplashPermission && !skipSplash) {//优先展示电视开屏广告
        if (TextUtils.isEmpty(tvImg)) {
          launchMain();
          return;
        }
        // The container is made visible only in splashCallback.onSuccess; a load error goes to
        // main instead.
        Picasso.with(SplashActivity.this)
            .load(tvImg)
            .config(Bitmap.Config.ARGB_8888)
            .into((imageView), splashCallback);
        imageView.setOnClickListener(splashClickListener);
        imageView.setTag(R.id.cz_splash_display_image, link);
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        imageView.requestFocus();
        imageView.setId(R.id.cz_splash_display_image);
        imageView.setTag(R.id.cz_splash_display_version, displayVersion);
        imageView.setNextFocusDownId(R.id.skip_view);
        mSplashContainer.addView(imageView);
      } else if (enable && !skipSplash) {
        if (TextUtils.isEmpty(img)) {
          launchMain();
          return;
        }
        Picasso.with(SplashActivity.this)
            .load(img)
            .config(Bitmap.Config.ARGB_8888)
            .into((imageView), splashCallback);
        imageView.setOnClickListener(splashClickListener);
        imageView.setTag(R.id.cz_splash_display_image, link);
        imageView.setFocusable(true);
        imageView.setFocusableInTouchMode(true);
        imageView.requestFocus();
        imageView.setId(R.id.cz_splash_display_image);
        imageView.setTag(R.id.cz_splash_display_version, displayVersion);
        imageView.setNextFocusDownId(R.id.skip_view);
        mSplashContainer.addView(imageView);
      } else {
        launchMain();
      }
    } catch (JSONException e) {
      launchMain();
    }
  }

  /**
   * 策略： 点击过的广告，或被用户跳过3次及以上的广告，直接跳过
   */
  private boolean shouldSkipSplash(int displayVersion) {
    // Example: a version skipped twice has ignoreTimes 2 and shows again; a third skip makes it 3
    // and it is skipped from then on. One click suppresses it at once.
    boolean clicked = PreferenceUtils.getBoolean(this,
        "splash:whether:this:version:clicked" + displayVersion, false);
    int ignoreTimes =
        PreferenceUtils.getInt(this, "splash:ignore:times:by:user" + displayVersion, 0);
    boolean skipSplash = clicked || ignoreTimes>= 3;
    return skipSplash;
  }

  /**
   * onSuccess() reveals the splash and starts the countdown; onError() goes to main.
   */
  private Callback splashCallback = new Callback() {
    @Override
    public void onSuccess() {
      LogUtils.d(TAG, "mLoadCZSplashCallback:onSuccess");
      Analytics.logEvent("CZ_Splash_Show");
      mSplashContainer.setVisibility(View.VISIBLE);
      mSkipView.setVisibility(View.VISIBLE);
      // showSkipButton also posts the first countdown tick.
      showSkipButton("CZ_Splash_Skip");
    }

    @Override
    public void onError() {
      LogUtils.d(TAG, "mLoadCZSplashCallback:onError");
      launchMain();
    }
  };
  /**
   * Marks this version as clicked so shouldSkipSplash hides it next time, and halts the countdown
   * before leaving; onResume restarts it on return. Any exception while building or starting the
   * ACTION_VIEW intent ends in the toast instead.
   */
  private View.OnClickListener splashClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int displayVersion =
          (int) v.getTag(R.id.cz_splash_display_version);
      PreferenceUtils.putBoolean(SplashActivity.this,
          "splash:whether:this:version:clicked" + displayVersion, true);
      stopCountdown();
      Analytics.logEvent("CZ_Splash");
      try {
        String url = (String) v.getTag(R.id.cz_splash_display_image);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
      } catch (Exception e) {
        Toast.makeText(SplashActivity.this,
            getResources().getString(R.string.error_need_browser) + "\n" + getResources().getString(
                R.string.error_access_fail), Toast.LENGTH_SHORT).show();
      }

    }
  };
  /**
   * 监听推广相关配置更新
   */
  private ConfigUpdater.OnConfigUpdatedListener promoteConfigListener =
      new ConfigUpdater.OnConfigUpdatedListener() {
        @Override
        public void onConfigUpdated(String name, int version, String path) {
          LogUtils.d(TAG,
              "onConfigUpdated name = " + name + " version = " + version + " filePath = " + path);
          // Only the promote_info name triggers a banner load, and it uses the application context
          // rather than this activity.
          if (TextUtils.equals(name, "promote_info")) {
            BannerLoader.loadBanner(FileManagerApplication.getAppContext(), path);
          }
        }
      };

  /**
   * 监听目标语言开屏广告更新
   */
  private ConfigUpdater.OnConfigUpdatedListener targetLangConfigListener =
      new ConfigUpdater.OnConfigUpdatedListener() {
        @Override
        public void onConfigUpdated(String name, int version, String path) {
          LogUtils.d(TAG,
              "onConfigUpdated name = " + name + " version = " + version + " filePath = " + path);
          // The saved path is what getSplashFile reads on a later launch; nothing is shown from it
          // now.
          PreferenceUtils.putString(SplashActivity.this, "target_lang_splash_path", path);
        }
      };
  /**
   * 监听默认语言开屏广告更新
   */
  private ConfigUpdater.OnConfigUpdatedListener defaultLangConfigListener =
      new ConfigUpdater.OnConfigUpdatedListener() {
        @Override
        public void onConfigUpdated(String name, int version, String path) {
          LogUtils.d(TAG,
              "onConfigUpdated name = " + name + " version = " + version + " filePath = " + path);
          PreferenceUtils.putString(SplashActivity.this, "default_lang_splash_path", path);
        }
      };

  @Override
  protected void onPause() {
    super.onPause();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarts the countdown from the seconds left after a splash click paused it.
    if (skipRequested) {
      countdownHandler.obtainMessage(0).sendToTarget();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Collects only permissions not yet granted. With none left it continues like the pre-6.0 path;
   * otherwise the answer arrives in onRequestPermissionsResult under request code 10.
   */
  public void requestStoragePermissions() {
    List<String> permissionsToRequest = new ArrayList<String>();
    List<String> permissions = StoragePaths.RequiredPermissions;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      for (String permission : permissions) {
        boolean hasPermission =
            ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) {
          permissionsToRequest.add(permission);
        }
      }
    }

    if (permissionsToRequest.size() > 0) {
      ActivityCompat.requestPermissions(this,
          permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 10);
    } else {
      if (!ChannelHelper.isLenovo()) {
        launchMainIfNoSplash();
      } else {
        launchMain();
      }
    }
  }

  private void showSkipButton(final String event) {
    mSkipView.setVisibility(View.VISIBLE);
    mSkipView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tag holds the version set in showSplashFromFile. The per-version skip count grows by
        // one, and the pending tick is removed so the countdown doesn't reach launchMain as well.
        int displayVersion = (int) mSkipView.getTag();
        int ignoreCout =
            PreferenceUtils.getInt(SplashActivity.this, "splash:ignore:times:by:user" + displayVersion,
                0) + 1;
        PreferenceUtils.putInt(SplashActivity.this, "splash:ignore:times:by:user" + displayVersion,
            ignoreCout);
        countdownHandler.removeMessages(0);
        Analytics.logEvent(event);
        launchMain();
      }
    });
    countdownHandler.obtainMessage(0).sendToTarget();
  }

  protected void launchMain() {
    //防重复执行launchMain
    if (launched.compareAndSet(false, true)) {
      Intent intent;
      if (getIntent() != null) {
        // Copying the incoming intent keeps its action, data and extras while retargeting it to
        // MainActivity.
        intent = new Intent(getIntent());
        intent.setClass(this, MainActivity.class);
      } else {
        intent = new Intent(this, MainActivity.class);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
      // Zero transition animations make the switch instant, and finish takes the splash off the
      // back stack.
      overridePendingTransition(0, 0);
      finish();
    }
  }

  private void stopCountdown() {
    countdownHandler.removeMessages(0);
    skipRequested = true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 10: {
        boolean allGranted = true;
        for (int gr : grantResults) {
          if (gr != PackageManager.PERMISSION_GRANTED) {
            allGranted = false;
            break;
          }
        }
        if (!allGranted) {
          // Any denied permission shows a dialog whose confirm action opens this app's settings
          // screen, and dismissing it finishes the activity.
          MessageDialog dialog =
              new MessageDialog(SplashActivity.this, getString(R.string.permission_need),
                  new CompletionCallback() {
                    @Override
                    public void onComplete() {
                      IntentLauncher.openAppSettings(SplashActivity.this, getPackageName());
                    }
                  }, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                  finish();
                }
              });
          dialog.show();
        } else {
          if (!ChannelHelper.isLenovo()) {
            launchMainIfNoSplash();
          } else {
            launchMain();
          }
        }
        return;
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back and Home are consumed, so the splash can only be left through its own flow; other keys
    // get default handling.
    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_HOME) {
      return super.onKeyDown(keyCode, event);
    }
    return true;
  }

  private Handler countdownHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        // Each tick shows the current value and then decrements. Starting from 3, the view shows
        // 3, 2, 1 and 0 a second apart; after 0 the count is -1 and launchMain runs.
        case 0:
          mSkipView.setText(
              getResources().getString(R.string.click_to_skip, countdownSeconds));
          countdownSeconds--;
          if (countdownSeconds >= 0) {
            countdownHandler.sendEmptyMessageDelayed(0, 1000);
          } else {
            launchMain();
          }
          break;
        case 1:
        case 2:
          launchMain();
          break;
      }
    }
  };

  /**
   * 注册配置更新监听，现在要监听3个：推广配置、目标语言开屏广告配置、默认语言开屏广告配置
   */
  private void registerConfigListeners() {

    //注册配置文件更新监听器
    ConfigUpdater.getInstance().registerListener("promote_info", promoteConfigListener);

    //注册目标语言开屏广告配置文件更新监听器
    ConfigUpdater.getInstance().registerListener("splash_display_time_" + DeviceUtils.getLanguage(), targetLangConfigListener);

    //注册默认语言开屏广告配置文件更新监听器
    ConfigUpdater.getInstance().registerListener("splash_display_time_en", defaultLangConfigListener);

    //触发配置文件更新检测
    ConfigUpdater.newRequest()
        .addConfig("promote_info")
        .addConfig("splash_display_time_" + DeviceUtils.getLanguage())
        .addConfig("splash_display_time_en")
        .start();
  }

  /**
   * Returns null when no path is saved under the key; the file may still be absent, which
   * showSplashFromPath checks.
   */
  public File getSplashFile(String splashKey) {
    String targetPath = PreferenceUtils.getString(SplashActivity.this, splashKey, "");
    File file = null;
    if (!TextUtils.isEmpty(targetPath)) {
      file = new File(targetPath);
    }
    return file;
  }
}
