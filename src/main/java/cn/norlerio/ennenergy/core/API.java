/*
 * Wraps each server endpoint in a static method that packs its arguments into named request fields
 * and hands the request to HttpClient, with results and errors delivered to the caller's
 * ResponseHandler. Most methods pick one of HttpClient's builders for the endpoint family, then
 * chain the HTTP method, an action name, the fields and the handler, and pass the result to
 * HttpClient.handle. recognizeImage instead uploads a file with its own AsyncHttpClient and adapts
 * that library's callbacks to the same ResponseHandler, so callers can treat every call alike.
 * Several server flows are split across numbered methods that callers run in step order.
 */
package cn.norlerio.ennenergy.core;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.norlerio.net.HttpClient;
import com.norlerio.net.RequestParams;
import com.norlerio.net.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

public class API {
    // 用户相关接口
    public static void bindCardWithPwd(String auser, String cardno, String password, String regid, ResponseHandler responseHandler) {
        // Binds a card to the account, sending the card's password as the value to validate, with
        // regid alongside. The next two methods post the same request shape but send a phone
        // number or a card name in its place.
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("password", password).put("regid", regid);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("passwordAndCardBindValidation").setParams(params).setHandler(responseHandler));
    }

    public static void bindCardWithPhone(String auser, String cardno, String telephone, String regid, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("telephone", telephone).put("regid", regid);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("telephoneAndCardBindValidation").setParams(params).setHandler(responseHandler));
    }

    public static void bindCardWithName(String auser, String cardno, String cardname, String regid, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("cardname", cardname).put("regid", regid);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("nameAndCardBindValidation").setParams(params).setHandler(responseHandler));
    }

    /**
     * Posts only the account and card number to the default builder, like the card queries below.
     */
    public static void unbindCard(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("unbindCard").setParams(params).setHandler(responseHandler));
    }

    /**
     * Sends only the card number, to the getBalanceByCard action, so no account field goes with
     * this lookup.
     */
    public static void getUserInfoByCard(String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getBalanceByCard").setParams(params).setHandler(responseHandler));
    }

    /**
     * This and the next three card queries share one shape: the account and card number posted to
     * an action of the same name.
     */
    public static void getMeterByCard(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getMeterByCard").setParams(params).setHandler(responseHandler));
    }

    public static void getMeterTrendByCard(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getMeterTrendByCard").setParams(params).setHandler(responseHandler));
    }

    public static void getBillByCard(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getBillByCard").setParams(params).setHandler(responseHandler));
    }

    public static void getPaymentRecordsByCard(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getPaymentRecordsByCard").setParams(params).setHandler(responseHandler));
    }

    /**
     * First of three phone-change steps, as the action names give them: fetch info here, then
     * updatePhone2 sends a message to the new number, then updatePhone3 posts the received smscode
     * with the same account, card and phone.
     */
    public static void updatePhone1(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("updateTelephoneFirstStepGetInfo").setParams(params).setHandler(responseHandler));
    }

    public static void updatePhone2(String auser, String cardno, String telephone, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("telephone", telephone);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("updateTelephoneSecondStepSendMessage").setParams(params).setHandler(responseHandler));
    }

    public static void updatePhone3(String auser, String cardno, String telephone, String smscode, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("telephone", telephone).put("smscode", smscode);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("updateTelephoneThirdStepValidationMessage").setParams(params).setHandler(responseHandler));
    }

    /**
     * First of two meter-upload steps; uploadMeter2 then posts the reading as meternum together
     * with the way value.
     */
    public static void uploadMeter1(String auser, String cardno, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("uploadMeterFirstStepGetInfo").setParams(params).setHandler(responseHandler));
    }

    public static void uploadMeter2(String auser, String cardno, String meternum, String way, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("cardno", cardno).put("meternum", meternum).put("way", way);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("uploadMeterSecondStepUpload").setParams(params).setHandler(responseHandler));
    }

    public static void getCardByAuser(String auser, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("getCardByAuser").setParams(params).setHandler(responseHandler));
    }

    // 登陆注册相关接口
    public static void register(String auser, String password, String invitecode, ResponseHandler responseHandler) {
        // invitecode is passed through as given, next to the account and password.
        RequestParams params = new RequestParams().put("auser", auser).put("password", password).put("invitecode", invitecode);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("register").setParams(params).setHandler(responseHandler));
    }

    public static void login(String auser, String password, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("password", password);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("login").setParams(params).setHandler(responseHandler));
    }

    /**
     * Sends only the account and the new password.
     */
    public static void changePassword(String auser, String password, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("password", password);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("changePassword").setParams(params).setHandler(responseHandler));
    }

    // 验证码相关接口
    public static void VerificationSmsFirstStepSend(String telephone, ResponseHandler responseHandler) {
        // SMS verification is two posts keyed by phone number: this one sends a code, and
        // VerificationSmsSecondStepVerify checks it as smscode.
        RequestParams params = new RequestParams().put("telephone", telephone);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("VerificationSmsFirstStepSend").setParams(params).setHandler(responseHandler));
    }

    public static void VerificationSmsSecondStepVerify(String telephone, String smscode, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("telephone", telephone).put("smscode", smscode);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("VerificationSmsSecondStepVerify").setParams(params).setHandler(responseHandler));
    }

    /**
     * Password reset sends the message by phone number, but the second step verifies with auser,
     * newpassword and smscode instead of the phone.
     */
    public static void resetPasswordFirstStepSendMessage(String telephone, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("telephone", telephone);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("resetPasswordFirstStepSendMessage").setParams(params).setHandler(responseHandler));
    }

    public static void resetPasswordSecondStepVerify(String auser, String newpassword, String smscode, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("newpassword", newpassword).put("smscode", smscode);
        HttpClient.handle(HttpClient.BUILDER_DEFAULT
                .setMethod(Request.Method.POST).setAction("resetPasswordSecondStepVerify").setParams(params).setHandler(responseHandler));
    }

    // 服务营业厅
    public static void getBusinessHalls(ResponseHandler responseHandler) {
        // The only GET here, and it sends no fields; it uses the same OTHER builder as the news
        // and message calls.
        HttpClient.handle(HttpClient.BUILDER_OTHER
                .setMethod(Request.Method.GET).setAction("getBusinessHall").setHandler(responseHandler));
    }

    // 问答
    public static void addAnswering(String auser, String content, String contact, ResponseHandler responseHandler) {
        // Uses the suggestion builder with the action "/add", while suggest below posts to the
        // same builder with an empty action string.
        RequestParams params = new RequestParams().put("auser", auser).put("content", content).put("contact", contact);
        HttpClient.handle(HttpClient.BUILDER_SUGGEST
                .setMethod(Request.Method.POST).setAction("/add").setParams(params).setHandler(responseHandler));
    }

    public static void suggest(String auser, String id, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("auser", auser).put("id", id);
        HttpClient.handle(HttpClient.BUILDER_SUGGEST
                .setMethod(Request.Method.POST).setAction("").setParams(params).setHandler(responseHandler));
    }

    // 文件上传
    public static void recognizeImage(File binFile, final ResponseHandler responseHandler) {
        // Uses a fresh AsyncHttpClient rather than HttpClient's builders, and posts a multipart
        // upload to the base URL plus a fixed path.
        AsyncHttpClient client = new AsyncHttpClient();
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        try {
            // put throws FileNotFoundException for a missing file, which jumps to the catch before
            // any request is sent, so the handler gets its error at once on the calling thread.
            params.put("file", binFile);
            client.post(HttpClient.getBaseUrl() + "other/uploadRecognitionImage", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body bytes are decoded with the platform default charset.
                    responseHandler.onResponse(new String(responseBody));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Status and body are wrapped in a VolleyError, so callers handle upload
                    // failures the same way as the Volley-based calls; the headers are not passed
                    // on.
                    VolleyError volleyError = new VolleyError(new NetworkResponse(statusCode, responseBody, null, false));
                    responseHandler.onErrorResponse(volleyError);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            responseHandler.onErrorResponse(new VolleyError("文件上传失败", e));
        }
    }


    // 支付接口
    public static void buildOrder(String cardno, int totalfee, String auser, ResponseHandler responseHandler) {
        // totalfee is sent as its decimal string, so 1500 becomes "1500"; no unit conversion
        // happens here.
        RequestParams params = new RequestParams().put("cardno", cardno).put("totalfee", String.valueOf(totalfee)).put("auser", auser);
        HttpClient.handle(HttpClient.BUILDER_PAY
                .setMethod(Request.Method.POST).setAction("buildUnifiedOrder").setParams(params).setHandler(responseHandler));
    }

    /**
     * Same fields and builder as buildOrder; only the action differs.
     */
    public static void buildAliPayUnifiedOrder(String cardno, int totalfee, String auser, ResponseHandler responseHandler) {
        RequestParams params = new RequestParams().put("cardno", cardno).put("totalfee", String.valueOf(totalfee)).put("auser",  auser);
        HttpClient.handle(HttpClient.BUILDER_PAY
                .setMethod(Request.Method.POST).setAction("buildAliPayUnifiedOrder").setParams(params).setHandler(responseHandler));
    }

    //app 升级
    public static void update(ResponseHandler responseHandler) {
        // Posts an empty field set with an empty action on the pay builder.
        RequestParams params = new RequestParams();
        HttpClient.handle(HttpClient.BUILDER_PAY
                .setMethod(Request.Method.POST).setAction("").setParams(params).setHandler(responseHandler));
    }

    // 消息相关接口
    public static void getNews(int limit, ResponseHandler responseHandler) {
        // limit is passed to put without first converting it to a string, unlike totalfee above.
        RequestParams params = new RequestParams().put("limit", limit);
        HttpClient.handle(HttpClient.BUILDER_OTHER
                .setMethod(Request.Method.POST).setAction("news").setParams(params).setHandler(responseHandler));
    }

    public static void getMessageByUser(String key, String value, ResponseHandler responseHandler) {
        // The caller chooses the field name as well as its value, so this one endpoint can be
        // queried by whichever key the caller sends.
        RequestParams params = new RequestParams().put(key, value);
        HttpClient.handle(HttpClient.BUILDER_OTHER
                .setMethod(Request.Method.POST).setAction("getMessageByUser").setParams(params).setHandler(responseHandler));
    }

    public static void getintro(ResponseHandler responseHandler) {
        // There is no setParams call, so this POST carries no fields.
        HttpClient.handle(HttpClient.BUILDER_OTHER
                .setMethod(Request.Method.POST).setAction("intro").setHandler(responseHandler));
    }
}
