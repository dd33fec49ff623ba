/*
 * Bridges script calls from the Cocos JS layer to the TapTap SDKs and reports results back through
 * SDKEventDispatcher under the same event names. init stores the Activity weakly and registers a
 * JsbBridge callback that routes method names such as "Login" or "Payment" to the public methods.
 * Those methods parse their JSON string argument and call into login, compliance, IAP, ads, events
 * or sharing. "InitSdk" must come first, because it creates the IAP client and the ad native
 * object that payment and rewarded-ad calls dereference. Login and login-status checks both pass
 * through the compliance check, and a payment runs as a chain: limit check, product query, billing
 * flow, finish, then compliance submission.
 */
package com.cocos.sdk;

import android.app.Activity;

import com.cocos.lib.JsbBridge;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdCustomController;
import com.tapsdk.tapad.TapAdManager;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.taptap.payment.iap.api.BillingFlowParams;
import com.taptap.payment.iap.api.FinishPurchaseParams;
import com.taptap.payment.iap.api.QueryProductDetailsParams;
import com.taptap.payment.iap.api.TapTapIAP;
import com.taptap.payment.iap.api.bean.ProductDetails;
import com.taptap.payment.iap.api.bean.Purchase;
import com.taptap.payment.protocol.bean.TapPaymentResponseCode;
import com.taptap.payment.protocol.bean.TapPaymentResult;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.bean.CheckPaymentResult;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEvent;
import com.taptap.sdk.core.TapTapPurchasedEvent;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.taptap.sdk.rep.TapTapRep;
import com.taptap.sdk.rep.internal.TapRepResultCallback;
import com.taptap.sdk.share.TapTapShareBuilder;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonElement;

import org.json.JSONObject;

public class TapTapWrapper {

	/**
	 * Held weakly so this singleton does not keep the Activity alive. Callers dereference it
	 * without a null check, so init must run before any bridged call, since the field starts as
	 * null.
	 */
	private WeakReference<Activity> _activity = null;
	/**
	 * Created by setupTapTapAdSDK, whose null check makes ad setup run once; showRewardedVideoAd
	 * disposes and replaces it on every ad request.
	 */
	private TapAdNative _tapAdNative = null;
	/**
	 * Created by setupTapTapSDK; the purchase helpers use it directly, so "InitSdk" must have
	 * succeeded before a "Payment" call reaches the product query.
	 */
	private TapTapIAP _tapTapIAP = null;
	/**
	 * Reward outcome of the current rewarded ad: cleared when a request starts, set in
	 * onRewardVerify, and read in onAdClose to choose success or failure.
	 */
	private boolean _isRewardVerify = false;
	private static TapTapWrapper _instance;

	/**
	 * Result of startCheckCompliance: onSuccess receives a JSON string of the account's openId and
	 * access-token fields; onFailure receives the compliance code, or -1 when building that JSON
	 * throws.
	 */
	public interface ComplianceCallback {
		void onSuccess(String user);

		void onFailure(int errorCode);
	}

	/**
	 * Result of queryProductDetails: only the first returned product is delivered, and onFailure
	 * carries no detail.
	 */
	public interface QueryProductCallback {
		void onSuccess(ProductDetails productDetails);

		void onFailure();
	}

	/**
	 * Synchronized so that two threads arriving first at the same time still share one lazily
	 * created instance.
	 */
	public static synchronized TapTapWrapper getInstance(){
		if (null == _instance){
			_instance = new TapTapWrapper();
		}
		return _instance;
	}

	/**
	 * Finishes a completed purchase by its order id and purchase token. When the finish callback
	 * arrives, it logs the response code, dispatches "Payment" success, and only then submits the
	 * amount to compliance.
	 */
	private void finishPurchase(Purchase purchase,int amount) {
		FinishPurchaseParams finishPurchaseParams = FinishPurchaseParams.newBuilder()
				.setId(purchase.getOrderId())
				.setPurchaseToken(purchase.getPurchaseToken())
				.build();
		_tapTapIAP.finishPurchaseAsync(finishPurchaseParams, (tapPaymentResult, purchase1) -> {
			SDKLogger.log("finishPurchase" + tapPaymentResult.getResponseCode());
			SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeSuccess);
			submitPayment(amount);
		});
	}

	/**
	 * The product must be queried first, because the billing flow is built from its details.
	 * Failure is dispatched when the query fails, when the immediate launch result is not OK, or
	 * when the flow callback is not OK or has no purchase.
	 */
	private void launchBillingFlow(String productId, String orderId,int amount) {
		queryProductDetails(productId, new QueryProductCallback() {
			@Override
			public void onSuccess(ProductDetails productDetails) {
				BillingFlowParams.ProductDetailsParams productDetailsParam = BillingFlowParams.ProductDetailsParams.newBuilder()
						.setProductDetails(productDetails)
						.build();
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParams(productDetailsParam)
						.setObfuscatedAccountId(orderId).build();
				// launchBillingFlow both returns an immediate result and calls back later; each is
				// checked separately.
				TapPaymentResult result = _tapTapIAP.launchBillingFlow(getActivity(), billingFlowParams, (tapPaymentResult, purchase) -> {
					SDKLogger.log("launchBillingFlow " + tapPaymentResult);
					if (tapPaymentResult.getResponseCode() == TapPaymentResponseCode.OK && purchase != null) {
						finishPurchase(purchase,amount);
					} else {
						SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
					}
				});
				SDKLogger.log("tapPaymentResult " + result);
				// A non-OK immediate result is reported here, while the lambda above handles the
				// result delivered later.
				if (result.getResponseCode() != TapPaymentResponseCode.OK) {
					SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
				}
			}

			@Override
			public void onFailure() {
				SDKLogger.log("queryProductDetails failure ...");
				SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
			}
		});
	}

	/**
	 * Asks for exactly one product, of type "inapp". Success needs an OK code and a non-empty
	 * list, so an OK response with an empty list still calls onFailure. The returned purchase list
	 * is ignored.
	 */
	private void queryProductDetails(final String productId, final QueryProductCallback callback) {
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		productList.add(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductId(productId)
						.setProductType("inapp")
						.build());
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
					.setProductList(productList)
					.build();
		_tapTapIAP.queryProductDetailsAsync(queryProductDetailsParams, (tapPaymentResult, productDetails, purchaseList) -> {
			SDKLogger.log("queryProductDetails " + tapPaymentResult.getResponseCode());
			if (tapPaymentResult.getResponseCode() == TapPaymentResponseCode.OK && productDetails != null && !productDetails.isEmpty()) {
				SDKLogger.log(productDetails.get(0).toString());
				callback.onSuccess(productDetails.get(0));
			} else {
				callback.onFailure();
			}
		});
	}

	/**
	 * Registers the compliance callback, then starts compliance for the account's unionId, so the
	 * callback is in place before startup is called.
	 */
	private void startCheckCompliance(final TapTapAccount tapTapAccount, final ComplianceCallback completeCallback) {
		TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
			@Override
			public void onComplianceResult(int code, Map extra) {
				SDKLogger.log("startCheckCompliance " + code);
				// Code 500 builds the user JSON. Codes 1030 and 1050 fail without logging out.
				// Codes 1100, 9002, 1000 and 1001 log out and clear the event user before failing.
				// Code 1200 fails. Codes not listed are only logged.
				switch (code) {
					case 500:
						// 认证通过，返回玩家的登录信息
						SDKLogger.log("startCheckCompliance loginSuccess...");
						// The JSON holds the openId plus the access token's type, mac key, mac
						// algorithm and kid; any exception while reading them reports -1 instead.
						JSONObject userProfileJson = new JSONObject();
						try {
							String openId = tapTapAccount.getOpenId();
							AccessToken accessToken = tapTapAccount.getAccessToken();
							userProfileJson.put("openId", openId);
							userProfileJson.put("tokenType", accessToken.getTokenType());
							userProfileJson.put("macKey", accessToken.getMacKey());
							userProfileJson.put("macAlgorithm", accessToken.getMacAlgorithm());
							userProfileJson.put("kid", accessToken.getKid());
							completeCallback.onSuccess(userProfileJson.toString());
						} catch (Exception ex) {
							ex.printStackTrace();
							completeCallback.onFailure(-1);
						}
						break;
					case 1030:
					case 1050:
						SDKLogger.log("startCheckCompliance dilutionLimit...");
						completeCallback.onFailure(code);
						break;
					case 1100:
					case 9002:
					case 1000:
					case 1001:
						// 这些结果需要登出当前账号
						TapTapLogin.logout();
						TapTapEvent.clearUser();
						SDKLogger.log("startCheckCompliance fail logout..." + code);
						completeCallback.onFailure(code);
						break;
					case 1200:
						SDKLogger.log("startCheckCompliance fail..." + code);
						completeCallback.onFailure(code);
						break;
				}
			}
		});
		// Dereferences the weak Activity directly, so this needs init to have stored a live one.
		TapTapCompliance.startup(_activity.get(), tapTapAccount.getUnionId());
	}

	/**
	 * Reports the paid amount to compliance; success, failure and cancel are only logged, and
	 * nothing is sent back to the script.
	 */
	private void submitPayment(int amount) {
		TapTapCompliance.submitPayment(amount, new TapTapCallback<JsonElement>() {
			@Override
			public void onSuccess(JsonElement result) {
				logSubmitResult(result);
			}

			@Override
			public void onFail(TapTapException exception) {
				SDKLogger.log("submitPayment" + exception.toString());
			}

			@Override
			public void onCancel() {
				SDKLogger.log("submitPayment onCancel");
			}

			private void logSubmitResult(JsonElement result) {
				SDKLogger.log("submitPayment" + result.toString());
			}

		});
	}

	/**
	 * Only cancellation is dispatched, as "checkForceUpdate" failure; no success event is sent
	 * from here.
	 */
	public void checkForceUpdate(){
		TapTapUpdate.updateGame(_activity.get(), new TapTapUpdateCallback() {
			@Override
			public void onCancel() {
				SDKEventDispatcher.dispatchEvent("checkForceUpdate", SDKEventDispatcher.ErrCodeFailure);
			}
		});
	}

	/**
	 * Uses the cached current account without a new login. With none, it reports failure at once.
	 * Otherwise the result follows the compliance check, with the compliance code as the error
	 * value.
	 */
	public void checkLoginStatus(){
		final TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
		if (tapTapAccount != null) {
			SDKLogger.log(tapTapAccount.toString());
			startCheckCompliance(tapTapAccount, new ComplianceCallback() {
				@Override
				public void onFailure(int errorCode) {
					SDKEventDispatcher.dispatchEvent("LoginStatus", errorCode);
				}

				@Override
				public void onSuccess(String userInfo) {
					SDKEventDispatcher.dispatchEvent("LoginStatus", SDKEventDispatcher.ErrCodeSuccess, userInfo);
				}
			});
		}else{
			SDKEventDispatcher.dispatchEvent("LoginStatus", SDKEventDispatcher.ErrCodeFailure);
		}
	}

	public Activity getActivity(){
		return _activity.get();
	}

	/**
	 * Each bridged call carries a method name and one string argument, usually JSON. Method names
	 * not listed in the switch are ignored.
	 */
	public void init(Activity activity) {
		_activity = new WeakReference<>(activity);

		JsbBridge.setCallback(new JsbBridge.ICallback() {
			@Override
			public void onScript(String method, String arg0) {
				switch (method){
					// The ad SDK is set up even when core setup returns early because its config
					// failed to parse.
					case "InitSdk":{
						setupTapTapSDK(arg0);
						setupTapTapAdSDK();
						break;
					}
					case "Login": {
						login();
						break;
					}
					case "Logout": {
						logout();
						break;
					}
					case "LoginStatus": {
						checkLoginStatus();
						break;
					}
					case "TapTapOpenLink": {
						openTapTapLink(arg0);
						break;
					}
					case "checkForceUpdate": {
						checkForceUpdate();
						break;
					}
					case "RewardedVideoAd": {
						showRewardedVideoAd(arg0);
						break;
					}
					case "ReportEvent": {
						reportEvent(arg0);
						break;
					}
					case "ReportLogin": {
						reportLogin(arg0);
						break;
					}
					case "ReportPay": {
						reportPay(arg0);
						break;
					}
					case "Payment": {
						requestGamePayment(arg0);
						break;
					}
					case "showPrivacyDialog": {
						showPrivacyDialog();
						break;
					}
					case "ShareAppToTapTap": {
						shareApp(arg0);
						break;
					}
				}
			}
		});
	}

	/**
	 * Requests only the "public_profile" scope. A successful login is not reported until
	 * compliance finishes; failure and cancel both dispatch the generic failure code.
	 */
	public void login() {
		String[] scopes = {"public_profile"};
		TapTapLogin.loginWithScopes(getActivity(), scopes, new TapTapCallback<TapTapAccount>() {
			@Override
			public void onSuccess(TapTapAccount result) {
				startCheckCompliance(result, new ComplianceCallback() {
					@Override
					public void onSuccess(String userInfo) {
						SDKEventDispatcher.dispatchEvent("Login", SDKEventDispatcher.ErrCodeSuccess, userInfo);
					}

					@Override
					public void onFailure(int errorCode) {
						SDKEventDispatcher.dispatchEvent("Login", errorCode);
					}
				});
			}

			@Override
			public void onFail(TapTapException exception) {
				SDKLogger.log("Login fail...");
				SDKEventDispatcher.dispatchEvent("Login", SDKEventDispatcher.ErrCodeFailure);
			}

			@Override
			public void onCancel() {
				SDKLogger.log("Login cancel...");
				SDKEventDispatcher.dispatchEvent("Login", SDKEventDispatcher.ErrCodeFailure);
			}
		});
	}

	/**
	 * Logs out, exits compliance and clears the event user, then dispatches success without
	 * waiting on any of them.
	 */
	public void logout() {
		TapTapLogin.logout();
		TapTapCompliance.exit();
		TapTapEvent.clearUser();
		SDKEventDispatcher.dispatchEvent("Logout", SDKEventDispatcher.ErrCodeSuccess);
	}

	/**
	 * Expects JSON with a "path" string; a parse failure or missing key dispatches failure before
	 * any SDK call is made.
	 */
	public void openTapTapLink(final String productData){
		SDKLogger.log("openTapTapLink：" + productData);
		String path;
		try {
			JSONObject data = new JSONObject(productData);
			path = data.getString("path");
		} catch (Exception e) {
			e.printStackTrace();
			SDKEventDispatcher.dispatchEvent("TapTapOpenLink", SDKEventDispatcher.ErrCodeFailure);
			return;
		}
		TapTapRep.open(path, new TapRepResultCallback() {
			@Override
			public void onRepSuccess() {
				SDKLogger.log("onRepSuccess success...");
				SDKEventDispatcher.dispatchEvent("TapTapOpenLink", SDKEventDispatcher.ErrCodeSuccess);
			}

			@Override
			public void onRepFail(int code, String reason) {
				SDKLogger.log("onRepFail success...");
				SDKEventDispatcher.dispatchEvent("TapTapOpenLink", SDKEventDispatcher.ErrCodeFailure);
			}
		});
	}

	/**
	 * Expects "eventName" plus a "properties" value that is read as a string and parsed again as a
	 * JSON object. Any error is only printed, and no event is dispatched to the script.
	 */
	public void reportEvent(final String path) {
		try {
			JSONObject data = new JSONObject(path);
			String eventName = data.getString("eventName");
			String properties = data.getString("properties");
			TapTapEvent.logEvent(eventName, new JSONObject(properties));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when an account is logged in: it binds the game's userId, with the account's
	 * openId and unionId as properties. Without an account it does nothing.
	 */
	public void reportLogin(final String userId) {
		try {
			JSONObject propertiesObject = new JSONObject();
			TapTapAccount tapTapAccount = TapTapLogin.getCurrentTapAccount();
			if (tapTapAccount != null) {
				propertiesObject.put("openId", tapTapAccount.getOpenId());
				propertiesObject.put("unionId", tapTapAccount.getUnionId());
				TapTapEvent.setUserId(userId, propertiesObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads orderId, amount, currency, "reason" as the item id and "method" as the payment method.
	 * A missing field stops the report with only a printed stack trace.
	 */
	public void reportPay(final String orderInfo) {
		try {
			JSONObject jsonObject = new JSONObject(orderInfo);
			String orderId = jsonObject.getString("orderId");
			double amount = jsonObject.getDouble("amount");
			String currency = jsonObject.getString("currency");
			String itemId = jsonObject.getString("reason");
			String paymentMethod = jsonObject.getString("method");
			TapTapPurchasedEvent event = new TapTapPurchasedEvent(orderId, itemId, amount, currency, paymentMethod, null);
			TapTapEvent.logPurchasedEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses productId, orderId and an integer amount, then asks compliance whether that amount is
	 * allowed; only a true status starts the billing flow. Every other outcome dispatches
	 * "Payment" failure.
	 */
	public void requestGamePayment(final String productData) {
		SDKLogger.log("requestGamePayment：" + productData);
		// Declared final so the anonymous callback can capture them. They are assigned only inside
		// the try block, and the catch returns, so they are definitely assigned afterwards.
		final String productId, orderId;
		final int amount;
		try {
			JSONObject data = new JSONObject(productData);
			productId = data.getString("productId");
			orderId = data.getString("orderId");
			amount = data.getInt("amount");
		} catch (Exception e) {
			e.printStackTrace();
			SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
			return;
		}
		TapTapCompliance.checkPaymentLimit(_activity.get(), amount, new TapTapCallback<CheckPaymentResult>() {
			@Override
			public void onSuccess(CheckPaymentResult result) {
				if (result.getStatus()){
					launchBillingFlow(productId, orderId,amount);
				}else{
					SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
				}
			}

			@Override
			public void onFail(TapTapException exception) {
				exception.printStackTrace();
				SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
			}

			@Override
			public void onCancel() {
				SDKEventDispatcher.dispatchEvent("Payment", SDKEventDispatcher.ErrCodeFailure);
			}
		});
	}

	/**
	 * Returns early once the ad native exists, so repeated "InitSdk" calls do not initialise the
	 * ad SDK again. The custom controller keeps the SDK's default IMEI lookup.
	 */
	public void setupTapTapAdSDK() {
		if (_tapAdNative != null) {
			return;
		}
		TapAdConfig config = new TapAdConfig.Builder().withMediaId(0L /* YOUR_MEDIA_ID */)
				.withMediaName("朵拉的露营餐车")
				.withMediaKey("YOUR_MEDIA_KEY")
				.withMediaVersion("1")
				.shakeEnabled(false).withGameChannel("taptap")
				.withCustomController(new TapAdCustomController() {
					// 保留 SDK 默认的 IMEI 获取方式
					@Override
					public String getDevImei() {
						return super.getDevImei();
					}
				}).build();
		TapAdSdk.init(getActivity(), config);
		_tapAdNative = TapAdManager.get().createAdNative(getActivity());
	}

	/**
	 * Requires "clientId", "clientToken" and "enableLog". If any is missing or mistyped, it
	 * dispatches failure, and neither the SDK nor the IAP client is created.
	 */
	public void setupTapTapSDK(final String config){
		String clientID="", clientToken="";
		boolean enableLog= false;
		try {
			JSONObject param = new JSONObject(config);
			clientID = param.getString("clientId");
			clientToken = param.getString("clientToken");
			enableLog = param.getBoolean("enableLog");
		} catch (Exception e) {
			e.printStackTrace();
			SDKEventDispatcher.dispatchEvent("InitSdk", SDKEventDispatcher.ErrCodeFailure);
			return;
		}
		TapTapSdkOptions options = new TapTapSdkOptions(clientID, clientToken, 0);
		options.setEnableLog(enableLog);
		TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true, true);
		TapTapSdk.init(getActivity(), options, complianceOptions);
		// Built after TapTapSdk.init; payment calls depend on this field being set.
		_tapTapIAP = TapTapIAP.newBuilder().build();

		SDKEventDispatcher.dispatchEvent("InitSdk", SDKEventDispatcher.ErrCodeSuccess);
	}

	/**
	 * Users who have already agreed get success immediately. Agreeing in the dialog dispatches
	 * success; disagreeing finishes the Activity without dispatching anything.
	 */
	public void showPrivacyDialog(){
		if (TapTapPrivacyUtility.hasAgreedPrivacy(getActivity())){
			SDKEventDispatcher.dispatchEvent("showPrivacyDialog", SDKEventDispatcher.ErrCodeSuccess);
			return;
		}
		TapTapPrivacyUtility.showPrivacyDialog(getActivity(), new PrivacyPolicyDialog.OnPrivacyAgreementListener() {
			@Override
			public void onAgreed() {
				SDKEventDispatcher.dispatchEvent("showPrivacyDialog", SDKEventDispatcher.ErrCodeSuccess);
			}

			@Override
			public void onDisagreed() {
				getActivity().finish();
			}
		});
	}

	/**
	 * Reports "RewardedVideoAd" success only when the ad closes after a verified reward; load
	 * errors, skips and playback errors report failure.
	 */
	public void showRewardedVideoAd(final String configJson){
		int adUnitID;
		try {
			JSONObject params = new JSONObject(configJson);
			adUnitID = params.getInt("adUnitId");
		} catch (Exception e) {
			e.printStackTrace();
			SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeFailure);
			return;
		}

		// The script's adUnitId becomes the request's space id.
		AdRequest request = new AdRequest.Builder().withSpaceId(adUnitID).build();
		// Reset before loading, so a reward verified for an earlier ad cannot mark this one as
		// successful.
		_isRewardVerify = false;
		// Disposes the previous ad native and creates a fresh one for each request. This assumes
		// setupTapTapAdSDK has already run, because the field is null before then.
		_tapAdNative.dispose();
		_tapAdNative = TapAdManager.get().createAdNative(getActivity());
		_tapAdNative.loadRewardVideoAd(request, new TapAdNative.RewardVideoAdListener() {
			/**
			 * 广告请求出错时回调
			 *
			 * @param code error code
			 * @param message error message
			 */
			@Override
			public void onError(int code, String message) {
				SDKLogger.log("get ad fail(" + code + "/" + message + ")");
				SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeFailure);
			}

			/**
			 * 广告请求成功时回调
			 *
			 * @param ad 激励视频广告载体
			 */
			@Override
			public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
				// Loading alone dispatches nothing; playback starts only after the video is
				// cached.
				SDKLogger.log("get ad success" + ad);
			}

			/**
			 * 广告视频资源缓存完毕后的回调，在此设置监听并播放
			 */
			@Override
			public void onRewardVideoCached(TapRewardVideoAd ad) {
				// The interaction listener is set before showRewardVideoAd is called, so it is
				// attached before playback begins.
				ad.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
					/**
					 * 广告被跳过后的回调
					 */
					@Override
					public void onSkippedVideo(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onSkippedVideo success...");
						SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeFailure);
					}

					/**
					 * 广告播放完成后的回调
					 */
					@Override
					public void onVideoComplete(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onVideoComplete success...");
					}

					/**
					 * 广告播放错误后的回调
					 */
					@Override
					public void onVideoError(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onVideoError success...");
						SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeFailure);
					}

					/**
					 * 广告显示时的回调
					 */
					@Override
					public void onAdShow(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onAdShow success...");
					}

					/**
					 * 广告点击时的回调
					 */
					@Override
					public void onAdClick(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onAdClick success...");
					}

					/**
					 * 广告关闭时的回调，按是否已发放奖励通知结果
					 */
					@Override
					public void onAdClose(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onAdClose success...");
						if (_isRewardVerify) {
							SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeSuccess);
						} else {
							SDKEventDispatcher.dispatchEvent("RewardedVideoAd", SDKEventDispatcher.ErrCodeFailure);
						}
					}

					/**
					 * 视频广告的有效观看
					 */
					@Override
					public void onAdValidShow(TapRewardVideoAd tapRewardVideoAd) {
						SDKLogger.log("onAdValidShow success...");
					}

					/**
					 * 给予用户奖励时回调
					 */
					@Override
					public void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount,
											   String rewardName, int errorCode, String errorMsg) {
						SDKLogger.log("onRewardVerify success...");
						// The reward counts only when rewardVerify is true and errorCode is 0. For
						// example, rewardVerify true with errorCode 3 leaves the flag false, and
						// closing the ad then dispatches failure.
						_isRewardVerify = rewardVerify && errorCode == 0;
					}
				});

				ad.showRewardVideoAd(getActivity());
			}
		});
	}

	public void shareApp(final String shareInfoJson){
		SDKLogger.log("shareApp：" + shareInfoJson);
		String title, desc;
		try {
			JSONObject param = new JSONObject(shareInfoJson);
			title = param.getString("title");
			desc = param.getString("description");
		} catch (Exception e) {
			e.printStackTrace();
			SDKEventDispatcher.dispatchEvent("ShareAppToTapTap", SDKEventDispatcher.ErrCodeFailure);
			return;
		}
		// Builds a share from the title and description and shares it from the Activity. A result
		// of 0 dispatches success; -1 and any other value dispatch failure.
		int result = new TapTapShareBuilder().addTitle(title).addContents(desc).build().share(_activity.get());
		switch (result) {
			case 0: SDKEventDispatcher.dispatchEvent("ShareAppToTapTap", SDKEventDispatcher.ErrCodeSuccess); break;
			case -1: SDKEventDispatcher.dispatchEvent("ShareAppToTapTap", SDKEventDispatcher.ErrCodeFailure); break;
			default: SDKEventDispatcher.dispatchEvent("ShareAppToTapTap", SDKEventDispatcher.ErrCodeFailure); break;
		}
	}
}
