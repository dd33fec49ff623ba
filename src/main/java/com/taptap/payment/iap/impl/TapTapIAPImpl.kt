/*
 * Implements the in-app purchase API by wrapping order network calls around the checkout UI. A
 * purchase runs launchBillingFlow, then requestLogin, which logs in only when no openId is stored,
 * then processIAP, which creates an order on the IO dispatcher and opens checkout on the main
 * thread. CheckOutOpenCallback receives the checkout outcome and hands it to handelResult, which
 * fetches or closes the order. Product queries, unfinished-purchase queries and purchase finishing
 * are separate one-shot calls. Network calls run on Dispatchers.IO, listeners are called from a
 * fresh MainScope, and failures become TapPaymentResult values instead of being thrown.
 */
package com.taptap.payment.iap.impl

import android.app.Activity
import android.content.Context
import com.taptap.payment.checkout.net.bean.CreateOrderRequestBean
import com.taptap.payment.checkout.api.TapTapCheckOut
import com.taptap.payment.checkout.api.bean.TapTapCheckOutParams
import com.taptap.payment.checkout.track.CheckOutBusinessTrack
import com.taptap.payment.iap.api.BillingFlowParams
import com.taptap.payment.iap.api.FinishPurchaseParams
import com.taptap.payment.iap.api.FinishPurchaseResponseListener
import com.taptap.payment.iap.api.ITapIAP
import com.taptap.payment.iap.api.ProductDetailsResponseListener
import com.taptap.payment.iap.api.PurchaseUpdatedListener
import com.taptap.payment.iap.api.PurchasesResponseListener
import com.taptap.payment.iap.api.QueryProductDetailsParams
import com.taptap.payment.iap.entity.toApiBean
import com.taptap.payment.iap.net.IAPNet
import com.taptap.payment.protocol.bean.PaymentBusinessType
import com.taptap.payment.protocol.bean.PurchaseInternalBean
import com.taptap.payment.protocol.bean.TapPaymentResponseCode
import com.taptap.payment.protocol.bean.TapPaymentResult
import com.taptap.payment.protocol.bean.TapTapGoodsDetail
import com.taptap.payment.protocol.bean.TapTapPriceBean
import com.taptap.payment.protocol.error.PaymentException
import com.taptap.payment.protocol.utils.TapPaymentLoginUtils
import com.taptap.payment.protocol.utils.report
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

/**IAP入口类*/
class TapTapIAPImpl : ITapIAP {
  var allowHardware: Boolean = true

  /**
   * Creates the server order, then opens checkout for it. Precondition: productDetailsParams and
   * productDetails are non-null, which launchBillingFlow checks before the login step; otherwise
   * the !! throws. Checkout gets the order id, transactionId and price from the server response,
   * not the price from productDetails.
   */
  private fun processIAP(
    params: BillingFlowParams,
    activity: Activity,
    listener: PurchaseUpdatedListener?
  ) {
    val productDetails = params.productDetailsParams!!.productDetails!!
    MainScope().launch {
      withContext(Dispatchers.IO) {
          // A missing productId is sent as an empty string rather than rejected here.
          val bean = CreateOrderRequestBean(
            productId = productDetails.productId ?: "",
            obfuscatedAccountId = params.obfuscatedAccountId,
          )
          IAPNet.Orders.create(bean)
        }
        .onSuccess {
          val price =
            TapTapPriceBean(
              formatPrice = it.price.formatPrice,
              currency = it.price.currency,
              amount = it.price.amount
            )
          // 吊起收银台
          val checkOutParams = TapTapCheckOutParams(
            it.id,
            PaymentBusinessType.IAP,
            "",
            TapTapGoodsDetail(
              productDetails.name,
              productDetails.description,
              price,
              productDetails.icon
            ),
            params.obfuscatedAccountId ?: "",
            productDetails.description ?: "",
            price,
            it.transactionId,
          )
          // When this chain yields null, for example when build() returns null, the listener gets
          // an ERROR result instead of waiting for a checkout outcome.
          TapTapCheckOut.Builder()
            .params(checkOutParams)
            .build()
            ?.open(activity, CheckOutOpenCallback(this@TapTapIAPImpl, it, listener))
            ?: listener?.onPurchaseUpdated(
              TapPaymentResult(TapPaymentResponseCode.ERROR, "TapTapCheckOut is null"), null
            )
        }
        .onFailure {
          // Order creation failed, so no checkout is shown and there is no order to close.
          listener?.onPurchaseUpdated(
            TapPaymentResult(TapPaymentResponseCode.ERROR, it.message), null
          )
        }
    }
  }

  /**
   * Ensures a logged-in user before processIAP. With a stored openId it proceeds at once.
   * Otherwise it starts login and continues to processIAP only from onSuccess, while cancel and
   * failure end the flow with LOGIN_CANCEL or LOGIN_ERROR.
   */
  private fun requestLogin(
    params: BillingFlowParams,
    activity: Activity,
    listener: PurchaseUpdatedListener?
  ) {
    val openId = TapPaymentLoginUtils.openId
    val loginCallback = object : TapTapCallback<String> {
      override fun onSuccess(result: String) {
        val jsonObject = JSONObject(result)
        // This openId shadows the outer one and is read from the login JSON only for tracking.
        val openId = jsonObject.optString("openid")
        CheckOutBusinessTrack.paymentLoginSucceedResult(openId)
        processIAP(params, activity, listener)
      }

      override fun onCancel() {
        super.onCancel()
        CheckOutBusinessTrack.paymentLoginCancelResult()
        listener?.onPurchaseUpdated(
          TapPaymentResult(TapPaymentResponseCode.LOGIN_CANCEL, "User login cancel"), null
        )
      }

      override fun onFail(exception: TapTapException) {
        exception.printStackTrace()
        CheckOutBusinessTrack.paymentLoginFailedResult()
        listener?.onPurchaseUpdated(
          TapPaymentResult(
            TapPaymentResponseCode.LOGIN_ERROR, exception.message ?: "User login error"
          ), null
        )
      }
    }
    // A blank openId, such as one of only whitespace, counts as logged out here.
    if (openId.isNullOrBlank()) {
      TapPaymentLoginUtils.login(activity, loginCallback)
      // 跳转登陆页面，收集埋点数据
      CheckOutBusinessTrack.paymentToLogin(isTapClientInstalled(activity))
    } else {
      processIAP(params, activity, listener)
    }
  }

  override fun queryProductDetailsAsync(
    params: QueryProductDetailsParams?,
    clientId: String?,
    listener: ProductDetailsResponseListener?
  ) {
    // Null product ids are dropped, so ids "a" and null become ["a"]; a null params or productList
    // gives null and takes the error branch below.
    val ids = params?.productList?.mapNotNull { it.productId }?.toTypedArray()

    if (ids.isNullOrEmpty()) {
      listener?.onProductDetailsResponse(
        TapPaymentResult(TapPaymentResponseCode.ERROR, "ids is null or empty"),
        null, null
      )
      return
    }

    // This catch covers exceptions thrown while starting the coroutine; failures of the query
    // itself arrive through onFailure.
    try {
      MainScope().launch {
        withContext(Dispatchers.IO) {
          IAPNet.Products.query(ids, clientId)
        }.onSuccess {
          // A null response or list yields empty lists with code OK; the app icon URL from the
          // response is handed to each product's conversion.
          listener?.onProductDetailsResponse(
            TapPaymentResult(TapPaymentResponseCode.OK),
            it?.list?.map { detailBean ->
              detailBean.toApiBean(it?.appInfo?.icon?.url)
            } ?: emptyList(), it?.unavailableProductIds ?: emptyList()
          )
        }.onFailure {
          it.report()
          // A PaymentException supplies its own result through to(); any other throwable becomes
          // ERROR with its message.
          if (it is PaymentException) {
            listener?.onProductDetailsResponse(
              it.to(),
              null, null
            )
          } else {
            listener?.onProductDetailsResponse(
              TapPaymentResult(TapPaymentResponseCode.ERROR, it.message),
              null, null
            )
          }
        }
      }
    } catch (e: Throwable) {
      e.report()
      listener?.onProductDetailsResponse(
        TapPaymentResult(TapPaymentResponseCode.ERROR, e.message),
        null, null
      )
    }


  }

  override fun queryUnfinishedPurchaseAsync(
    clientId: String?,
    listener: PurchasesResponseListener?
  ) {
    val openId = TapPaymentLoginUtils.openId
    // Missing login or clientId is reported as OK with an empty list, not as an error, so callers
    // see no unfinished purchases.
    if (openId.isNullOrEmpty() || clientId.isNullOrEmpty()) {
      listener?.onQueryPurchasesResponse(
        TapPaymentResult(
          TapPaymentResponseCode.OK,
          "openId($openId) is null or empty, or clientId($clientId) is null or empty"
        ), ArrayList()
      )
      return
    }
    MainScope().launch {
      // Here the try is inside the coroutine, so it also catches throwables raised by withContext
      // or by the listener calls.
      try {
        withContext(Dispatchers.IO) {
          IAPNet.Orders.queryUnfinished(clientId, openId)
        }.onSuccess {
          listener?.onQueryPurchasesResponse(
            TapPaymentResult(TapPaymentResponseCode.OK),
            it?.unfinishedPurchaseList?.map { purchase -> purchase.toApiBean() }
              ?: arrayListOf()
          )
        }.onFailure {
          it.report()
          if (it is PaymentException) {
            listener?.onQueryPurchasesResponse(
              it.to(),
              null
            )
          } else {
            listener?.onQueryPurchasesResponse(
              TapPaymentResult(TapPaymentResponseCode.ERROR, it.message),
              null
            )
          }
        }
      } catch (e: Throwable) {
        e.report()
        listener?.onQueryPurchasesResponse(
          TapPaymentResult(TapPaymentResponseCode.ERROR, e.message),
          null
        )
      }
    }
  }

  override fun finishPurchaseAsync(
    params: FinishPurchaseParams?,
    listener: FinishPurchaseResponseListener?
  ) {
    val id = params?.id
    val purchaseToken = params?.purchaseToken
    // Both id and purchaseToken must be non-empty before the finish request is sent.
    if (id.isNullOrEmpty() || purchaseToken.isNullOrEmpty()) {
      listener?.onFinishPurchaseResponse(
        TapPaymentResult(
          TapPaymentResponseCode.ERROR,
          "id orderToken purchaseToken, someone is null or empty"
        ),
        null
      )
      return
    }
    MainScope().launch {
      try {
        withContext(Dispatchers.IO) {
          IAPNet.Orders.finish(id, purchaseToken)
        }.onSuccess {
          // On success the finished purchase is passed back, converted with toApiBean.
          listener?.onFinishPurchaseResponse(TapPaymentResult(TapPaymentResponseCode.OK), it.toApiBean())
        }.onFailure {
          it.report()
          if (it is PaymentException) {
            listener?.onFinishPurchaseResponse(
              it.to(),
              null
            )
          } else {
            listener?.onFinishPurchaseResponse(
              TapPaymentResult(TapPaymentResponseCode.ERROR, it.message),
              null
            )
          }
        }
      } catch (e: Throwable) {
        e.report()
        listener?.onFinishPurchaseResponse(
          TapPaymentResult(TapPaymentResponseCode.ERROR, e.message),
          null
        )
      }
    }
  }

  /**
   * Returns OK synchronously once the flow has started; the purchase outcome arrives later through
   * listener. Every call sets a new tracking session id, even when it then rejects a null
   * activity.
   */
  override fun launchBillingFlow(
    activity: Activity?,
    params: BillingFlowParams?,
    listener: PurchaseUpdatedListener?
  ): TapPaymentResult {
    CheckOutBusinessTrack.setSessionId(UUID.randomUUID().toString())
    if (activity == null) {
      return TapPaymentResult(
        TapPaymentResponseCode.DEVELOPER_ERROR, "activity is null"
      )
    }
    // A missing params, productDetailsParams or productDetails yields DEVELOPER_ERROR, and no
    // login or order happens.
    return params?.productDetailsParams?.productDetails?.let {
      requestLogin(params, activity, listener)
      TapPaymentResult(TapPaymentResponseCode.OK)
    } ?: TapPaymentResult(TapPaymentResponseCode.DEVELOPER_ERROR, "unknow error")
  }

  /**
   * Turns the checkout outcome into the listener's final callback. OK fetches the order by id and
   * reports it, USER_CANCELED also closes the order, and any other code is passed through
   * unchanged with a null purchase.
   */
  private fun handelResult(
    result: TapPaymentResult,
    orderId: String?,
    listener: PurchaseUpdatedListener?
  ) {
    if (result.responseCode == TapPaymentResponseCode.OK) {
      MainScope().launch {
        withContext(Dispatchers.IO) {
          // A null orderId is queried as an empty string.
          IAPNet.Orders.get(orderId ?: "")
        }.onSuccess {
          listener?.onPurchaseUpdated(
            TapPaymentResult(TapPaymentResponseCode.OK),
            it.toApiBean()
          )
        }.onFailure {
          listener?.onPurchaseUpdated(
            TapPaymentResult(TapPaymentResponseCode.ERROR, it.message),
            null
          )
        }
      }
    } else {
      if (result.responseCode == TapPaymentResponseCode.USER_CANCELED) {
        // The close runs in its own scope and is not awaited, so the listener below is called
        // without waiting for it.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
          IAPNet.Orders.close(orderId ?: "")
        }
      }
      listener?.onPurchaseUpdated(result, null)
    }
  }

  /**
   * Bridges checkout events back to handelResult for one order. It keeps the order returned by
   * IAPNet.Orders.create so that its id can later be fetched or closed.
   */
  inner class CheckOutOpenCallback(
    private val iap: TapTapIAPImpl,
    private val orderBean: PurchaseInternalBean,
    private val listener: PurchaseUpdatedListener?
  ) :
    com.taptap.payment.checkout.api.CheckOutOpenCallback {

    /**
     * Opening alone reports nothing; the listener waits for onOpenFail or onOpenCompletion.
     */
    override fun onOpenSuccess() {}

    /**
     * When checkout cannot open, the created order is closed first, and the same error is reported
     * whether or not the close succeeds; runCatching keeps a failing close from skipping the
     * callback.
     */
    override fun onOpenFail(error: TapPaymentResult) {
      MainScope().launch {
        runCatching {
          withContext(Dispatchers.IO) {
            IAPNet.Orders.close(orderBean.id)
          }
        }.onSuccess {
          listener?.onPurchaseUpdated(error, null)
        }.onFailure {
          listener?.onPurchaseUpdated(error, null)
        }
      }
    }

    override fun onOpenCompletion(result: TapPaymentResult) {
      iap.handelResult(result, orderBean.id, listener)
    }
  }

  /**
   * Returns false when the package is absent, since getPackageInfo then throws and the catch
   * leaves installed false; a null context also gives false.
   */
  private fun isTapClientInstalled(context: Context?): Boolean {
    var installed = false
    try {
      installed =
        context?.packageManager?.getPackageInfo("com.taptap.global", 0) != null
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return installed
  }
}
