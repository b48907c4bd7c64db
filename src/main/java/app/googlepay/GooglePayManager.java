/*
 * Runs in-app purchases through the Play Billing library. Each paid purchase is posted to a game
 * server and then consumed, and both steps survive an app restart. init builds and connects the
 * client; queryProducts and startPurchase fill productDetailsMap and launch the billing flow. The
 * two purchase listeners send each PURCHASED item to handlePurchase. handlePurchase stores the
 * item in the "Purchases" list and calls notifyServer. Once the server accepts, NotifyCallback
 * moves the item to the "ConsumePurchases" list and calls consumePurchase, and onConsumeSuccess
 * removes it. setUserIdAndRetry replays both stored lists, so it must run after init.
 */
package app.googlepay;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.tracking.AnalyticsManager;
import util.AppUtil;

/**
 * A single instance shares activity, billingClient and purchaseCallback with the helper listeners
 * and tasks in this package through package-private fields.
 */
public class GooglePayManager {
    /**
     * Shared log tag; the helper classes in this package log under it too.
     */
    static final String TAG = GooglePayManager.class.getSimpleName();
    /**
     * onSuccess receives the JSON text built in queryProducts; onFailure receives "1" to "4" from
     * the same method.
     */
    public interface ProductQueryCallback {
        void onSuccess(String productList);
        void onFailure(String errorCode);
    }

    /**
     * onSuccess fires only from onConsumeSuccess, for the order in pendingOrderId; onFailure gets
     * the billing codes mapped in purchaseUpdateListener, "4" or "102" from startPurchase, and
     * "101" when a consume fails.
     */
    public interface PurchaseCallback {
        void onSuccess();
        void onFailure(String errorCode);
    }

    private static GooglePayManager instance;
    /**
     * Set by init and used both as the storage context for AppUtil and as the host for
     * launchBillingFlow, so every other instance method needs init to have run first.
     */
    Activity activity;
    BillingClient billingClient;
    /**
     * Package-private so the consume listeners can send "101" on a failed consume.
     */
    PurchaseCallback purchaseCallback;
    private ProductQueryCallback productCallback;
    private String userId;
    /**
     * Cache of product details keyed by product id. It is null until init and rebuilt empty on
     * each init. queryProducts, startPurchase and startPurchaseBySku fill it, and
     * launchBillingFlow reads it.
     */
    private HashMap<String, ProductDetails> productDetailsMap;
    /**
     * Filled once by initPrices when getInstance creates the instance.
     */
    private Map<String, String> skuPrices = new HashMap<>();
    /**
     * Filled in init with each available currency code mapped to its symbol.
     */
    private Map<String, String> currencySymbols = new HashMap<>();
    /**
     * Game order id of the latest startPurchase call, overwritten by each new call.
     * onConsumeSuccess fires purchaseCallback.onSuccess only when a consumed purchase carries this
     * same id.
     */
    private String pendingOrderId;

    // 监听购买结果的接口
    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        // The billing client calls this for results of a launched flow. Only a non-empty list with
        // an OK code reaches handlePurchase. A non-empty list with any other code produces no
        // report and no callback.
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                           @Nullable List<Purchase> purchases) {
            if (purchases != null && purchases.size() > 0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Items still PENDING are skipped here. Once they show as PURCHASED, a
                        // later queryInappPurchases can hand them to handlePurchase.
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase);
                        }
                    }
                }
            } else {
                // A null or empty list is reported with its code and then mapped to a string code;
                // for example, USER_CANCELED gives "1". OK with no purchases, and any code not
                // listed below, reaches the default branch and sends no callback.
                reportPurchaseFailure(billingResult);
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        purchaseCallback.onFailure("-2");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        purchaseCallback.onFailure("-1");
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        purchaseCallback.onFailure("1");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        purchaseCallback.onFailure("2");
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        purchaseCallback.onFailure("3");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        purchaseCallback.onFailure("4");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        purchaseCallback.onFailure("5");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        //其它错误
                        purchaseCallback.onFailure("6");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        //处理已拥有商品
                        queryInappPurchases();
                        purchaseCallback.onFailure("7");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        purchaseCallback.onFailure("8");
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Shared by queryInappPurchases. A non-OK result is dropped without a callback. A token that
     * is already stored is not added twice, because addPurchase checks for it, and the "pay_" flag
     * in notifyServer sends an accepted token straight to consume.
     */
    private PurchasesResponseListener queryPurchaseListener = new PurchasesResponseListener() {
        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,@NonNull List<Purchase> list) {
            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (list != null) {
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            handlePurchase(purchase);
                        }
                    }
                }
            }
        }
    };

    /**
     * Table mapping product id to price string, filled once from getInstance under its lock.
     */
    private void initPrices() {
        skuPrices.put("1000", "0.99");
        skuPrices.put("1001", "0.99");
        skuPrices.put("1002", "4.99");
        skuPrices.put("1003", "9.99");
		skuPrices.put("1011", "0.99");
        skuPrices.put("1012", "2.99");
        skuPrices.put("1013", "9.99");
        skuPrices.put("1014", "19.99");
        skuPrices.put("1015", "39.99");
        skuPrices.put("1016", "99.99");
        skuPrices.put("1017", "7.99");
        skuPrices.put("1021", "4.99");
        skuPrices.put("1022", "0.99");
        skuPrices.put("1023", "0.99");
        skuPrices.put("1024", "0.99");
        skuPrices.put("1025", "0.99");
        skuPrices.put("1026", "4.99");
        skuPrices.put("1027", "4.99");
        skuPrices.put("1028", "1.99");
        skuPrices.put("1029", "2.99");
        skuPrices.put("1030", "2.99");
        skuPrices.put("1031", "4.99");
        skuPrices.put("1032", "4.99");
        skuPrices.put("1033", "2.99");
        skuPrices.put("1034", "2.99");
        skuPrices.put("1051", "4.99");
        skuPrices.put("1052", "7.99");
        skuPrices.put("1053", "1.99");
        skuPrices.put("1054", "2.99");
        skuPrices.put("1055", "19.99");
        skuPrices.put("1035", "9.99");
        skuPrices.put("1056", "4.99");
        skuPrices.put("1057", "2.99");
        skuPrices.put("1036", "0.99");
        skuPrices.put("1058", "0.99");
        skuPrices.put("1059", "0.99");
        skuPrices.put("1060", "0.99");
        skuPrices.put("1061", "9.99");
		skuPrices.put("com.hg.hpdt1", "0.99");
    }

    /**
     * Precondition: productDetailsMap already holds productId. The game user id goes into the
     * account id field and the game order id into the profile id field. Purchases carry both back
     * through getAccountIdentifiers, where handlePurchase and addPurchase read them as UID and
     * SOID.
     */
    private void launchBillingFlow(String productId, String userId, String orderId) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        // fetched via queryProductDetailsAsync
                        .setProductDetails(productDetailsMap.get(productId))
                        .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userId)
                .setObfuscatedProfileId(orderId)
                .build();
        // The outcome arrives later in purchaseUpdateListener, not through this call.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }

    /**
     * Appends an entry to the "ConsumePurchases" list unless its token is already there, and
     * writes the list back either way. The argument order differs from consumePurchase:
     * googleOrderId comes before purchaseToken, and gameOrderId before gameUserId. If the stored
     * text does not parse, the exception is printed and storage is left as it was.
     */
    void addConsumePurchase(String googleOrderId, String purchaseToken, String gameOrderId, String gameUserId, String productId) {
        String strPurchases = AppUtil.getString(activity, "ConsumePurchases", "[]");
        try {
            JSONArray array = new JSONArray(strPurchases);
            boolean hasAdd = false;
            for(int j=0; j<array.length();j++)
            {
                JSONObject obj = array.getJSONObject(j);
                // The token is the identity of an entry; keeping it unique lets
                // removeConsumePurchase's single removal clear it.
                if(obj.getString("GPT").equals(purchaseToken))
                {
                    hasAdd = true;
                    break;
                }
            }
            if(!hasAdd)
            {
                JSONObject obj = new JSONObject();
                obj.put("GPT", purchaseToken);
                obj.put("GOID", googleOrderId);
                obj.put("SOID", gameOrderId);
                obj.put("UID", gameUserId);
                obj.put("PID", productId);
                array.put(obj);
            }
            AppUtil.putString(activity, "ConsumePurchases", array.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 格式为 [{"GPT":"purchaseToken","GOID":"googleOrderId","SOID":"gameOrderId","UID":"gameUserId","PID":"productId"}]
    private void addPurchase(Purchase purchase) {
        // Same duplicate check as addConsumePurchase, but for the "Purchases" list. Fields come
        // straight from the Purchase: the profile id becomes SOID and the account id becomes UID.
        String strPurchases = AppUtil.getString(activity, "Purchases", "[]");
        try {
            JSONArray array = new JSONArray(strPurchases);
            boolean hasAdd = false;
            for(int j=0; j<array.length();j++)
            {
                JSONObject obj = array.getJSONObject(j);
                if(obj.getString("GPT").equals(purchase.getPurchaseToken()))
                {
                    hasAdd = true;
                    break;
                }
            }
            if(!hasAdd)
            {
                JSONObject obj = new JSONObject();
                obj.put("GPT", purchase.getPurchaseToken());
                obj.put("GOID", purchase.getOrderId());
                obj.put("SOID", purchase.getAccountIdentifiers().getObfuscatedProfileId());
                obj.put("UID", purchase.getAccountIdentifiers().getObfuscatedAccountId());
                // Only the first product id of the purchase is kept, so later replays and consumes
                // see that one id.
                obj.put("PID", purchase.getProducts().get(0));
                array.put(obj);
            }
            AppUtil.putString(activity, "Purchases", array.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the code and the BillingResult's text form as a "GooglePayListenerFail" event.
     */
    private void reportPurchaseFailure(BillingResult billingResult) {
        try {
            JSONObject info = new JSONObject();
            int code = billingResult.getResponseCode();
            String msg = billingResult.toString();
            info.put("code", code);
            info.put("dec", msg);
            AnalyticsManager.getInstance().trackJson("GooglePayListenerFail", info);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Called before any readiness check, so attempts that later fail with "102" are still tracked.
     */
    private void reportDsPay(String sku, String userId, String orderId) {
        try {
            JSONObject info = new JSONObject();
            info.put("sku", sku);
            info.put("userId", userId);
            info.put("orderId", orderId);
            AnalyticsManager.getInstance().trackJson("DSPay", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends the "GooglePayListener" event. The revenue event is sent only when the
     * product's details are cached.
     */
    private void reportPurchase(Purchase purchase) {
        try {
            JSONObject info = new JSONObject();
            info.put("desc", purchase.toString());
            info.put("googleOrderId", purchase.getOrderId());
            info.put("gameuserId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            info.put("gameorderId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            AnalyticsManager.getInstance().trackJson("GooglePayListener", info);
            String productId = purchase.getProducts().get(0);
            // Purchases found by a replay or query before any product query in this session have
            // no cached details, so they skip the revenue event.
            if(productDetailsMap.containsKey(productId)){
                ProductDetails productDetails = productDetailsMap.get(productId);
                // Micros become a two-decimal amount; for example, 4990000 / 1000000 = 4.99, sent
                // as "4.99".
                AnalyticsManager.getInstance().trackPurchase(String.format("%.2f",productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/1000000f), productId, productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                        productDetails.getName(), purchase.getOrderId(),
                        purchase.getPurchaseToken(), purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId());
            }
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * Asks for currently owned in-app purchases; results go to queryPurchaseListener.
     */
    private void queryInappPurchases(){
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                queryPurchaseListener
        );
    }

    /**
     * Posts one purchase to the server once. The reply goes to NotifyCallback, which either moves
     * the purchase on to consume or schedules this same call again.
     */
    void notifyServer(String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId, String productId) {
        try {
            // NotifyCallback sets "pay_" plus the token once the server has accepted it. A later
            // replay of that token then skips the post and only consumes.
            if(AppUtil.getBoolean(activity,"pay_"+purchaseToken, false)) {
                consumePurchase(purchaseToken, googleOrderId, gameUserId, gameOrderId, productId);
                return;
            }
            // An empty account id falls back to the user id saved by setUserIdAndRetry.
            String uid = gameUserId.equals("") ? userId : gameUserId;
            JSONObject obj = new JSONObject();
            obj.put("purchaseToken", purchaseToken);
            obj.put("googleOrderId", googleOrderId);
            obj.put("userId", uid);
            obj.put("order", gameOrderId);
            obj.put("productid", productId);
            obj.put("packageName", AppUtil.getPackageName(activity));
            // The NotifyCallback constructor takes gameOrderId before gameUserId, the reverse of
            // this method's parameters.
            AppUtil.post(activity, getNotifyUrl(), obj.toString(), new NotifyCallback(this, purchaseToken, googleOrderId, gameOrderId, gameUserId, productId));
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * If the client is ready, it consumes at once with an inline listener. Otherwise it reconnects
     * and lets ConsumeRetryListener consume after setup. Both paths end in onConsumeSuccess or in
     * "101" plus reportConsumeFail.
     */
    void consumePurchase(String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId, String productId) {
        if(billingClient.isReady()){
            ConsumeParams params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    // On failure the entry stays stored and the caller gets "101".
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onConsumeSuccess(purchaseToken, googleOrderId, gameUserId, gameOrderId, productId);
                    } else {
                        Log.d(TAG, "消耗失败！");
                        purchaseCallback.onFailure("101");
                        reportConsumeFail(purchaseToken, googleOrderId, gameUserId, gameOrderId);
                    }
                }
            });
        }else{
            // A new listener is created for each call, each carrying the ids for its own token.
            billingClient.startConnection(new ConsumeRetryListener(this,purchaseToken,googleOrderId,gameUserId,gameOrderId,productId));
        }
    }

    /**
     * Clears the stored consume entry first, so a replay will not consume the token again. For
     * example, startPurchase("1002", "u1", "o9") sets pendingOrderId to "o9", and consuming its
     * purchase with gameOrderId "o9" fires onSuccess. A replayed purchase with "o7" is removed and
     * reported but fires no callback.
     */
    void onConsumeSuccess(String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId, String productId) {
        Log.d(TAG, "消耗成功！");
        removeConsumePurchase(purchaseToken);
        if(pendingOrderId!=null && pendingOrderId.equals(gameOrderId)) purchaseCallback.onSuccess();
        reportConsumeSuccess(purchaseToken, googleOrderId, gameUserId, gameOrderId);

    }

    /**
     * Package-private so ConsumeRetryResponseListener can call it. The product id is not part of
     * the event.
     */
    void reportConsumeFail(String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("purchaseToken", purchaseToken);
            obj.put("googleOrderId", googleOrderId);
            obj.put("gameuserId", gameUserId);
            obj.put("gameorderId", gameOrderId);
            obj.put("packageName", AppUtil.getPackageName(activity));
            AnalyticsManager.getInstance().trackJson("ConsumeFail", obj);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }
    private void reportConsumeSuccess(String purchaseToken, String googleOrderId, String gameUserId, String gameOrderId) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("purchaseToken", purchaseToken);
            obj.put("googleOrderId", googleOrderId);
            obj.put("gameuserId", gameUserId);
            obj.put("gameorderId", gameOrderId);
            obj.put("packageName", AppUtil.getPackageName(activity));

            AnalyticsManager.getInstance().trackJson("consumeSuccess", obj);
        } catch (JSONException e) {
            Log.i(TAG, e.toString());
        }
    }
    /**
     * Removes the first entry whose token matches; the list is written back even when nothing
     * matched.
     */
    private void removeConsumePurchase(String purchaseToken) {
        String strPurchases = AppUtil.getString(activity, "ConsumePurchases", "[]");
        try {
            JSONArray array = new JSONArray(strPurchases);
            for(int i=0; i<array.length();i++)
            {
                JSONObject obj = array.getJSONObject(i);
                if(obj.getString("GPT").equals(purchaseToken))
                {
                    array.remove(i);
                    break;
                }
            }
            AppUtil.putString(activity, "ConsumePurchases", array.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * NotifyCallback calls this after the server accepts a token, just before the token moves to
     * the consume list.
     */
    void removePurchase(String purchaseToken) {
        String strPurchases = AppUtil.getString(activity, "Purchases", "[]");
        try {
            JSONArray array = new JSONArray(strPurchases);
            for(int i=0; i<array.length();i++)
            {
                JSONObject obj = array.getJSONObject(i);
                if(obj.getString("GPT").equals(purchaseToken))
                {
                    array.remove(i);
                    break;
                }
            }
            AppUtil.putString(activity, "Purchases", array.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry is stored before the post. If the post fails or the app stops, the entry stays for
     * setUserIdAndRetry to resend.
     */
    private void handlePurchase(Purchase purchase) {
        reportPurchase(purchase);
        addPurchase(purchase);
        notifyServer(purchase.getPurchaseToken(), purchase.getOrderId(), purchase.getAccountIdentifiers().getObfuscatedAccountId(), purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase.getProducts().get(0));
    }

    /**
     * Resends every entry still waiting for server acceptance, then consumes every accepted entry
     * still waiting. Both lists are read before either loop runs, so changes the retries make to
     * storage do not affect this pass.
     */
    private void retryPendingPurchases() {
        String strPurchases = AppUtil.getString(activity, "Purchases", "[]");
        String strConsumePurchases = AppUtil.getString(activity, "ConsumePurchases", "[]");
        try {
            JSONArray array = new JSONArray(strPurchases);
            for(int i=0; i<array.length();i++)
            {
                JSONObject obj = array.getJSONObject(i);
                // UID and SOID are passed in notifyServer's gameUserId, gameOrderId order.
                notifyServer(obj.getString("GPT"), obj.getString("GOID"), obj.getString("UID"), obj.getString("SOID"), obj.getString("PID"));
            }

            // If any entry lacks a key, getString throws. That ends the whole pass, including this
            // consume loop.
            array = new JSONArray(strConsumePurchases);
            for(int i=0; i<array.length();i++)
            {
                JSONObject obj = array.getJSONObject(i);
                consumePurchase(obj.getString("GPT"), obj.getString("GOID"), obj.getString("UID"), obj.getString("SOID"), obj.getString("PID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Double-checked locking creates the instance once, and initPrices runs inside the lock on
     * that first creation only.
     */
    public static GooglePayManager getInstance() {
        if (instance == null) {
            synchronized (GooglePayManager.class) {
                if (instance == null) {
                    instance = new GooglePayManager();
                    instance.initPrices();

                }
            }
        }
        return instance;
    }

    /**
     * Endpoint that notifyServer posts each purchase to.
     */
    private String getNotifyUrl() {
        return "https://api.example/web/google/notify2";
    }

    // 初始化设置
    public void init(Activity activity, PurchaseCallback purchaseCallback, ProductQueryCallback productCallback) {
        // Must run before any other instance method, because they all read the activity, callbacks
        // and client set here. Calling it again replaces the client and discards the cached
        // product details.
        this.activity = activity;
        this.purchaseCallback = purchaseCallback;
        this.productCallback = productCallback;
        productDetailsMap = new HashMap<String, ProductDetails>();
        // With pending purchases enabled, items can arrive as PENDING, and both listeners skip
        // them until they are PURCHASED.
        billingClient = BillingClient.newBuilder(this.activity)
                .setListener(purchaseUpdateListener)  // 更新购买监听
                .enablePendingPurchases(PendingPurchasesParams.newBuilder() // 支持一次性商品的待处理购买
                        .enableOneTimeProducts()
                        .build())
                .build();

        // Symbols come from Currency.getSymbol, which uses the default locale.
        Set<Currency> availableCurrencies = Currency.getAvailableCurrencies();
        for (Currency currency : availableCurrencies) {
            currencySymbols.put(currency.getCurrencyCode(), currency.getSymbol());
        }
        // 建立连接
        if (!billingClient.isReady()) {
            // The setup result is only logged; nothing here retries. While the client is not
            // connected, queryProducts fails with "1" and the purchase methods fail with "102";
            // consumePurchase reconnects on its own.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult != null) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d(TAG, "connect google pay server success!");
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "google服务器链接失败，init");
                }
            });
        }else{
            Log.d(TAG, "google服务器已连接，init");
        }
    }

    // 查询商品信息
    public void queryProducts(String products) {
        // Expects a JSON array of product ids. Failure codes are "1" when not connected, "2" when
        // the array does not parse or the query cannot be built, "3" for a non-OK or null reply,
        // and "4" when building the reply fails.
        if (billingClient.isReady()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(products);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element is turned into a string, so numeric ids also work: [1000]
                    // becomes "1000".
                    String s = jsonArray.get(i).toString();
                    QueryProductDetailsParams.Product qp = QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(s)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    productList.add(qp);
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(productDetailsList != null){
                                Log.d(TAG, "ProductDetailsList.size() = "+productDetailsList.size());
                                try {
                                    JSONObject result = new JSONObject();
                                    result.put("errorCode", "0");
                                    JSONArray dataArray = new JSONArray();
                                    for(ProductDetails productDetails: productDetailsList){
                                        String productId = productDetails.getProductId();
                                        // Every returned product is cached here, so a later
                                        // startPurchase for it launches without a new query.
                                        productDetailsMap.put(productId, productDetails);
                                        Log.e(TAG, productDetails.toString());
                                        JSONObject skuData = new JSONObject();

                                        skuData.put("sku", productId);
                                        skuData.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        // Micros divided by 10000 gives hundredths of the currency
                                        // unit, truncated; for example, 4990000 becomes 499.
                                        long price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()/10000;
                                        skuData.put("priceAmount", price);
                                        dataArray.put(skuData);
                                    }
                                    result.put("data", dataArray);
                                    productCallback.onSuccess(result.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    productCallback.onFailure("4");
                                }
                            }else{
                                // 没有商品
                                productCallback.onFailure("3");
                            }
                        } else {
                            productCallback.onFailure("3");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                productCallback.onFailure("2");
            }

        } else {
            productCallback.onFailure("1");
        }

    }

    // 商品支付
    public void startPurchase(final String productId, final String userId, final String orderId) {
        // Tracked and recorded as pending before the readiness check, so pendingOrderId changes
        // even when this call fails with "102".
        reportDsPay(productId, userId, orderId);
        this.pendingOrderId = orderId;
        if (billingClient.isReady()) {
            // A cache hit launches at once; otherwise this one product is queried first.
            if(productDetailsMap.containsKey(productId)){
                launchBillingFlow(productId, userId, orderId);
            }else{

                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if(skuDetailsList!=null) {
                                Log.d(TAG, "skuDetailsList.size() = " + skuDetailsList.size());
                                boolean hasProduct = false;
                                for(ProductDetails productDetails: skuDetailsList){
                                    String s = productDetails.getProductId();
                                    productDetailsMap.put(s, productDetails);
                                    // Every returned product is cached, but the flow is launched
                                    // only for the requested id; "4" is sent if the reply lacks
                                    // it.
                                    if(productId.equals(s)){
                                        launchBillingFlow(productId, userId, orderId);
                                        hasProduct = true;
                                    }
                                }
                                if(!hasProduct){
                                    // 没有该商品
                                    purchaseCallback.onFailure("4");
                                }
                            } else {
                                // 没有商品
                                purchaseCallback.onFailure("102");
                            }
                        } else {
                            // 失败
                            purchaseCallback.onFailure("102");
                        }
                    }
                });
            }

        } else {
            // 链接失败
            purchaseCallback.onFailure("102");
        }
    }

    /**
     * Always queries first and launches with no account id or profile id, and it leaves
     * pendingOrderId unchanged. If the reply lacks productId, no flow starts and no callback
     * fires.
     */
    public void startPurchaseBySku(final String productId) {
        if (billingClient.isReady()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(productList)
                    .build();
            billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> skuDetailsList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if(skuDetailsList!=null) {
                            Log.d(TAG, "skuDetailsList.size() = " + skuDetailsList.size());
                            for(ProductDetails productDetails: skuDetailsList){
                                String s = productDetails.getProductId();
                                productDetailsMap.put(s, productDetails);
                                if(productId.equals(s)){
                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    // fetched via queryProductDetailsAsync
                                                    .setProductDetails(productDetailsMap.get(productId))
                                                    .build());

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();
                                    billingClient.launchBillingFlow(activity, billingFlowParams);
                                }
                            }
                        } else {
                            // 没有商品
                            purchaseCallback.onFailure("102");
                        }
                    } else {
                        // 失败
                        purchaseCallback.onFailure("102");
                    }
                }
            });
        } else {
            // 链接失败
            purchaseCallback.onFailure("102");
        }

    }
    /**
     * The user id is saved before the replays so that entries with an empty UID post with it. The
     * stored lists are replayed before querying the store, so owned purchases the query finds are
     * matched against entries already stored. Must follow init.
     */
    public void setUserIdAndRetry(String userId) {
        this.userId = userId;
        // 重试上次未完成的订单
        retryPendingPurchases();
        // 获取未消耗商品查询
        queryInappPurchases();
    }

}
