/*
 * Shows the remove-ads purchase screen. It asks PurchaseHelper for product details and shows the
 * store price of the ad-free item. Once details arrive, it fetches a discount record from the
 * config endpoint on a background task, to show a crossed-out original price and a days-left tip.
 * The loading dialog opened at start is hidden only when that task finishes. Tapping the get
 * button starts the purchase unless billing is not ready or ads are already removed, and a local
 * broadcast announcing ad removal closes the screen.
 */
package com.melsavio.filemanager.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.melsavio.network.BaseRequestParams;
import com.melsavio.network.HttpHelper;
import com.melsavio.network.HttpRequest;
import com.melsavio.network.HttpResponse;
import com.melsavio.filemanager.dialogs.LoadingDialog;
import com.melsavio.filemanager.misc.LogUtils;
import com.melsavio.filemanager.helpers.PurchaseHelper;
import com.melsavio.filemanager.phoenixos.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoAdActivity extends Activity {

    /**
     * Created with the activity, so the register call in initViews and the unregister call in
     * onDestroy use the same instance.
     */
    private RemovedAdReceiver removedAdReceiver = new RemovedAdReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private LoadingDialog loadingDialog;

    private TextView priceTextView;
    private TextView originalPriceTextView;
    private TextView discountTextView;

    private String priceString;
    /**
     * Store price in micros (millionths of the currency unit), read by formatPrice to work out the
     * original price.
     */
    private long priceMicros;

    private void initViews() {
        setContentView(R.layout.activity_no_ad);

        findViewById(R.id.image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.text_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.text_get).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: billing not ready shows a wait message, an existing ad-free
                // purchase shows a notice, and only otherwise is the purchase flow started.
                if (!PurchaseHelper.getInstance().isReady()) {
                    Toast.makeText(NoAdActivity.this, getResources().getString(R.string.purchase_init), Toast.LENGTH_LONG).show();
                } else if (PurchaseHelper.getInstance().hasRemovedAd()) {
                    Toast.makeText(NoAdActivity.this, getResources().getString(R.string.has_removed_ad_toast), Toast.LENGTH_LONG).show();
                } else {
                    PurchaseHelper.getInstance().purchase(NoAdActivity.this);
                }
            }
        });

        priceTextView = (TextView) findViewById(R.id.text_curr_price);
        originalPriceTextView = (TextView) findViewById(R.id.text_orig_price);
        discountTextView = (TextView) findViewById(R.id.text_discount);
        // setFlags replaces the paint's flags, so anti-aliasing is set again alongside the
        // strike-through line.
        originalPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        // Letting back dismiss the dialog matters because it is hidden only in
        // PriceFetchTask.onPostExecute, and that task is started only from onSkuDetailsLoaded.
        loadingDialog.setBackCancelable(true);

        PurchaseHelper.getInstance().setSkuDetailsListener(new PurchaseHelper.OnSkuDetailsListener() {
                    @Override
                    public void onSkuDetailsLoaded(List<SkuDetails> productDetailsList) {

                        // The discount fetch starts before the loop stores priceString and
                        // priceMicros; formatPrice, called from the task's result step, reads
                        // both.
                        new PriceFetchTask().execute();

                        for (SkuDetails skuDetails : productDetailsList) {
                            // Only the ad-free product id is used and other products are ignored;
                            // the finishing check avoids touching views of a closing screen.
                            if (TextUtils.equals(skuDetails.getSku(), "filemgr_ad_free_version")) {
                                if (!isFinishing()) {
                                    String priceTitleTemplate = getResources().getString(R.string.remove_ad_version);
                                    priceString = skuDetails.getPrice();
                                    priceMicros = skuDetails.getPriceAmountMicros();

                                    // An empty store price leaves whatever text the layout already
                                    // holds.
                                    if (!TextUtils.isEmpty(priceString)) {
                                        priceTextView.setText(priceString);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int responseCode) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }


        );

        IntentFilter filter = new IntentFilter("action_removed_ad");
        LocalBroadcastManager.getInstance(this).registerReceiver(removedAdReceiver, filter);

        // The query is issued after the listener and receiver are in place, so its result has
        // somewhere to go.
        PurchaseHelper.getInstance().querySkuDetails();
        loadingDialog.showLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removedAdReceiver);
    }

    /**
     * Closes the screen when another part of the app broadcasts that ads were removed.
     */
    private class RemovedAdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_removed_ad".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Written by fetchPriceInfo on the background thread and read in onPostExecute; a failed
     * request or parse leaves it unassigned, which skips the discount display when it is still
     * null.
     */
    private PriceInfo priceInfo;

    class PriceFetchTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            fetchPriceInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (priceInfo != null) {
                // deadline is in seconds, hence the factor of 1000. discount is a multiplier from
                // current to original price, so 2.0 gives (1 - 1/2) * 100 = 50 percent off.
                int daysUntil = daysUntil(new Date(priceInfo.deadline * 1000));
                int discountPer = (int) ((1 - 1d / priceInfo.discount) * 100);
                Log.i("NoAdActivity", "deadline:" + daysUntil + " discount:" + discountPer);
                // Both a non-negative day count and a positive percentage are required; a discount
                // of 1.0 or less gives 0 or a negative percentage and hides the tip.
                if (daysUntil >= 0 && discountPer > 0) {
                    String tip = String.format(getResources().getString(R.string.discount_tip), discountPer + "%", daysUntil + "");
                    discountTextView.setVisibility(View.VISIBLE);
                    discountTextView.setText(tip);

                    originalPriceTextView.setVisibility(View.VISIBLE);
                    originalPriceTextView.setText(formatPrice(priceInfo.discount));
                } else {
                    // 价格使用市场数据
                    discountTextView.setVisibility(View.GONE);
                    originalPriceTextView.setVisibility(View.GONE);
                }
            }

            loadingDialog.hideLoading();

        }

        private void fetchPriceInfo() {
            // The request body is the common parameters plus a keys object naming price_info, sent
            // to the config path.
            BaseRequestParams configdata = new BaseRequestParams() {
                @Override
                protected void injectExtraData(JSONObject jsonResult) {
                    JSONObject keys = new JSONObject();
                    try {
                        keys.put("price_info", 0);
                        jsonResult.put("keys", keys);
                    } catch (JSONException e) {
                    }
                }
            };

            HttpRequest getVpnWayPara = new HttpRequest();
            getVpnWayPara.path = "/v1/app/config";
            getVpnWayPara.body = configdata.toJsonString(NoAdActivity.this).getBytes();
            HttpResponse response = HttpHelper.execute(getVpnWayPara);
            // Anything but a 200 response with a body leaves priceInfo unassigned.
            if (response != null && response.code == 200 && response.body != null) {

                String returnParams = new String(response.body);
                LogUtils.d("NoAdActivity", "returnParams " + returnParams);
                try {
                    // The expected reply is a JSON array whose first element has a value field
                    // holding a JSON string, which Gson turns into PriceInfo; any mismatch lands
                    // in the catch.
                    JSONArray arrayObj = new JSONArray(returnParams);
                    JSONObject obj = arrayObj.getJSONObject(0);
                    String valueStr = obj.getString("value");

                    Gson gson = new Gson();
                    priceInfo = gson.fromJson(valueStr, PriceInfo.class);
                    LogUtils.i("NoAdActivity", "PriceInfo " + priceInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtils.d("NoAdActivity", "returnParams is null");
            }

        }
    }

    private String formatPrice(double promoPrice) {
        // Example: 4,990,000 micros is 4.99; a discount of 2.0 gives 998 after scaling, so 9.98 is
        // returned as a plain number without currency text.
        double price = priceMicros / 1000000.0;
        // 保留两位小数
        double promoPriceShow = Math.round(promoPrice * price * 100) / 100.0;
        String promoPriceStr = priceString.replace(String.valueOf(price), String.valueOf(promoPriceShow));
        return promoPriceShow + "";
    }

    /**
     * Counts whole days from now to the deadline, truncated toward zero, then adds one: a deadline
     * 36 hours ahead gives 1 + 1 = 2. The current time passes through a formatter set to
     * Asia/Shanghai before subtracting, and a parse failure returns -1, which hides the discount.
     */
    private int daysUntil(Date deadline) {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        try {
            Date date = sdf.parse(sdf.format(new Date()));

            return (int) ((deadline.getTime() - date.getTime()) / (24 * 60 * 60 * 1000) + 1);


        } catch (Exception e) {
            e.printStackTrace();

        }
        return -1;
    }

    /**
     * Filled by Gson from the value string, so the field names must match the JSON keys.
     */
    public static class PriceInfo {
        public double discount;
        public long deadline;

        @Override
        public String toString() {
            return "PriceInfo{" +
                    "discount=" + discount +
                    ", deadline=" + deadline +
                    '}';
        }
    }
}
