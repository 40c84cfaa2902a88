/*
 * Fetches a user's prime membership profile over HTTP and reports it through a callback. update
 * logs the id, then, inside a Runnable handed to the executor, sends a GET to the membership user
 * index endpoint with the sso_token header. The listener parses the body into a GeneralResponse
 * and, on success, builds PrimeMembershipUserProfiles from its data. Any other outcome (an error
 * response, a parse exception or a transport failure) gives null to the callback, if one was
 * passed.
 */
package app.valvavik.service;

import android.content.Context;

import com.garbelix.operations.helper.GeneralResponse;
import com.garbelix.operations.service.BaseService;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.net.HTTPResponseListener;
import com.garbelix.operations.utils.APIHelperKt;
import com.garbelix.operations.utils.ExcutorUtils;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;

import java.util.HashMap;
import java.util.Map;

public class ValvaVikService extends BaseService implements IMessageStateManager<PrimeMembershipUserProfiles> {

    public static final String TAG = "ValvaVikService";

    public ValvaVikService(Context context) {
        super(context);
    }

    @Override
    public void update(String id, String ssoToken, OnUpdateResultCallback<PrimeMembershipUserProfiles> resultCallback) {
        LogUtils.d(TAG, "update:"+id);
        // Building and sending the request happen inside this Runnable, so update itself only logs
        // and hands the work to the executor.
        ExcutorUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The params map stays empty, so the token header is the only request data sent.
                HashMap<String, String> params = new HashMap<>();
                Map<String, String> headers = new HashMap<>();
                headers.put("sso_token", ssoToken);
                createHTTPRequest().get(APIHelperKt.userIndexForPrimeMembership(), params,
                        headers,
                        new HTTPResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                LogUtils.d(TAG, "onResponse");
                                LogUtils.d(TAG, "response:"+response);
                                // This records that the callback has been reached, so the catch
                                // block below does not report a second result.
                                boolean answered = false;
                                try{
                                    GeneralResponse gr = GeneralResponse.generator(response);
                                    if (gr.isSuccess()){
                                        // If the data cannot be parsed, the exception goes to the
                                        // catch block and the caller gets null.
                                        PrimeMembershipUserProfiles p = PrimeMembershipUserProfiles.create(gr.getData());
                                        LogUtils.d(TAG, "userProfiles parse success");
                                        answered = true;
                                        if (resultCallback != null) resultCallback.onResult(p);
                                    }else {
                                        // If getError() returns null here, the exception also goes
                                        // to the catch block, and null is still reported once.
                                        LogUtils.e(TAG, "response data error: "+gr.getError().getCode()+", "+gr.getError().getMessage());
                                        answered = true;
                                        if (resultCallback != null) resultCallback.onResult(null);
                                    }
                                }catch (Exception e){
                                    // This also catches an exception thrown by the callback, which
                                    // has then been answered and is not called a second time.
                                    LogUtils.e(TAG, e.getMessage(), e);
                                    if (resultCallback != null && !answered) resultCallback.onResult(null);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                LogUtils.e(TAG, e.getMessage(), e);
                                // The caller gets null here, the same as for an error response, so
                                // it cannot tell the two cases apart.
                                if (resultCallback != null) resultCallback.onResult(null);
                            }

                            @Override
                            public void onProgress(float progress) {

                            }

                        });
            }
        });
    }
}
