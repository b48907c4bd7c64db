/*
 * Robolectric tests of the GooglePayManager singleton, covering its billing client, the Purchases
 * and ConsumePurchases JSON lists kept through AppUtil, and its notify retries. Before each test
 * the static billing and ThinkingData state is reset, both lists are emptied, product 1000 is
 * offered, and init wires callbacks that record outcomes in this test's fields. Billing answers
 * come asynchronously, so tests poll with TestHost.waitFor, and 60-second notify retries are
 * checked and run on the main Looper's scheduler. A paid purchase is stored under Purchases with
 * keys GPT, GOID, SOID, UID and PID. A server code of 1 moves it to ConsumePurchases, and
 * consumption then removes it.
 */
package app.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingTestAccess;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.hg.happydessertsSea.TestHost;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class GooglePayManagerTest {
    /**
     * These are filled by the callbacks given to init. JUnit makes a new test instance per test
     * method, so they start empty each time.
     */
    private final List<String> purchaseFailures = new ArrayList<>();
    private final List<String> productResults = new ArrayList<>();
    private int purchaseSuccesses;
    private Activity activity;
    private GooglePayManager manager;

    @Before
    public void setUp() {
        // BillingClient and TDAnalytics.events are static, so without this reset their state would
        // carry from one test into the next.
        BillingClient.reset();
        TDAnalytics.events.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtil.putString(activity, "Purchases", "[]");
        AppUtil.putString(activity, "ConsumePurchases", "[]");
        // Prices are in millionths and the manager reports priceAmount in hundredths, so 990000 /
        // 10000 gives 99.
        BillingClient.addProduct(new ProductDetails("1000", "Gems", "$0.99", 990000, "USD"));
        // The manager comes from getInstance, so init is repeated in every test to attach this
        // test's activity and callbacks.
        manager = GooglePayManager.getInstance();
        manager.init(activity, new GooglePayManager.PurchaseCallback() {
            @Override public void onSuccess() { purchaseSuccesses++; }
            @Override public void onFailure(String errorCode) { purchaseFailures.add(errorCode); }
        }, new GooglePayManager.ProductQueryCallback() {
            @Override public void onSuccess(String productList) { productResults.add(productList); }
            @Override public void onFailure(String errorCode) { productResults.add("failure " + errorCode); }
        });
    }

    private void connect() throws InterruptedException {
        // The billing client connects asynchronously, so tests that need a ready connection call
        // this first.
        TestHost.waitFor(() -> manager.billingClient.isReady());
    }

    private JSONArray stored(String key) {
        try {
            // A JSONException is rethrown unchecked so this method can run inside the waitFor
            // conditions.
            return new JSONArray(AppUtil.getString(activity, key, "[]"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> tokensTracked(String event) {
        List<String> tokens = new ArrayList<>();
        // Each TDAnalytics entry holds an event name followed by its JSONObject properties. Tokens
        // are collected in the order they were logged.
        for (Object[] e : TDAnalytics.events) {
            if (e[0].equals(event)) tokens.add(((JSONObject) e[1]).optString("purchaseToken"));
        }
        return tokens;
    }

    private List<Purchase> owned() throws InterruptedException {
        List<Purchase> owned = new ArrayList<>();
        // A one-element array serves as a flag the lambda can set, since a lambda can only capture
        // effectively final locals.
        boolean[] done = {false};
        manager.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
                (result, purchases) -> { owned.addAll(purchases); done[0] = true; });
        TestHost.waitFor(() -> done[0]);
        return owned;
    }

    private Duration inSixtySeconds() {
        // This matches a task scheduled 60 seconds ahead only if uptimeMillis has not moved since
        // the task was scheduled.
        return Duration.ofMillis(SystemClock.uptimeMillis() + 60000);
    }

    private String buyPaid(String orderId) throws Exception {
        // The new entry is appended, so it lands at index before. The helper returns once the
        // first notify of its token has failed with payNotifyError, which leaves the entry stored.
        int before = stored("Purchases").length();
        manager.startPurchase("1000", "u1", orderId);
        TestHost.waitFor(() -> stored("Purchases").length() == before + 1);
        String token = stored("Purchases").getJSONObject(before).getString("GPT");
        TestHost.waitFor(() -> tokensTracked("payNotifyError").contains(token));
        return token;
    }

    @Test
    public void queryProductsGivesFormattedPriceAndPriceAmountInHundredths() throws Exception {
        // 4999999 / 10000 is 499.9999 and is expected as 499, so the hundredths are truncated, not
        // rounded.
        BillingClient.addProduct(new ProductDetails("1002", "Chest", "4,99 €", 4999999, "EUR"));
        connect();
        // The unknown product is left out of the result, so two entries come back.
        manager.queryProducts("[\"1000\",\"1002\",\"missing\"]");
        TestHost.waitFor(() -> !productResults.isEmpty());

        JSONObject result = new JSONObject(productResults.get(0));
        assertEquals("0", result.getString("errorCode"));
        JSONArray data = result.getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("1000", data.getJSONObject(0).getString("sku"));
        assertEquals("$0.99", data.getJSONObject(0).getString("price"));
        assertEquals(99, data.getJSONObject(0).getLong("priceAmount"));
        assertEquals("4,99 €", data.getJSONObject(1).getString("price"));
        assertEquals(499, data.getJSONObject(1).getLong("priceAmount"));
    }

    @Test
    public void queryProductsFailsWithOneBeforeConnectionAndTwoForInputThatIsNotJson() throws Exception {
        // Neither call is awaited: code 1 before the connection and code 2 for input that is not
        // JSON are both reported before queryProducts returns.
        manager.queryProducts("[\"1000\"]");
        connect();
        manager.queryProducts("not json");
        assertEquals(List.of("failure 1", "failure 2"), productResults);
    }

    @Test
    public void startPurchaseFailsWithCodeForNoConnectionUnknownProductAndUnpaidFlow() throws Exception {
        // This fails with 102 before any connection. After connecting, the unknown product fails
        // with 4 and a flow that is not paid fails with 1.
        manager.startPurchase("1000", "u1", "o1");
        connect();
        manager.startPurchase("missing", "u1", "o1");
        TestHost.waitFor(() -> purchaseFailures.size() == 2);
        manager.startPurchase("1000", "u1", "o1");
        TestHost.waitFor(() -> purchaseFailures.size() == 3);

        assertEquals(List.of("102", "4", "1"), purchaseFailures);
        assertEquals("[]", AppUtil.getString(activity, "Purchases", "[]"));
    }

    @Test
    public void purchaseUpdateWithoutPurchasesMapsBillingCodesToCallerCodes() throws Exception {
        // The private listener is read by reflection so billing results can be fed to it without a
        // purchase flow.
        Field field = GooglePayManager.class.getDeclaredField("purchaseUpdateListener");
        field.setAccessible(true);
        PurchasesUpdatedListener listener = (PurchasesUpdatedListener) field.get(manager);
        connect();
        int[] mapped = {-2, -1, 2, 3, 4, 5, 6, 7, 8};
        for (int code : mapped) {
            listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), null);
            // Together with the size check below, this shows that each mapped code adds exactly
            // one failure whose text is the code itself; for example, -2 becomes "-2".
            assertEquals(String.valueOf(code), purchaseFailures.get(purchaseFailures.size() - 1));
        }
        // An OK result with an empty list and code -3 add no failure, so the count stays at the
        // nine mapped codes.
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), new ArrayList<>());
        listener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(-3).build(), null);
        assertEquals(mapped.length, purchaseFailures.size());
    }

    @Test
    public void paidPurchaseIsStoredUnderPurchasesWithGameIds() throws Exception {
        // From here on, purchase flows complete with a purchase instead of failing with 1.
        BillingTestAccess.setPaid(true);
        connect();
        String token = buyPaid("o1");

        JSONObject entry = stored("Purchases").getJSONObject(0);
        assertEquals(1, stored("Purchases").length());
        // The stored token is still one the billing client reports as owned, since nothing has
        // been consumed.
        assertEquals(owned().get(0).getPurchaseToken(), token);
        assertTrue(entry.getString("GOID").startsWith("GPA."));
        assertEquals("o1", entry.getString("SOID"));
        assertEquals("u1", entry.getString("UID"));
        assertEquals("1000", entry.getString("PID"));
        assertTrue(purchaseFailures.isEmpty());
        // Storing the purchase and a failed notify report neither success nor failure to the
        // caller.
        assertEquals(0, purchaseSuccesses);
    }

    @Test
    public void notifyServerPostErrorRetriesAfterSixtySeconds() throws Exception {
        connect();
        // The post fails here, so payNotifyError is tracked for the token and a retry is scheduled
        // 60 seconds out.
        manager.notifyServer("tok-a", "GPA.1", "u1", "o1", "1000");
        TestHost.waitFor(() -> TDAnalytics.events.size() == 1);
        assertEquals(List.of("tok-a"), tokensTracked("payNotifyError"));
        assertEquals(inSixtySeconds(), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());

        // Advancing the looper 60 seconds runs the retry, which fails the same way and tracks the
        // token again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestHost.waitFor(() -> TDAnalytics.events.size() == 2);
        assertEquals(List.of("tok-a", "tok-a"), tokensTracked("payNotifyError"));
    }

    @Test
    public void serverCodeOneMovesPurchaseToConsumePurchasesThenConsumesAndRemovesIt() throws Exception {
        BillingTestAccess.setPaid(true);
        connect();
        String earlier = buyPaid("old");
        String pending = buyPaid("o1");

        // Code 1 for the older order sets pay_<token>, moves its entry from Purchases to
        // ConsumePurchases and consumes it, yet it does not call onSuccess.
        new NotifyCallback(manager, earlier, "GPA.0", "old", "u1", "1000").onSuccess("{\"code\":1}");
        assertTrue(AppUtil.getBoolean(activity, "pay_" + earlier, false));
        assertEquals(1, stored("Purchases").length());
        assertEquals(pending, stored("Purchases").getJSONObject(0).getString("GPT"));
        assertEquals(earlier, stored("ConsumePurchases").getJSONObject(0).getString("GPT"));
        // Consumption is asynchronous, and its consumeSuccess event marks when the
        // ConsumePurchases entry is gone.
        TestHost.waitFor(() -> tokensTracked("consumeSuccess").size() == 1);
        assertEquals(0, stored("ConsumePurchases").length());
        assertEquals(0, purchaseSuccesses);

        // Confirming o1, the order of the latest startPurchase, is what reaches onSuccess.
        // Afterwards both lists are empty and nothing is owned.
        new NotifyCallback(manager, pending, "GPA.1", "o1", "u1", "1000").onSuccess("{\"code\":1}");
        TestHost.waitFor(() -> purchaseSuccesses == 1);
        assertEquals(0, stored("Purchases").length());
        assertEquals(0, stored("ConsumePurchases").length());
        assertTrue(owned().isEmpty());
        assertTrue(purchaseFailures.isEmpty());
    }

    @Test
    public void serverCodeOtherThanOneKeepsPurchaseAndRetriesNotifyAfterSixtySeconds() throws Exception {
        connect();
        // The purchase is seeded straight into the list, with no billing flow behind it.
        AppUtil.putString(activity, "Purchases", "[{\"GPT\":\"tok-b\",\"GOID\":\"GPA.2\",\"SOID\":\"o2\",\"UID\":\"u1\",\"PID\":\"1000\"}]");
        // Any code other than 1 leaves the pay_ flag unset and the entry in Purchases, and it
        // schedules a notify retry 60 seconds out.
        new NotifyCallback(manager, "tok-b", "GPA.2", "o2", "u1", "1000").onSuccess("{\"code\":0}");

        assertFalse(AppUtil.getBoolean(activity, "pay_tok-b", false));
        assertEquals(1, stored("Purchases").length());
        assertEquals(0, stored("ConsumePurchases").length());
        assertEquals(inSixtySeconds(), shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Two events are logged in all but only one is payNotifyError, so the other has a
        // different name.
        TestHost.waitFor(() -> TDAnalytics.events.size() == 2);
        assertEquals(List.of("tok-b"), tokensTracked("payNotifyError"));
    }

    @Test
    public void setUserIdAndRetryReplaysStoredListsAndConsumeFailureGivesOneHundredOne() throws Exception {
        connect();
        // tok-c has no pay_ flag, tok-d has one, and tok-e waits in ConsumePurchases.
        AppUtil.putString(activity, "Purchases", "[{\"GPT\":\"tok-c\",\"GOID\":\"GPA.3\",\"SOID\":\"o3\",\"UID\":\"u1\",\"PID\":\"1000\"},"
                + "{\"GPT\":\"tok-d\",\"GOID\":\"GPA.4\",\"SOID\":\"o4\",\"UID\":\"u1\",\"PID\":\"1000\"}]");
        AppUtil.putBoolean(activity, "pay_tok-d", true);
        AppUtil.putString(activity, "ConsumePurchases", "[{\"GPT\":\"tok-e\",\"GOID\":\"GPA.5\",\"SOID\":\"o5\",\"UID\":\"u1\",\"PID\":\"1000\"}]");

        // The replay renotifies tok-c, which fails with payNotifyError, and tries to consume tok-d
        // and tok-e. Neither was bought in this test, and each consume fails with ConsumeFail and
        // code 101, leaving tok-e stored.
        manager.setUserIdAndRetry("u1");
        TestHost.waitFor(() -> TDAnalytics.events.size() == 3);

        assertEquals(List.of("tok-c"), tokensTracked("payNotifyError"));
        assertEquals(List.of("tok-d", "tok-e"), tokensTracked("ConsumeFail"));
        assertEquals(List.of("101", "101"), purchaseFailures);
        assertEquals("tok-e", stored("ConsumePurchases").getJSONObject(0).getString("GPT"));
        assertEquals(0, purchaseSuccesses);
    }
}
