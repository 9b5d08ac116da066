/*
 * Runs a card payment through the YooKassa mobile SDK and its REST API. startTokenization builds
 * the SDK tokenize intent, and the caller passes that screen's result to executePurchase, which
 * stores a PurchaseData and posts it on an IO coroutine. A successful reply is kept in response
 * and either becomes a confirmation intent for the intent listener or starts status polling, whose
 * final result goes to the payment listener. An IOException in either request sets a flag that the
 * connectivity receiver reads to retry once the network is back, so the caller must register the
 * receiver for retries to happen. Listeners should be set before these steps run, because a null
 * listener drops the event.
 */
package plugin.yookassa

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.Toast

import java.io.IOException
import java.math.BigDecimal
import java.util.Currency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch

import okhttp3.Credentials

import plugin.yookassa.model.purchase.Amount
import plugin.yookassa.model.purchase.Customer
import plugin.yookassa.model.purchase.Item
import plugin.yookassa.model.purchase.PurchaseData
import plugin.yookassa.model.purchase.Receipt
import plugin.yookassa.model.response.Response
import plugin.yookassa.retrofit.RetrofitClient

import ru.yoomoney.sdk.kassa.payments.Checkout
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentMethodType
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.PaymentParameters
import ru.yoomoney.sdk.kassa.payments.checkoutParameters.SavePaymentMethod

class YooKassa (private val context: Context) {

    /**
     * These are the two status values that end polling; any other status keeps checkPaymentStatus
     * waiting.
     */
    companion object {
        private const val PAYMENT_SUCCEEDED_RESPONSE = "succeeded"
        private const val PAYMENT_CANCELED_RESPONSE = "canceled"
    }

    /**
     * Set only in the IOException handlers and cleared by the receiver just before it retries.
     */
    private var purchaseInterrupted: Boolean = false
    private var statusCheckInterrupted: Boolean = false
    private var intentListener: ((Intent) -> Unit)? = null
    private var paymentListener: ((String, String) -> Unit)? = null
    /**
     * Holds the body of the last successful purchase reply; checkPaymentStatus reads its id and
     * does nothing while it is null.
     */
    private var response: Response? = null
    private var purchaseData: PurchaseData? = null
    /**
     * Lets the receiver show the restored-connection toast only after it has first seen a loss.
     */
    private var isConnectionLoss = false
    /**
     * Replaced on every executePurchase, while a retry through makePurchase sends the same key
     * again.
     */
    private var idempotenceKey = ""

    /**
     * Runs on every connectivity broadcast; a null state (no active network) fails the == true
     * test and counts as a loss.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(receiverContext: Context?, intent: Intent?) {
            if (checkNetworkState() == true) {
                if (isConnectionLoss) {
                    showToast("Подключение к интернету восстановленно")
                    isConnectionLoss = false
                }
                // Retry interrupted requests; a failed retry sets its flag again
                if (purchaseInterrupted) {
                    purchaseInterrupted = false
                    makePurchase()
                }
                if (statusCheckInterrupted) {
                    statusCheckInterrupted = false
                    checkPaymentStatus()
                }
            } else {
                showToast("Отсутсвует подключение к интренету")
                isConnectionLoss = true
            }
        }
    }

    /**
     * Returns null when there is no active network, otherwise whether that network is connected.
     */
    private fun checkNetworkState(): Boolean? {
        val cManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nInfo: NetworkInfo? = cManager.activeNetworkInfo
        return nInfo?.isConnected
    }

    /**
     * Needs purchaseData, so it may only run after executePurchase; credentials are Basic auth
     * built from shopId and apiKey.
     */
    private fun makePurchase() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = RetrofitClient.currencyApi.makePurchase(
                    Credentials.basic(RetrofitClient.shopId, RetrofitClient.apiKey),
                    idempotenceKey,
                    purchaseData!!
                )

                // A non-successful HTTP reply is only printed and sets no retry flag, so it is not
                // retried.
                if (response.isSuccessful) {
                    this@YooKassa.response = response.body()
                    start3DSecure(this@YooKassa.response!!)
                } else print(response.message())
            }  catch (e: IOException) {
                // Network failures land here, and the flag makes the receiver call makePurchase
                // again on reconnect.
                e.printStackTrace()
                purchaseInterrupted = true
            }
        }
    }

    private fun showToast(msg: String) { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }

    /**
     * Without a confirmation URL, the run block starts polling and returns from start3DSecure, so
     * no intent is built or passed on.
     */
    private fun start3DSecure(response: Response) {
        val preparedIntent = Checkout.createConfirmationIntent(
            context,
            response.confirmation?.confirmation_url ?: kotlin.run {
                checkPaymentStatus()
                return
            },
            PaymentMethodType.BANK_CARD
        )

        intentListener?.invoke(preparedIntent)
    }

    /**
     * Public so the caller can also start polling itself; it returns at once until a purchase
     * reply has been stored.
     */
    fun checkPaymentStatus() {
        val currencyApi = RetrofitClient.currencyApi

        if (response == null) return

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Polls the payment every second until it is either succeeded or canceled
                val paymentStatus = flow {
                    // The first request is made before the loop. For example, the replies pending,
                    // pending, succeeded mean three requests, about two seconds of delay and one
                    // emission.
                    var statusResponse = currencyApi.checkPaymentStatus(
                        Credentials.basic(RetrofitClient.shopId, RetrofitClient.apiKey),
                        response!!.id
                    )

                    while (true) {
                        // The status is read from the result of fromGsonToResponse applied to the
                        // reply's string form.
                        val status = fromGsonToResponse(statusResponse.toString()).status
                        if (status == PAYMENT_SUCCEEDED_RESPONSE) {
                            emit(Pair("Payment successful", statusResponse.toString()))
                            break
                        }
                        if (status == PAYMENT_CANCELED_RESPONSE) {
                            emit(Pair("Payment canceled", statusResponse.toString()))
                            break
                        }
                        delay(1000)
                        statusResponse = currencyApi.checkPaymentStatus(
                            Credentials.basic(RetrofitClient.shopId, RetrofitClient.apiKey),
                            response!!.id
                        )
                    }
                }

                // Passes on the message and the raw reply string; the listener runs on an IO
                // dispatcher thread, not the main thread.
                paymentStatus.collect (object : FlowCollector<Pair<String, String>> {
                    override suspend fun emit(value: Pair<String, String>) {
                        paymentListener?.invoke(value.first, value.second)
                    }
                })
            } catch (e: IOException) {
                e.printStackTrace()
                // A retry restarts polling from a fresh first request.
                statusCheckInterrupted = true
            }
        }
    }

    fun executePurchase(
        data: Intent?,
        value: String,
        currency: String,
        description: String,
        title: String,
        email: String,
        quantity: String
    ) {
        // A null result intent does nothing. The same value and currency set both the payment
        // amount and the single receipt item.
        data?.let {
            val tokenizationResult = Checkout.createTokenizationResult(data)
            val token = tokenizationResult.paymentToken

            // The current time in milliseconds gives each new purchase its own key.
            idempotenceKey = System.currentTimeMillis().toString()

            purchaseData = PurchaseData(
                Amount(currency, value),
                token,
                true,
                description,
                Receipt(
                    Customer(email),
                    listOf(
                        Item(
                            Amount(currency, value),
                            title,
                            quantity,
                            RetrofitClient.vatCode
                        )
                    )
                )
            )

            makePurchase()
        }
    }

    /**
     * Listens for the system connectivity-change action and must be paired with
     * unregisterBroadcastReceiver on the same context.
     */
    fun registerBroadcastReceiver() {
        context.registerReceiver(broadcastReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
    }

    fun setIntentHandlerListener(listener: (Intent) -> Unit) { intentListener = listener }

    fun setPaymentStatusListener(listener: (String, String) -> Unit) { paymentListener = listener }

    fun startTokenization(
        value: String,
        currency: String,
        title: String,
        subtitle: String
    ): Intent {
        // Offers bank card and YooMoney wallet, with saving the payment method turned off.
        val paymentMethodTypes: Set<PaymentMethodType> =
            setOf(PaymentMethodType.BANK_CARD, PaymentMethodType.YOO_MONEY)

        val paymentParameters = PaymentParameters(
            amount = ru.yoomoney.sdk.kassa.payments.checkoutParameters.Amount(BigDecimal.valueOf(value.toDouble()), Currency.getInstance(currency)),
            title = title,
            subtitle = subtitle,
            clientApplicationKey = RetrofitClient.sdkKey,
            shopId = RetrofitClient.shopId,
            savePaymentMethod = SavePaymentMethod.OFF,
            paymentMethodTypes = paymentMethodTypes,
            clientId = RetrofitClient.clientId,
            customerId = RetrofitClient.customerId
        )

        // The caller launches this intent and hands its result intent to executePurchase.
        return Checkout.createTokenizeIntent(context, paymentParameters)
    }

    /**
     * Android throws IllegalArgumentException if the receiver is not currently registered.
     */
    fun unregisterBroadcastReceiver() = context.unregisterReceiver(broadcastReceiver)
}
