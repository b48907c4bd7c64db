/*
 * Verifies one purchase with a remote server and, depending on the reply, forwards it to the
 * owner's reporting methods. The constructor captures the purchase details, and run() posts them
 * as a form-encoded body. It then reads the whole reply, parses it as JSON and branches on its
 * "code" field. A code of "200" triggers three owner reporting calls. A code of "201" triggers
 * only the Firebase call, and only when the owner's purchaseTestLog is "1". Any other code or HTTP
 * status ends the run with no reporting.
 */
package elbebex;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PurchaseVerifier implements Runnable {
    public final ElbeBexManager owner;
    public final String purchaseToken;
    public final String productId;
    /**
     * Sent to the server as the isSubscription parameter, and passed as text to the Firebase call.
     */
    public final int purchaseType;
    public final String orderId;
    /**
     * money and currency are never sent to the verify server; they are used only in logs and
     * reports after a "200" or "201" reply.
     */
    public final String money;
    public final String currency;

    public PurchaseVerifier(
            ElbeBexManager owner, String purchaseToken, String productId, int purchaseType,
            String orderId, String money, String currency) {
        this.owner = owner;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.purchaseType = purchaseType;
        this.orderId = orderId;
        this.money = money;
        this.currency = currency;
    }

    @Override
    public void run() {
        try {
            Log.i("ElbeBexMain", "secondVerify: " + "00000000000000 ");
            URL url = new URL("https://pv.adsvendor.example/verify");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Connection", "close");
            conn.setDoOutput(true);        // 打开输出流
            conn.setDoInput(true);
            conn.setUseCaches(false);

            // Each value is URL-encoded as UTF-8, so separators inside a token or ID cannot break
            // the key=value&... form body; a null field makes encode throw, which ends in the
            // catch block.
            String param = "gb_id=" + URLEncoder.encode(owner.appCode, "UTF-8") +
                    "&purchaseToken=" + URLEncoder.encode(purchaseToken, "UTF-8") +
                    "&productId=" + URLEncoder.encode(productId, "UTF-8") +
                    "&packageName=" + URLEncoder.encode(owner.packageName, "UTF-8") +
                    "&isSubscription=" + URLEncoder.encode(purchaseType + "", "UTF-8") +
                    "&transactionId=" + URLEncoder.encode(orderId, "UTF-8") +
                    "&verifySource=" + URLEncoder.encode("sdk", "UTF-8");

            OutputStream out = conn.getOutputStream();
            // 写入参数
            out.write(param.getBytes());
            out.flush();
            // Only an HTTP 200 reply is read; any other status leaves the method with no log and
            // no reporting.
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The reply is copied in 1 KB chunks until read returns -1, so a body of any
                // length is collected whole.
                byte[] bytes = new byte[1024];
                int len;
                while ((len = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, len);
                }
                inputStream.close();
                outputStream.close();
                String body = new String(outputStream.toByteArray());
                Log.i("ElbeBexMain", "secondVerify: " + body);
                JSONObject jsonObject = new JSONObject(body);
                // getString throws if "code" is absent, which lands in the catch block; a numeric
                // code comes back as text, so 200 matches "200".
                String code = jsonObject.getString("code");
                if ("200".equals(code)) {
                    Log.i("ElbeBexMain", "run: 目前是真实购买，内购事件打点，金额：" + money);
                    // Despite its name, purchaseJson is a key=value&... string carrying the
                    // purchase details plus the owner's app version code and name.
                    String purchaseJson = "productId=" + productId + "&orderId=" + orderId + "&currency=" + currency
                            + "&purchaseType=" + purchaseType + "&purchaseToken=" + purchaseToken + "&sdkVersion=10.2.73&appVersion=" + owner.getVersionCode() + "&appVersionName=" + owner.getVersionName();
                    // The three owner calls run in this order; if an earlier one throws, the later
                    // ones are skipped through the catch block.
                    owner.trackPurchaseVerify(money, purchaseJson, purchaseType);
                    owner.reportPurchase(money, currency, purchaseType);
                    owner.postFirebasePurchase(productId, orderId, money, currency, purchaseType + "");
                } else if ("201".equals(code)) {
                    // A "201" reply is treated as a sandbox test purchase, so nothing is reported
                    // unless purchaseTestLog equals "1".
                    Log.i("ElbeBexMain", "run: 目前是沙盒测试，内购事件被过滤，不打点，金额：" + money);
                    if ("1".equals(owner.purchaseTestLog)) {
                        String scriptionValue = "orderId=" + orderId + "&money=" + money + "&purchaseType=" + purchaseType + "&productId=" + productId;
                        Log.i("ElbeBexMain", "目前是沙盒购买，也内购打点，测试用；purchase event:  scriptionValue:" + scriptionValue);
                        owner.postFirebasePurchase(productId, orderId, money, currency, purchaseType + "");
                    }
                }
            }
        } catch (Exception e) {
            // Network, HTTP, JSON and owner-call exceptions all end here and are only logged, not
            // rethrown.
            Log.i("ElbeBexMain", "secondVerify: " + e.toString());
            e.printStackTrace();
        }
    }
}
