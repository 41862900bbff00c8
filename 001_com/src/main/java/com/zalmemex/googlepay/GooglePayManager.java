/*
 * Wraps the Play Billing client in one process-wide manager that connects to the store, caches
 * product details and owned purchases, launches purchase flows, and consumes or acknowledges
 * purchases, reporting outcomes through a single callback object. initGooglePay must be called
 * first: it stores the callback and product id lists, builds the client on the UI thread and
 * connects, and a successful connection fetches details whose first successful response fires
 * onGooglePayInit(0). pay checks the owned-purchase map, readiness, parameters and an in-progress
 * flag, then takes details from the cache or from an inapp-then-subs lookup before launching the
 * flow. The purchase listener built during init reports the outcome and records owned purchases;
 * consumePurchase and queryGooglePayPurchases update the same map, so an owned product must be
 * consumed or acknowledged before pay accepts its id again.
 */
package com.zalmemex.googlepay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.zalmemex.googlepay.listeners.GooglePayGetSkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Instances are created only through getInstance, so the billing client, callback, caches and
 * in-progress flag are shared by every caller in the process.
 */
public class GooglePayManager {
    /**
     * SUBS and INAPP are passed to SkuDetailsParams.setType and compared with SkuDetails.getType;
     * INAPP selects the one-time branch in payWithSkuDetails and is the first type
     * getNewSkuDetails tries.
     */
    private static final String TAG = "GooglePayManager";
    public static final String SUBS = "subs";
    public static final String INAPP = "inapp";

    /**
     * Makes the details-path init success fire at most once, even when both the inapp and subs
     * queries succeed or a reconnect fetches details again. The isReady shortcut in
     * connectGooglePay does not check it.
     */
    private boolean initNoticFlag = false;
    /**
     * Stays null until the runnable posted by initGooglePay builds it; isGooglePayInit treats null
     * as not initialised.
     */
    private BillingClient mBillingClient = null;
    /**
     * Set in initGooglePay before the activity check, so a failed init still leaves a callback for
     * later error reports. After isGooglePayInit passes, methods call it without a null check.
     */
    private GooglePayCallBack mGooglePayListener = null;
    /**
     * The request of the most recently launched flow, assigned just before launchBillingFlow.
     * onPurchasesUpdated gets no request context of its own, so it copies the result code and
     * message into this object and passes it back with onPay.
     */
    private GooglePayInfo curGooglePayInfo = null;

    /**
     * Replaced only by a non-empty list, so a later init with a null or empty list keeps the ids
     * from before; connectGooglePay reads both lists after each successful setup.
     */
    private List<String> curInAppProductIdList = null;
    private List<String> curSubsProductIdList = null;

    /**
     * Product details keyed by sku id. The bulk fills in getCurSkuDetails and queryProductDetails
     * keep the first entry stored for a key, while getNewSkuDetails overwrites. pay and
     * consumePurchase read it, and the public getCurSkuDetails returns it directly.
     */
    private final HashMap<String, SkuDetails> curSkuDetailsMap = new HashMap<>();
    /**
     * Sku id to purchase, for purchases seen as PURCHASED and not yet consumed or acknowledged
     * here. pay refuses any id found here with code -3, and a successful consume or acknowledge
     * removes the entry.
     */
    private final HashMap<String, Purchase> curOwnPurchaseMap = new HashMap<>();

    /**
     * Set once pay passes its checks. It is cleared by the purchase listener, by a failed details
     * lookup in pay, or after more than TRY_PAY_NUM calls have been rejected while it was set.
     */
    private boolean payingFlag = false;

    private GooglePayManager() {}

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has finished.
     */
    private static volatile GooglePayManager single;

    /**
     * Counts pay calls rejected while payingFlag is set; reset to 0 whenever the flag is set or
     * cleared.
     */
    private int payNum = 0;

    /**
     * Public and mutable. With 3: rejected calls raise payNum to 1, 2 and 3; the fourth raises it
     * to 4, which is greater than 3, so the flag and count are cleared but that call is still
     * rejected, and the fifth call proceeds.
     */
    public static int TRY_PAY_NUM = 3;

    /**
     * The unlocked first check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating an instance.
     */
    public static GooglePayManager getInstance() {
        if (single == null) {
            synchronized (GooglePayManager.class) {
                if (single == null) {
                    single = new GooglePayManager();
                }
            }
        }
        return single;
    }

    /**
     * 是否已经初始化成功
     */
    public boolean isGooglePayInit(){
        // Readiness needs both a client and a callback, and the client must report isReady. The
        // public query, pay and consume methods gate on this and report failure through the
        // callback instead of using the client.
        if(mBillingClient == null || mGooglePayListener == null){
            Log.e(TAG, "mBillingClient mGooglePayListener params error! plese init again!");
            return false;
        }
        if(mBillingClient.isReady()){
            return true;
        }
        Log.e(TAG, "mBillingClient is not ready plese init again!");
        return false;
    }

    /**
     * 初始化谷歌支付
     * @param curInAppProductIdList 游戏内物品ID集合
     * @param curSubsProductIdList 游戏订阅物品ID集合
     * @param listener 谷歌支付回调监听接口
     */
    public void initGooglePay(Activity mActivity, List<String> curInAppProductIdList, List<String> curSubsProductIdList, GooglePayCallBack listener){
        Log.i(TAG, "initGooglePay start");
        // A null listener leaves nothing to report to, so it returns silently and earlier client,
        // callback and list state stay as they were.
        if(listener == null){
            Log.e(TAG, "initGooglePay GooglePayCallBack is null!");
            return;
        }
        // Stored before the activity check so that the -1 below, and later calls, have a callback
        // to report through.
        mGooglePayListener = listener;
        if(mActivity == null){
            Log.e(TAG, "initGooglePay mActivity is null!");
            listener.onGooglePayInit(-1);
            return;
        }

        // Only a non-empty list replaces the stored one; the stored lists decide which detail
        // queries run once the connection succeeds.
        if(curInAppProductIdList != null && curInAppProductIdList.size() > 0){
            this.curInAppProductIdList = curInAppProductIdList;
        }
        if(curSubsProductIdList != null && curSubsProductIdList.size() > 0){
            this.curSubsProductIdList = curSubsProductIdList;
        }

        // The client is built and connected on the UI thread, so this method returns before
        // mBillingClient exists, and isGooglePayInit stays false until the connection is ready.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // enablePendingPurchases lets purchases that are still being processed reach
                    // the listener, which reports them as code 1. The listener set here receives
                    // the outcome of each flow started by launchBillingFlow.
                    mBillingClient = BillingClient
                            .newBuilder(mActivity)
                            .enablePendingPurchases()//启用待处理的购买
                            .setListener(new PurchasesUpdatedListener() {
                                @Override
                                public void onPurchasesUpdated(@NonNull BillingResult result, @Nullable List<Purchase> list) {

                                    // Any purchase result ends the in-progress state and resets
                                    // the rejection count, so the next pay call can start a new
                                    // flow.
                                    if(payingFlag){
                                        payingFlag = false;
                                        payNum = 0;
                                    }
                                    int responseCode = result.getResponseCode();
                                    // curGooglePayInfo is null if no flow has been launched
                                    // through payWithSkuDetails yet; the result is then logged and
                                    // onPay receives null info.
                                    if(curGooglePayInfo != null){
                                        curGooglePayInfo.setMsgInfo(result.getDebugMessage());
                                        curGooglePayInfo.setMsgCode(String.valueOf(responseCode));
                                    }
                                    Log.i(TAG,"onPurchasesUpdated responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());

                                    try {
                                        JSONObject obj = new JSONObject();
                                        switch (responseCode){
                                            case BillingClient.BillingResponseCode.OK:

                                                // For each purchase in an OK result: PURCHASED
                                                // reports 0 and is added to the owned map, so pay
                                                // returns -3 for that id until it is consumed;
                                                // PENDING reports 1 and is not recorded; other
                                                // states report nothing. An OK result with a null
                                                // list reports -1.
                                                if(list != null){
                                                    for(Purchase purchase : list){

                                                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                                            mGooglePayListener.onPay(0, purchase, curGooglePayInfo);//直接支付成功
                                                            curOwnPurchaseMap.put(purchase.getSku(), purchase);//添加到已拥有列表里
                                                        }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                                                            mGooglePayListener.onPay(1, purchase, curGooglePayInfo);//谷歌服务器处理支付中
                                                        }
                                                    }
                                                }else{
                                                    mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                }
                                                break;
                                            // A cancellation made by the user is reported as -2,
                                            // which keeps it apart from the -1 failures.
                                            case BillingClient.BillingResponseCode.USER_CANCELED:
                                                mGooglePayListener.onPay(-2, null, curGooglePayInfo);
                                                break;
                                            // No onPay call here. The owned purchases are queried
                                            // instead, which reports them through
                                            // onQueryPurchasedList and adds them to the owned map
                                            // so the caller can consume them.
                                            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                                                queryGooglePayPurchases(mActivity);
                                                break;
                                            // No onPay call here. The client reconnects; if it
                                            // still reports ready, connectGooglePay calls
                                            // onGooglePayInit(0) again.
                                            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                                                connectGooglePay();
                                                break;
                                            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                                                mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                // 继续执行下面的失败回调
                                            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                                            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                                            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                                            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                                            case BillingClient.BillingResponseCode.ERROR:
                                            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                            // Every remaining code, including codes not listed,
                                            // reports -1, with the code and debug message already
                                            // copied into curGooglePayInfo above.
                                            default:
                                                mGooglePayListener.onPay(-1, null, curGooglePayInfo);
                                                break;
                                        }

                                    } catch (Exception e) {
                                        // An exception thrown inside the listener or the callback
                                        // is only logged, so the caller gets no onPay for that
                                        // result.
                                        Log.e(TAG, "onPurchasesUpdated error!");
                                        e.printStackTrace();
                                    }
                                }
                            }).build();

                    // Connects as soon as the client is built. An exception while building reports
                    // -1 through the listener captured at the start of initGooglePay.
                    connectGooglePay();
                    Log.i(TAG, "initGooglePay end");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "initGooglePay error message = " + e.getMessage());
                    listener.onGooglePayInit(-1);
                }
            }
        });
    }




    /**
     * 连接谷歌支付，连接成功后获取商品信息
     */
    private void connectGooglePay(){
        // When the client is already ready it reports success at once without fetching details
        // again; otherwise an async connection is started and its setup result decides what
        // follows.
        try {
            Log.i(TAG, "connectGooglePay called Google Pay isReady: " + mBillingClient.isReady());
            if(mBillingClient.isReady()){
                mGooglePayListener.onGooglePayInit(0);
                Log.i(TAG, "onGooglePayInit success!");
                return;
            }
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult result) {
                    Log.i(TAG, "onBillingSetupFinished");
                    int errorCode = result.getResponseCode();
                    switch (errorCode){
                        // On OK a details query runs for each non-empty id list. Init success
                        // comes from the details response, not from here, so if both lists are
                        // empty this path never calls onGooglePayInit.
                        case BillingClient.BillingResponseCode.OK:

                            if( curInAppProductIdList != null && curInAppProductIdList.size() > 0){
                                getCurSkuDetails(GooglePayManager.INAPP, curInAppProductIdList);
                            }
                            if( curSubsProductIdList != null && curSubsProductIdList.size() > 0){
                                getCurSkuDetails(GooglePayManager.SUBS, curSubsProductIdList);
                            }

                            break;
                        // BILLING_UNAVAILABLE is the one setup failure reported to the caller, as
                        // -2.
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            Log.e(TAG, "onBillingSetupFinished 该版本 Billing API 不支持该请求");
                            mGooglePayListener.onGooglePayInit(-2);
                            break;
                        // Other setup codes are only logged, and the caller receives no init
                        // result for this attempt.
                        default:
                            Log.e(TAG, "onBillingSetupFinished errorCode: " + errorCode + " errorMsg: " + result.getDebugMessage());


                            break;
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    //连接失败 需要执行重新连接重启
                    Log.e(TAG, "onBillingServiceDisconnected");
                    // Reconnects immediately through the same method. The client is not ready at
                    // this point, so startConnection runs again.
                    connectGooglePay();
                }
            });


        } catch (Exception e) {
            // Exceptions, for example from a client that was never built, are only logged; no init
            // result is reported.
            e.printStackTrace();
            Log.e(TAG, "onGooglePayInit error!");
        }
    }

    /**
     * 获取当前商品的价格并保存到集合中
     */
    private void getCurSkuDetails(String productType,  List<String> productIdList){
        // One async query per product type; the results are merged into curSkuDetailsMap.
        try {
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(productIdList)
                    .setType(productType)
                    .build();

            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, @androidx.annotation.Nullable List<SkuDetails> list) {
                    int responseCode = result.getResponseCode();
                    Log.i(TAG, "onSkuDetailsResponse responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());
                    try {
                        JSONObject obj = new JSONObject();
                        switch (responseCode){
                            case BillingClient.BillingResponseCode.OK:
                                Log.i(TAG, "onSkuDetailsResponse OK list is " + list);
                                for(SkuDetails skuDetails : list){
                                    // containsKey keeps the first entry stored for an id, so
                                    // details already cached by getNewSkuDetails or an earlier
                                    // query are not replaced.
                                    if(!curSkuDetailsMap.containsKey(skuDetails.getSku())){
                                        curSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }
                                }
                                // The first successful response fires init success and sets the
                                // flag. With both lists set, whichever of the inapp and subs
                                // responses arrives first fires it, and the other does not.
                                if(!initNoticFlag){
                                    mGooglePayListener.onGooglePayInit(0);
                                    Log.i(TAG, "onGooglePayInit success!");
                                    initNoticFlag = true;
                                }
                                break;
                            // Failed detail queries are only logged. If every query fails, no init
                            // success is reported from this path.
                            default:
                                Log.e(TAG, "onSkuDetailsResponse errorCode: " + responseCode + " errorMsg: " + result.getDebugMessage());
                                break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"onSkuDetailsResponse 存在 JSON 异常");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getCurSkuDetails error = " + e.getMessage());
        }
    }

    /**
     * 查询初始化时未获取到的商品信息，先按 inapp 类型查询，查不到再按 subs 类型查询
     * @param productId
     */
    private void getNewSkuDetails(String productType ,String productId, GooglePayGetSkuDetails googlePayGetSkuDetails){
        // Looks up a single id with the given type. pay starts with INAPP, and a miss is retried
        // once as SUBS before null is reported.
        try {
            Log.e(TAG, "getNewSkuDetails start! first use inapp type!");
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList(productId))
                    .setType(productType)
                    .build();

            mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult result, @androidx.annotation.Nullable List<SkuDetails> list) {
                    int responseCode = result.getResponseCode();
                    Log.i(TAG, "getNewSkuDetails nSkuDetailsResponse responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());
                    try {
                        JSONObject obj = new JSONObject();
                        switch (responseCode){
                            case BillingClient.BillingResponseCode.OK:
                                Log.i(TAG, "onSkuDetailsResponse BillingResponseCode.OK");
                                // Only the first returned element is used. It overwrites any
                                // cached entry for that id and is handed to the callback, and the
                                // return skips the fallback below.
                                if(list != null && list.size() > 0){
                                    Log.i(TAG, "onSkuDetailsResponse OK list is " + list);
                                    SkuDetails skuDetails = list.get(0);
                                    if(skuDetails != null){
                                        curSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        googlePayGetSkuDetails.getSkuDetails(skuDetails);
                                        return;
                                    }
                                }
                                // OK with no usable details: an inapp miss retries as subs, and a
                                // subs miss delivers null. Example: an id that only exists as a
                                // subscription gives an empty inapp list, then the subs query
                                // finds it and the callback gets its details.
                                if(productType.equals(GooglePayManager.INAPP)){
                                    getNewSkuDetails(GooglePayManager.SUBS, productId, googlePayGetSkuDetails);
                                }else if(productType.equals(GooglePayManager.SUBS)){
                                    googlePayGetSkuDetails.getSkuDetails(null);
                                }
                                break;
                            default:
                                // An error code takes the same fallback as an empty result, first
                                // to subs, then to null.
                                if(productType.equals(GooglePayManager.INAPP)){
                                    getNewSkuDetails(GooglePayManager.SUBS, productId, googlePayGetSkuDetails);
                                }else if(productType.equals(GooglePayManager.SUBS)){
                                    googlePayGetSkuDetails.getSkuDetails(null);
                                }
                                Log.e(TAG, "getNewSkuDetails onSkuDetailsResponse errorCode: " + responseCode + " errorMsg: " + result.getDebugMessage());
                                break;
                        }
                    } catch (Exception e) {
                        // An exception while handling the response delivers null, which in pay
                        // clears the in-progress flag and reports -1.
                        googlePayGetSkuDetails.getSkuDetails(null);
                        Log.e(TAG,"getNewSkuDetails onSkuDetailsResponse 存在 JSON 异常");
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // An exception while building or starting the query delivers null at once, before any
            // async response.
            googlePayGetSkuDetails.getSkuDetails(null);
            e.printStackTrace();
            Log.e(TAG, "getCurSkuDetails error = " + e.getMessage());
        }
    }

    /**
     * 查询商品的本地购买记录
     */
    public void queryGooglePayPurchases(Activity mActivity){
        Log.i(TAG, "queryGooglePayPurchases called");
        // When not ready the caller receives a null list, which marks a failure; a list with no
        // elements means the query worked but found nothing.
        if(!isGooglePayInit()){
            if(mGooglePayListener != null){
                mGooglePayListener.onQueryPurchasedList(null);
            }else{
                Log.e(TAG, "queryGooglePayPurchases Init mGooglePayListener error!");
            }
            return;
        }

        if(mActivity == null){
            Log.e(TAG, "queryGooglePayPurchases mActivity content is null!");
            mGooglePayListener.onQueryPurchasedList(null);
            return;
        }
        // The synchronous queryPurchases calls run inside the UI-thread runnable, and their
        // results arrive through the callback afterwards.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Purchase> curPurList = new ArrayList<>();
                    Purchase.PurchasesResult inAppResult =
                            mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<Purchase> inAppList = inAppResult.getPurchasesList();
                    // One-time purchases are kept when PURCHASED, whether or not they are already
                    // acknowledged.
                    if(inAppList != null){
                        Log.i(TAG, "queryGooglePayPurchases inApp results size: " + inAppList.size());
                        for(int i=0; i < inAppList.size(); i++){
                            Purchase curPut = inAppList.get(i);
                            if(curPut.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                curPurList.add(curPut);
                            }
                        }
                    }

                    // Subscriptions are queried only when the feature check passes, and only
                    // PURCHASED ones that are not yet acknowledged are kept. Acknowledged
                    // subscriptions are therefore left out, and pay accepts their ids again.
                    if(isSupportedSubscription()){
                        Purchase.PurchasesResult subResult =
                                mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        List<Purchase> subList = subResult.getPurchasesList();
                        if(subList != null){
                            Log.i(TAG, "queryGooglePayPurchases subs results size: " + subList.size());
                            for(int i=0; i < subList.size(); i++){
                                Purchase curPut = subList.get(i);
                                if(curPut.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                    if(!curPut.isAcknowledged()){
                                        curPurList.add(curPut);
                                    }
                                }
                            }
                        }
                    }

                    // Each kept purchase goes into the owned map keyed by getSku, so a later
                    // purchase with the same sku replaces the earlier entry.
                    if(curPurList.size() > 0){
                        for (Purchase pur : curPurList){
                            curOwnPurchaseMap.put(pur.getSku(), pur);//添加到已拥有列表里
                        }
                    }
                    mGooglePayListener.onQueryPurchasedList(curPurList);
                } catch (Exception e ) {
                    e.printStackTrace();
                    Log.e(TAG, "queryGooglePayPurchases error message = " + e.getMessage());
                    // A failed query reports null, the same as the not-ready case.
                    mGooglePayListener.onQueryPurchasedList(null);
                }
            }
        });
    }

    /**
     * Returns true only when the SUBSCRIPTIONS feature check answers OK.
     */
    private boolean isSupportedSubscription(){
        Log.i(TAG, "isSupportedSubscription called");
        boolean isSubscriptionSupported = false;
        try {
//          检查当前设备是否支持订阅功能。
            BillingResult result = mBillingClient
                    .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
            int errorCode = result.getResponseCode();
            switch (errorCode){
                case BillingClient.BillingResponseCode.OK:
                    isSubscriptionSupported = true;
                    break;
                // A disconnected client starts a reconnect but still returns false, so this
                // purchase query skips subscriptions.
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    connectGooglePay();
                    break;
                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                case BillingClient.BillingResponseCode.ERROR:
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                case BillingClient.BillingResponseCode.USER_CANCELED:
                default:
                    Log.e(TAG, "isSupportedSubscription errorCode: " + errorCode + " errorMsg: " + result.getDebugMessage());
                    isSubscriptionSupported = false;
                    break;
            }
            return isSubscriptionSupported;
        } catch (Exception e) {
            // Exceptions, for example from a client that is not built, give false.
            e.printStackTrace();
            Log.e(TAG, "isSupportedSubscription error!");
        }
        return false;
    }



    /** 查询一组商品列表的详细信息（价格、标题、说明等）
     */
    public void queryProductDetails(Activity mActivity, final String productType,
                                     final List<String> productIdList) {
        // Same readiness gate as the other public calls; a failure is reported as a null details
        // list.
        if(!isGooglePayInit()){
            if(mGooglePayListener != null){
                mGooglePayListener.onQueryDetailsList(null);
            }else{
                Log.e(TAG, "queryProductDetails Init mGooglePayListener error!");
            }
            return;
        }
        Log.i(TAG, "queryProductDetails called productType: " + productType
                +  " productIdList: " + productIdList.toString());
        if(mActivity == null){
            Log.e(TAG, "queryProductDetails mActivity content is null!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        // An empty id list is reported as null without querying.
        if(productIdList.size() <= 0){
            Log.e(TAG, "queryProductDetails productIdList size is zero!");
            mGooglePayListener.onQueryDetailsList(null);
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Any type other than SUBS, including null, is queried as INAPP.
                    String curSkuType = BillingClient.SkuType.INAPP;
                    if(productType != null && productType.equals(GooglePayManager.SUBS)){
                        curSkuType = BillingClient.SkuType.SUBS;
                    }

                    SkuDetailsParams params = SkuDetailsParams
                            .newBuilder()
                            .setSkusList(productIdList)
                            .setType(curSkuType)
                            .build();

                    mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult result, @androidx.annotation.Nullable List<SkuDetails> list) {
                            int responseCode = result.getResponseCode();
                            Log.i(TAG, "onSkuDetailsResponse responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());
                            try {
                                switch (responseCode){
                                    case BillingClient.BillingResponseCode.OK:
                                        Log.i(TAG, "onSkuDetailsResponse OK list is " + list);
                                        // The caller receives the list before it is merged into
                                        // the cache, and the merge keeps the first entry for each
                                        // id.
                                        mGooglePayListener.onQueryDetailsList(list);
                                        for(SkuDetails skuDetails : list){
                                            if(!curSkuDetailsMap.containsKey(skuDetails.getSku())){
                                                curSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                            }
                                        }
                                        break;
                                    default:
                                        // Every non-OK code reports null to the caller.
                                        Log.e(TAG, "onSkuDetailsResponse errorCode: " + responseCode + " errorMsg: " + result.getDebugMessage());
                                        mGooglePayListener.onQueryDetailsList(null);
                                        break;
                                }

                            } catch (Exception e) {
                                // An exception inside the response is only logged.
                                Log.e(TAG, "onSkuDetailsResponse 存在异常");
                                e.printStackTrace();
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "queryProductDetails error message = " + e.getMessage());
                    // An exception while building or starting the query reports null.
                    mGooglePayListener.onQueryDetailsList(null);

                }
            }
        });

    }


    /**
     * 支付接口
     * @param mActivity activity
     * @param productId 需要购买的商品ID
     * @param obfuscatedAccountId 必填，加密后的游戏账号信息
     * @param obfuscatedProfileId 必填，加密后的用户信息
     * @param oldProductId 可选 ，是否需要替换已有订阅
     * @param oldPurchaseToken 可选，是否需要替换已有订阅
     */
    public void pay(Activity mActivity, final String productId, final String obfuscatedAccountId,
                    final String obfuscatedProfileId, final String oldProductId, final String oldPurchaseToken){
        Log.i(TAG," start pay called productId: " + productId);
        // Built before any check so that each failure path can return its message with code -1000
        // through the same object.
        final  GooglePayInfo googlePayInfo = new GooglePayInfo(productId, obfuscatedAccountId, obfuscatedProfileId, oldProductId, oldPurchaseToken);

        // The owned check comes before the readiness check. An id still in the owned map gets -3
        // with its purchase and null info, telling the caller to consume it first.
        if(curOwnPurchaseMap.size() > 0){
            Purchase pay = curOwnPurchaseMap.get(productId);
            if(pay != null){
                mGooglePayListener.onPay(-3, pay, null);
                Log.e(TAG, "prudoct is payed need consume first productId = " + productId);
                return;
            }
        }

        // The readiness check only logs when no callback is set; otherwise it reports -1 with code
        // -1000.
        if(!isGooglePayInit()){
            Log.e(TAG, "google pay init error !");
            if(mGooglePayListener != null){
                googlePayInfo.setMsgInfo("GooglePay is not Inited!");
                googlePayInfo.setMsgCode(String.valueOf(-1000));
                mGooglePayListener.onPay(-1, null, googlePayInfo);
            }else{
                Log.e(TAG, "pay Init mGooglePayListener error!");
            }
            return;
        }

        if(mActivity == null){
            Log.e(TAG, "pay start activity is null!");
            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        // The account and profile ids are both required. The old product id and token are optional
        // and are not checked here.
        if(productId == null || TextUtils.isEmpty(productId) || obfuscatedAccountId == null
                || TextUtils.isEmpty(obfuscatedAccountId) || obfuscatedProfileId == null
                || TextUtils.isEmpty(obfuscatedProfileId)){
            Log.e(TAG, "pay called productId: " + productId + " obfuscatedAccountId: " + obfuscatedAccountId
                    + " obfuscatedProfileId: " + obfuscatedProfileId + " oldProductId: " + oldProductId
                    + " oldPurchaseToken: " + oldPurchaseToken);
            googlePayInfo.setMsgInfo("params error! need params is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        // A call made while another payment is in progress is rejected with -1 and a toast; see
        // TRY_PAY_NUM for how repeated rejections clear the flag.
        if(payingFlag){
            payNum++;
            if(payNum > GooglePayManager.TRY_PAY_NUM){
                payingFlag = false;
                payNum = 0;
            }
            Log.e(TAG, "Payment in progress,please try layter! called productId: " + productId
                    + " obfuscatedAccountId: " + obfuscatedAccountId
                    + " obfuscatedProfileId: " + obfuscatedProfileId + " oldProductId: " + oldProductId
                    + " oldPurchaseToken: " + oldPurchaseToken);
            googlePayInfo.setMsgInfo("Payment in progress,please try layter!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity,"Payment in progress,please try layter!",Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The pay slot is claimed before the async lookup, so a second call made during the lookup
        // is rejected.
        payingFlag = true;
        payNum = 0;
        SkuDetails skuDetails = curSkuDetailsMap.get(productId);
        // On a cache miss the details come from getNewSkuDetails, inapp first and then subs. A
        // null result releases the slot and reports -1; found details go on to launch the flow.
        if(skuDetails == null){
            Log.e(TAG, "pay skuDetails is null! productId = " + productId);
            getNewSkuDetails(GooglePayManager.INAPP, productId, new GooglePayGetSkuDetails() {
                @Override
                public void getSkuDetails(SkuDetails skuDetails) {
                    if(skuDetails == null){
                        googlePayInfo.setMsgInfo("getNewSkuDetails getSkuDetails is null pleas try again!");
                        googlePayInfo.setMsgCode(String.valueOf(-1000));
                        mGooglePayListener.onPay(-1, null, googlePayInfo);
                        payingFlag = false;
                        payNum = 0;
                        return;
                    }
                    payWithSkuDetails(mActivity, googlePayInfo, skuDetails);
                }
            });
            return;
        }

        payWithSkuDetails(mActivity, googlePayInfo, skuDetails);
    }

    /**
     * Last stage of pay. It checks its inputs, builds BillingFlowParams on the UI thread and
     * launches the flow; the outcome arrives later in the purchase listener set up by
     * initGooglePay.
     */
    private void payWithSkuDetails(Activity mActivity, GooglePayInfo googlePayInfo, SkuDetails skuDetails){
        Log.i(TAG," payWithSkuDetails start payWithSkuDetails !");
        // A null request gets a fresh info object so the failure can still carry a message and
        // code.
        if(googlePayInfo == null){
            Log.i(TAG," payWithSkuDetails googlePayInfo is null!");
            GooglePayInfo info = new GooglePayInfo();
            info.setMsgInfo("GooglePay params info error!");
            info.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, info);
            return;
        }

        if(skuDetails == null){
            Log.e(TAG, " payWithSkuDetails skuDetails is null! productId = " + googlePayInfo.getProductId());
            googlePayInfo.setMsgInfo("not find skuDetails in curSkuDetailsMap pleas try again!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        if(mActivity == null){
            Log.e(TAG, " payWithSkuDetails start activity is null!");
            googlePayInfo.setMsgInfo("params error! activity is null!");
            googlePayInfo.setMsgCode(String.valueOf(-1000));
            mGooglePayListener.onPay(-1, null, googlePayInfo);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {

                    BillingFlowParams mBillPara = null;
                    // INAPP products build plain params. Any other type also passes the old
                    // product id and purchase token through setOldSku, so a new subscription can
                    // replace an existing one.
                    if(skuDetails.getType().equals(INAPP)){//一次性消耗品
                        mBillPara = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId())
                                .setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId())
                                .build();
                    }else{
                        mBillPara = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(googlePayInfo.getObfuscatedAccountId())
                                .setObfuscatedProfileId(googlePayInfo.getObfuscatedProfileId())
                                .setOldSku(googlePayInfo.getOldProductId(), googlePayInfo.getOldPurchaseToken())
                                .build();
                    }
                    //启动付款流程
                    curGooglePayInfo = googlePayInfo;
                    // curGooglePayInfo is assigned just before the launch, so the purchase
                    // listener attaches its result to this request.
                    mBillingClient.launchBillingFlow(mActivity, mBillPara);
                    Log.e(TAG, " payWithSkuDetails pay start!");
                } catch (Exception e) {
                    Log.e(TAG, " payWithSkuDetails on catch some error!");
                    e.printStackTrace();
                    // A failed launch reports -1 with a new info object, not with the request's
                    // own info.
                    GooglePayInfo info = new GooglePayInfo();
                    info.setMsgInfo("pay on catch some error!");
                    info.setMsgCode(String.valueOf(-1000));
                    mGooglePayListener.onPay(-1, null, info);
                }
            }
        });
    }
    /**
     * 消耗商品
     */
    public void consumePurchase(Activity mActivity, final Purchase purchases){
        // purchases must not be null, because its sku is read here before any check.
        Log.i(TAG, "consumablePurchase called productId: " + purchases.getSku() + " isConsume: " + purchases.getPurchaseState());
        // A null activity or a client that is not ready reports -1 with the purchase, or only logs
        // when no callback is set.
        if(mActivity == null){
            if(mGooglePayListener != null){
                mGooglePayListener.onConsume(-1, purchases);
            }else {
                Log.e(TAG, "consumablePurchase mGooglePayListener is null!");
            }
            Log.e(TAG, "consumablePurchase activity is null!");
            return;
        }
        if(!isGooglePayInit()){
            if(mGooglePayListener != null){
                mGooglePayListener.onConsume(-1, purchases);
            }else {
                Log.e(TAG, "consumablePurchase mGooglePayListener is null!");
            }
            Log.e(TAG, "consumablePurchase GooglePay not init!");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The product type comes from the details cache. An id with no cached details
                    // is treated as consumable and consumed.
                    SkuDetails skuDetails = curSkuDetailsMap.get(purchases.getSku());
                    //处理消耗品
                    boolean isConsumableProduct = true;
                    if(skuDetails != null){
                        if(skuDetails.getType().equals(GooglePayManager.SUBS)){
                            isConsumableProduct = false;
                        }
                    }

                    if(isConsumableProduct){
                        ConsumeParams consumeParams =
                                ConsumeParams
                                        .newBuilder()
                                        .setPurchaseToken(purchases.getPurchaseToken())
                                        .build();
                        // Consumption uses the purchase token. OK reports 0 and removes the id
                        // from the owned map so pay accepts it again; any other code reports -1
                        // and leaves the entry.
                        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult result, @NonNull String outToken) {
                                int responseCode = result.getResponseCode();
                                Log.i(TAG, "onConsumeResponse responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());
                                try {
                                    switch (responseCode){
                                        case BillingClient.BillingResponseCode.OK:
                                            mGooglePayListener.onConsume(0, purchases);
                                            if(curOwnPurchaseMap.size() > 0){
                                                curOwnPurchaseMap.remove(purchases.getSku());
                                            }
                                            break;
                                        default:
                                            mGooglePayListener.onConsume(-1, purchases);
                                            break;
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onConsumeResponse error!");
                                    e.printStackTrace();
                                }

                            }
                        });

                    }else{
//              订阅消耗  acknowledge purchase
                        if (!purchases.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchases.getPurchaseToken())
                                            .build();
                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                    new AcknowledgePurchaseResponseListener() {
                                        @Override
                                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                                            int responseCode = result.getResponseCode();
                                            Log.i(TAG, "onAcknowledgePurchaseResponse responseCode: " + responseCode + " responseMsg: " + result.getDebugMessage());
                                            try {
                                                switch (responseCode){
                                                    case BillingClient.BillingResponseCode.OK:
                                                        mGooglePayListener.onConsume(10, purchases);
                                                        if(curOwnPurchaseMap.size() > 0){
                                                            curOwnPurchaseMap.remove(purchases.getSku());
                                                        }
                                                        break;
                                                    default:
                                                        mGooglePayListener.onConsume(11, purchases);
                                                        break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Log.e(TAG, "onAcknowledgePurchaseResponse error!");
                                            }

                                        }
                                    });
                        } else {
                            // An already acknowledged subscription is only removed from the owned
                            // map; no callback is made.
                            Log.i(TAG,"consumePurchase a acknowledged sub product, productId: " + purchases.getSku());
                            if(curOwnPurchaseMap.size() > 0){
                                curOwnPurchaseMap.remove(purchases.getSku());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "consumePurchase error message = " + e.getMessage());
                    // Exceptions while building or starting the request report -1.
                    mGooglePayListener.onConsume(-1, purchases);
                }
            }
        });
    }


    /**
     * 得到当前的SKuDetails集合
     */
    public HashMap<String, SkuDetails> getCurSkuDetails(){
        // When the cache has entries the live map is returned, so changes the caller makes affect
        // later pay and consume lookups; an empty cache gives a new, separate map.
        if(curSkuDetailsMap.size() > 0){
            return curSkuDetailsMap;
        }
        return new HashMap<>();
    }
}
