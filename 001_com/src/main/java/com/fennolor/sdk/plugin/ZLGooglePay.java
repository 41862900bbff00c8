/*
 * Connects the game to a billing wrapper (GooglePayManager) and passes its results to
 * FennoLorSDK.mPayListener as numeric codes. initGooglePay must run first. It reads in-app and
 * subscription product IDs from an asset XML, then registers one callback object that receives
 * init, payment, consume, purchase-query and price-query results. Each existing or newly paid
 * purchase takes one of two paths. In stand-alone mode it is stored in standAloneOwnPurchaseMap
 * and handed to the game. Otherwise it is posted to the server for a receipt check and consumed
 * once that check reports true.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.zalmemex.googlepay.GooglePayInfo;
import com.zalmemex.googlepay.GooglePayManager;
import com.zalmemex.googlepay.listeners.GooglePayCallBack;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/***************************
 *fennolor sdk  谷歌支付
 * 
 *
 **************************/
public class ZLGooglePay {
    private static final String TAG_HEAD = "ZLGooglePay ";
	private static ZLGooglePay mInstance;
    private static final String TAG = "ZLGooglePay";
    /**
     * Asset path inside the APK's assets folder; if it is missing or unreadable, initGooglePay
     * logs an error and returns before the billing wrapper is ever initialised.
     */
    private static final String GOOGLEPAY_ITEM_CONFIG = "fennolor/googlepay.xml";
    /** 验证次数 */
    private int mRestCheckCount = 0;
    /** 是否验证出现错误 */
    private boolean mbCheckErrorHapped = false;
    /** (单机)正版商品列表[OrderId, Purchase] */
    private HashMap<String, Purchase> standAloneOwnPurchaseMap = new HashMap<>();
	/**
	 * 商品价格查询回调
	 */
	private static ZLPayGetPriceCallbackListener mZLPayGetPriceCallbackListener;


    /** Use a singleton. */
	public static ZLGooglePay getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops two
		// threads that both saw null from each creating an instance.
		if (mInstance == null) {
			synchronized (ZLGooglePay.class) {
				if (mInstance == null) {
					mInstance = new ZLGooglePay();
				}
			}
		}
		return mInstance;
	}


	/**
	 * 初始化谷歌支付
	 * @param mActivity Activity of game.
	 */
	public void initGooglePay(Activity mActivity) {
        // Any parse failure returns before GooglePayManager.initGooglePay is called, so none of
        // the callbacks below will ever fire for this init attempt.
        LogUtil.LogI(TAG + "initGooglePay start!");
        // 读取配置文件
        ArrayList<String> inappIDlist = new ArrayList<String>();
        ArrayList<String> subsIDlist = new ArrayList<String>();
        try {
            // These flags record whether the parser is inside an inapp or subs element, so each
            // item is filed under its enclosing section; an item outside both sections is ignored.
            boolean bInapp = false;
            boolean bSubs = false;
            InputStream inputStream = mActivity.getResources().getAssets().open(GOOGLEPAY_ITEM_CONFIG);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new InputStreamReader(inputStream));
            int eventCode = parser.getEventType();
            while (eventCode != XmlPullParser.END_DOCUMENT) { // 文档没完就一直读
                switch (eventCode) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("inapp".equals(parser.getName())) {
                            bInapp = true;
                        } else if ("subs".equals(parser.getName())) {
                            bSubs = true;
                        }
                        // Only the first attribute of an item is read, whatever its name; for
                        // example an item element with one attribute valued a, inside inapp, adds
                        // a to inappIDlist.
                        if (bInapp && parser.getName().equals("item")) {
                            inappIDlist.add(parser.getAttributeValue(0));
                        }
                        if (bSubs && parser.getName().equals("item")) {
                            subsIDlist.add(parser.getAttributeValue(0));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Clearing the flag on the closing tag stops items that come after the
                        // section from being added to its list.
                        if ("inapp".equals(parser.getName())) {
                            bInapp = false;
                        } else if ("subs".equals(parser.getName())) {
                            bSubs = false;
                        }
                        break;
                    default:
                        break;
                }
                eventCode = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "init error read googlepay.xml error!");
            return;
        }
        //初始化谷歌支付
        GooglePayCallBack googlePayCallBack = new GooglePayCallBack() {

			@Override
			public void onGooglePayInit(int state) {
				LogUtil.LogI(TAG + "google pay init state = " + state);
				// Existing purchases are queried right after init whatever the state value, so
				// unconsumed purchases are fed to onQueryPurchasedList after each init.
				GooglePayManager.getInstance().queryGooglePayPurchases(mActivity);
			}

			@Override
			public void onConsume(int state, Purchase p) {
				LogUtil.LogI(TAG + " onConsume state = " + state);
				// Any exception is caught and only logged, so the game then gets no consume code;
				// this includes a null p when a pay listener is set.
				try {
					// States 0 and 10 both report 21 to the game, -1 and 11 both report 22, and
					// any other state only logs; the two strings are the purchase's account and
					// profile identifiers.
					switch (state) {
					case 0:
						LogUtil.LogI(TAG + "onConsume success!");
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(21, p.getAccountIdentifiers().getObfuscatedAccountId(),
									p.getAccountIdentifiers().getObfuscatedProfileId());
						}
						break;
					case -1:
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(22, p.getAccountIdentifiers().getObfuscatedAccountId(),
									p.getAccountIdentifiers().getObfuscatedProfileId());
						}
						LogUtil.LogE(TAG + "onConsume failed pay success and can not buy again!");
						break;
					case 11:
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(22, p.getAccountIdentifiers().getObfuscatedAccountId(),
									p.getAccountIdentifiers().getObfuscatedProfileId());
						}
						LogUtil.LogE(TAG + "onConsume notice failed pay success and can not buy again!");
						break;
					case 10:
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(21, p.getAccountIdentifiers().getObfuscatedAccountId(),
									p.getAccountIdentifiers().getObfuscatedProfileId());
						}
						LogUtil.LogE(TAG + "onConsume success notice!");
						break;
					default:
						LogUtil.LogE(TAG + "onConsume other error!");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.LogE(TAG + " onConsume error!");
				}
			}

			@Override
			public void onQueryPurchasedList(List<Purchase> purchaseList) {
				// A null or empty list only logs, so nothing is verified, reported or consumed.
				if (purchaseList != null && purchaseList.size() > 0) {
					LogUtil.LogI(TAG + " onQueryPurchasedList purchaseList size = " + purchaseList.size());
					for (Purchase purchase : purchaseList) {
						// 单机
						if (FennoLorSDK.isSdkStandAlone()) {
							// Keyed by order ID so consumePurchaseStandAlone can find the purchase
							// later; a repeated order ID replaces the earlier entry.
							standAloneOwnPurchaseMap.put(purchase.getOrderId(), purchase);
							callStandAloneClient(purchase);
						}
						// 非单机
						else {
							// In online mode each found purchase goes through the server receipt
							// check, which consumes it only on a true result.
							checkPurchaseReceipt(mActivity, purchase);
						}
					}
				} else {
					LogUtil.LogE(TAG + " onQueryPurchasedList purchaseList empty!");
				}
			}

			@Override
			public void onQueryDetailsList(List<SkuDetails> detailList) {
				try {
					// The map goes from SKU to the formatted price string, and a later duplicate
					// SKU overwrites an earlier one; a null or empty detail list still sends an
					// empty map to the listener.
					HashMap<String, String> productmap = new HashMap<String, String>();
					if (detailList != null && detailList.size() > 0) {
						LogUtil.LogI(TAG + "onQueryDetailsList list size = !" + detailList.size());
						for (SkuDetails details : detailList) {
					        productmap.put(details.getSku(),details.getPrice());
						}
					}
					if (null != mZLPayGetPriceCallbackListener) {
						mZLPayGetPriceCallbackListener.onGetPriceCallBack(productmap);
					}
				} catch (Exception e) {
					LogUtil.LogE(TAG + "onQueryProduct 解析异常了");
					e.printStackTrace();
				}

			}

            @Override
            public void onPay(int state,Purchase p,GooglePayInfo googlePayInfo) {
            	LogUtil.LogI(TAG + " onPay state = " + state);
					// Identifiers come from the purchase's account identifiers when present,
					// otherwise from googlePayInfo, otherwise empty; null values are then replaced
					// with empty strings before the switch.
					String billId = "";
					String orderId = "";
					try {
						billId = (p != null && p.getAccountIdentifiers() != null) 
								? p.getAccountIdentifiers().getObfuscatedAccountId() : (googlePayInfo != null ? googlePayInfo.getObfuscatedAccountId() : "");
						orderId = (p != null && p.getAccountIdentifiers() != null) 
								? p.getAccountIdentifiers().getObfuscatedProfileId() : (googlePayInfo != null ? googlePayInfo.getObfuscatedProfileId() : "");
						if(null == billId){
							billId = "";
						}
						if(null == orderId){
							orderId = "";
						}
					// Listener codes by state: -2 gives 10, -1 gives 9, and 1 gives 20 plus the
					// pending dialog. 0 and -3 branch on stand-alone mode, and unknown states only
					// log.
					switch (state) {
					case -2:
						LogUtil.LogI(TAG + "onPay cancel "
								+ "billid = " + billId + "  orderId = " + orderId);
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(10, billId, orderId);
						}
						break;
					case -1:
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(9, billId, orderId);
						}
						break;
					case 0:
						LogUtil.LogI(TAG + "onPay SUCCESS "
								+ "billid = " + billId + "  orderId = " + orderId);
								// 单机
								if (FennoLorSDK.isSdkStandAlone()) {
									// Stand-alone success stores the purchase and reports 8 with
									// its JSON and signature; if p is null here, the call throws
									// and the catch reports 9 instead.
									standAloneOwnPurchaseMap.put(p.getOrderId(), p);
									callStandAloneClient(p);
								}
								// 非单机
								else {
									if (FennoLorSDK.mPayListener != null) {
										// Online mode reports 8 before the server check finishes,
										// then starts the check, which consumes the purchase only
										// if it succeeds.
										FennoLorSDK.mPayListener.onResponse(8, billId, orderId);
									}
									checkPurchaseReceipt(mActivity, p);
								}
						break;
					// An already-owned product differs from state 0 only in stand-alone mode,
					// where the game receives 23 instead of 8.
					case -3:
						LogUtil.LogI(TAG + "onPay ownproduct "
								+ "billid = " + billId + "  orderId = " + orderId);
								// 单机
								if (FennoLorSDK.isSdkStandAlone()) {
									standAloneOwnPurchaseMap.put(p.getOrderId(), p);
									callStandAloneOwnPurchase(p);
								}
								// 非单机
								else {
									if (FennoLorSDK.mPayListener != null) {
										FennoLorSDK.mPayListener.onResponse(8, billId, orderId);
									}
									checkPurchaseReceipt(mActivity, p);
								}
						break;
					case 1:
						if (FennoLorSDK.mPayListener != null) {
							FennoLorSDK.mPayListener.onResponse(20, billId, orderId);
						}
						FennoLorSDK.showDailogWithType(mActivity, FennoLorSDK.
								getResourceString("info_pay_pending"), null);
						break;
					default:
						LogUtil.LogE(TAG + "onPay not know error! "
						+ "billid = " + billId + "  orderId = " + orderId);
						break;
					}
				} catch (Exception e) {
					// Any exception falls back to code 9, using whatever identifiers had been
					// resolved before the failure, which may still be empty strings.
					e.printStackTrace();
					LogUtil.LogI(TAG + " onPay catch error! error msg = " + e.getMessage());
					if (FennoLorSDK.mPayListener != null) {
						FennoLorSDK.mPayListener.onResponse(9, billId, orderId);
					}
				}
            }
		};
        // Both ID lists and the callback are handed over; every later billing result reaches this
        // class only through googlePayCallBack.
        GooglePayManager.getInstance().initGooglePay(mActivity, inappIDlist, subsIDlist, googlePayCallBack);
	}
	
	/**
	 * 查询现有订单
	 * @param activity
	 */
	public void queryGooglePayPurchases(Activity activity) {
		LogUtil.LogI(TAG + "queryGooglePayPurchases start!");
		GooglePayManager.getInstance().queryGooglePayPurchases(activity);
	}

	/**
	 * 支付
	 */
	public void pay(Activity activity,String productId,String billId,String orderId,String oldProductId,String oldPurchaseToken){
		LogUtil.LogI(TAG + "pay start!");
		// Only forwards the request; its outcome arrives later through onPay with the account and
		// profile identifiers set from billId and orderId.
		GooglePayManager.getInstance().pay(activity,productId,billId,orderId,oldProductId,oldPurchaseToken);
	}

	/**
	 * 消耗商品
	 * @param p
	 */
	private void consumePurchase(Activity activity,Purchase p) {
		LogUtil.LogI(TAG + "consumePurchase start!");
		// Reached only from a true receipt-check result; the consume outcome comes back through
		// onConsume.
		GooglePayManager.getInstance().consumePurchase(activity,p);
	}
	
	/**
	 * 商品查询
	 */
	public void getProductPrice(Activity activity,List<String> skuIds,ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener){
		LogUtil.LogI(TAG + "getProductPrice start!");
		if(null != zlPayGetPriceCallbackListener){
			// The listener is static and replaced on every call, so if an inapp and a subs query
			// overlap, both results go to the most recent listener; a null listener sends no query
			// at all.
			mZLPayGetPriceCallbackListener = zlPayGetPriceCallbackListener;
			GooglePayManager.getInstance().queryProductDetails(activity,"inapp", skuIds);
		}else{
			LogUtil.LogE(TAG + "getProductPrice ZLPayGetPriceCallbackListener is error!");
		}
	}

	/**
	 * 订阅商品查询
	 */
	public void getSUBSProductPrice(Activity activity,List<String> skuIds,ZLPayGetPriceCallbackListener zlPayGetPriceCallbackListener){
		LogUtil.LogI(TAG + "getSUBSProductPrice start!");
		if(null != zlPayGetPriceCallbackListener){
			mZLPayGetPriceCallbackListener = zlPayGetPriceCallbackListener;
			// Same as getProductPrice but queries the subs product type, sharing the one static
			// listener.
			GooglePayManager.getInstance().queryProductDetails(activity,"subs", skuIds);
		}else{
			LogUtil.LogE(TAG + "getSUBSProductPrice ZLPayGetPriceCallbackListener is error!");
		}
	}

    /**
     * 校验收据有效性
     * @param purchase  购物条目
     */
    private void checkPurchaseReceipt(final Activity mActivity,final Purchase purchase) {
        LogUtil.LogI(TAG + "checkPurchaseReceipt start!");
        // The purchase and its account identifiers must be non-null, since they are read here
        // without checks before any request is built.
        String billid = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        String googleData = purchase.getOriginalJson();
        String googleSign = purchase.getSignature();
        // signed_data and signature carry the purchase JSON and its signature unchanged, alongside
        // the SDK's session values.
        final Hashtable paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "openid", FennoLorSDK.getUserId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "token", FennoLorSDK.getAccessToken(),
                "bill_id", billid,
                "device_uuid", FennoLorSDK.getDeviceId(),
                "signed_data", googleData,
                "signature", googleSign
        );
        LogUtil.LogE(TAG + "谷歌支付成功！");
        // Only a true result consumes the purchase; on false it stays unconsumed, so a later
        // purchase query can return it and send it through this check again.
        final CheckGoogleReceiptResponse response = new CheckGoogleReceiptResponse(mActivity,
                new ZLCompleteCallback() {
                    @Override
                    public void onComplete(boolean result) {
                        if (result) {
							consumePurchase(mActivity,purchase);
                        }
                    }
                });

        // The POST is started from the UI thread, and the result is delivered to response, which
        // decides whether to consume.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl()
                        + "/account2/check_google_receipt_with_openid", paramTable, response);
                LogUtil.LogE(TAG + "發起驗單流程！");
            }
        });
    }

	/**
	 * [单机]回调通知游戏
	 */
	private void callStandAloneClient(Purchase purchase) {
		LogUtil.LogI(TAG + "callStandAloneClient start!");
		// Stand-alone mode gives the game the purchase JSON and signature in place of the bill and
		// order IDs used in online mode.
		String productIds = purchase.getOriginalJson();
		String reservedMsg = purchase.getSignature();
		if (FennoLorSDK.mPayListener != null) {
			FennoLorSDK.mPayListener.onResponse(8, productIds, reservedMsg);
		}
	}

    /**
     * [单机]已拥有商品时回调游戏
     */
    private void callStandAloneOwnPurchase(Purchase purchase) {
        LogUtil.LogI(TAG + "callStandAloneOwnPurchase start!");
        // Same payload as callStandAloneClient, but code 23 marks a product the user already owns.
        String productIds = purchase.getOriginalJson();
        String reservedMsg = purchase.getSignature();
        if (FennoLorSDK.mPayListener != null) {
            FennoLorSDK.mPayListener.onResponse(23, productIds, reservedMsg);
        }
    }

	/**
	 * [单机]按订单号消耗已记录的商品
	 */
	public void consumePurchaseStandAlone(Activity mActivity, String orderId) {
		LogUtil.LogI(TAG + "consumePurchaseStandAlone start!");
		// A null or empty orderId only logs and returns, without any listener callback.
		if (orderId == null || TextUtils.isEmpty(orderId)) {
			LogUtil.LogE(TAG + " consumePurchaseStandAlone purchaseOrderId error!");
			return;
		}
		// 消耗
		if (standAloneOwnPurchaseMap == null || standAloneOwnPurchaseMap.size() <= 0) {
			LogUtil.LogE(TAG + " consumePurchaseStandAlone standAloneOwnPurchaseMap error!");
		} else {
			Purchase purchase = standAloneOwnPurchaseMap.get(orderId);
			if (null != purchase) {
				// On a match the method returns early; the consume outcome then arrives through
				// onConsume. The entry stays in the map.
				GooglePayManager.getInstance().consumePurchase(mActivity, purchase);
				return;
			} else {
				LogUtil.LogE(TAG + " consumePurchaseStandAlone consumePurchase is null!");
			}
		}
		if (FennoLorSDK.mPayListener != null) {
			FennoLorSDK.mPayListener.onResponse(22, orderId, "consumePurchase params error!");
		}
	}

	// 检查错误码
	public boolean checkGooglePayErrorCode(String errorcode) {
		// errorcode must be non-null because equals is called on it directly.
		LogUtil.LogI(TAG+"checkGooglePayErrorCode errorcode = "+errorcode);
		// Returns false only for 10071, 10123, 10125, 10126 and 9999; "0", every other listed code
		// and any unlisted code return true.
		if (errorcode.equals("0")) {
			return true;
		} else if (errorcode.equals("10071")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:token change error");
            return false;
		} else if (errorcode.equals("10174")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:no Player ID bound with this account");
            return true;
		} else if (errorcode.equals("10035")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:billid not exist");
            return true;
		} else if (errorcode.equals("10037")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt check invalid");
            return true;
		} else if (errorcode.equals("10039")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt match other billid");
            return true;
		} else if (errorcode.equals("10041")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:product id invalid");
            return true;
		} else if (errorcode.equals("10044")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:receipt already check success");
            return true;
		} else if (errorcode.equals("10122")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay signature error");
            return true;
		} else if (errorcode.equals("10123")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay server no reply error");
            return false;
		} else if (errorcode.equals("10124")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay payload invalid error");
            return true;
		} else if (errorcode.equals("10125")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay procedure error");
            return false;
		} else if (errorcode.equals("10126")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay failed already exist error");
            return false;
		} else if (errorcode.equals("10139")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay packageName error");
            return true;
		} else if (errorcode.equals("10140")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay parse data error");
            return true;
		} else if (errorcode.equals("10141")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:googlePlay product already consume error");
            return true;
		} else if (errorcode.equals("9999")) {
			LogUtil.LogE(TAG + "checkGooglePayErrorCode error:reserved server error");
            return false;
		}else {
            return true;
        }
	}
}
