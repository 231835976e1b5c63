/*
 * Sends customer creation, customer update and photo upload requests, and turns each asynchronous
 * reply into a call on the listener given at construction. Each method builds its request and
 * hands it to OkHttpUtils or HttpUploader. Its callback then does one of two things: it reports a
 * numeric result code, or, when the server replies with a failure flag, it forwards the server
 * messages to a separate failure method. With a null listener every reply is ignored.
 */
package app.http;

import android.text.TextUtils;

import com.dj.djmclient.ui.choose.bean.NewCuntomerRequest;
import com.dj.djmclient.ui.choose.bean.NewCuntomerResponse;
import com.dj.djmclient.ui.choose.bean.UploadUserImageResponse;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import customer.CustomerListener;
import net.HttpUploader;
import util.JsonUtil;
import util.LogUtil;

import okhttp3.Call;

/**
 * Sends customer requests and reports each outcome through the listener. Result codes: -1 success,
 * -2 SocketTimeoutException, -3 any other transport error, -4 the response parsed to null, -5 an
 * exception while parsing or inside the listener call.
 */
public class CustomerApi {

    /**
     * May be null; every callback checks it before reporting, and discards the reply when it is
     * absent.
     */
    private CustomerListener listener;

    public CustomerApi(CustomerListener listener){
        this.listener = listener;
    }

    public void addCustomer(String opid , NewCuntomerRequest customerRequest){
        // Optional fields are never sent as null: an empty or null gender, phone or image becomes
        // an empty string, and an empty birthday becomes "0". The name is passed exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("opid" , opid);
        params.put("name" , customerRequest.getClientname());
        params.put("gender" , TextUtils.isEmpty(customerRequest.getGender()) ? "" :customerRequest.getGender());
        params.put("phone" , TextUtils.isEmpty(customerRequest.getPhone()) ? "" :customerRequest.getPhone());
        params.put("headerimg" , !TextUtils.isEmpty(customerRequest.getClientImg()) ? customerRequest.getClientImg() : "");
        params.put("birthday" , TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" :customerRequest.getBirthday());

        // Read, connect and write timeouts are each 20000 ms, that is 20 seconds per phase of the
        // POST.
        OkHttpUtils.post().url("https://api.example/Facility/addCustomer").params(params).build().readTimeOut(20000L).connTimeOut(20000L)
                .writeTimeOut(20000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(listener != null){
                    // Only SocketTimeoutException or a subclass counts as a timeout; every other
                    // exception maps to -3, and no data is passed.
                    if(e instanceof SocketTimeoutException){
                        listener.onAddCustomerResult(false, -2, null);
                    }else{
                        listener.onAddCustomerResult(false, -3, null);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if(listener != null){
                    try {
                        // Parsing and the listener calls share one try block. If the listener
                        // throws while handling success, the catch also runs, and the listener is
                        // called a second time with -5.
                        NewCuntomerResponse data = JsonUtil.fromJson(response, NewCuntomerResponse.class);
                        if(data != null){
                            if(data.isSuccess()){
                                listener.onAddCustomerResult(true, -1, data.getData());
                            }else{
                                // A reply that parses but carries a false success flag goes to the
                                // failed callback with the server messages and no result code.
                                listener.onAddCustomerFailed(data.getMessages());
                            }
                        }else{
                            listener.onAddCustomerResult(false, -4, null);
                        }

                    }catch (Exception e){
                        listener.onAddCustomerResult(false, -5, null);
                    }
                }
            }
        });

    }

    /**
     * Builds the same fields as addCustomer plus customerId, using the same defaults for empty
     * values.
     */
    public void updateCustomer(String opid ,String customerId , NewCuntomerRequest customerRequest){
        Map<String, String> params = new HashMap<>();
        params.put("opid" , opid);
        params.put("customerId" , customerId);
        params.put("name" , customerRequest.getClientname());
        params.put("gender" , TextUtils.isEmpty(customerRequest.getGender()) ? "" :customerRequest.getGender());
        params.put("phone" , TextUtils.isEmpty(customerRequest.getPhone()) ? "" :customerRequest.getPhone());
        params.put("headerimg" , !TextUtils.isEmpty(customerRequest.getClientImg()) ? customerRequest.getClientImg() : "");
        params.put("birthday" , TextUtils.isEmpty(customerRequest.getBirthday()) ? "0" :customerRequest.getBirthday());

        OkHttpUtils.post().url("https://api.example/Facility/addCustomer").params(params).build().readTimeOut(20000L).connTimeOut(20000L)
                .writeTimeOut(20000L).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(listener != null){
                    if(e instanceof SocketTimeoutException){
                        listener.onUpdateCustomerResult(false, -2, null);
                    }else{
                        listener.onUpdateCustomerResult(false, -3, null);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                if(listener != null){
                    try {
                        NewCuntomerResponse data = JsonUtil.fromJson(response, NewCuntomerResponse.class);
                        if(data != null){
                            if(data.isSuccess()){
                                listener.onUpdateCustomerResult(true, -1, data.getData());
                                // The raw response is logged only after the listener has already
                                // been told of success.
                                LogUtil.d("修改啊","onResponse:"+response);
                            }else{
                                listener.onUpdateCustomerFailed(data.getMessages());
                            }
                        }else{
                            listener.onUpdateCustomerResult(false, -4, null);
                        }

                    }catch (Exception e){
                        listener.onUpdateCustomerResult(false, -5, null);
                    }
                }
            }
        });
    }

    /**
     * No timeouts are set here; the whole upload request is built by HttpUploader from the URL and
     * file.
     */
    public void uploadPhoto(File uploadFile){
        HttpUploader.uploadFile("https://api.example/Facility/uploadPoto", uploadFile, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if(listener != null){
                    if(e instanceof SocketTimeoutException){
                        listener.onUploadImageResult(false, -2, null);
                    }else{
                        listener.onUploadImageResult(false, -3, null);
                    }
                }
            }

            @Override
            public void onResponse(String response, int id) {
                // Logged before the listener check, so the response reaches the log even when no
                // listener is set.
                LogUtil.d("onResponse","onResponse:"+response);
                if(listener != null){
                    try {
                        UploadUserImageResponse data = JsonUtil.fromJson(response, UploadUserImageResponse.class);
                        if(data != null){
                            // Success also requires a non-null data payload. A success flag
                            // without data is routed to onUploadImageFailed, just like a
                            // server-side failure.
                            if(data.isSuccess() && (data.getData() != null)){
                                listener.onUploadImageResult(true, -1, data.getData());
                            }else{
                                listener.onUploadImageFailed(data.getMessages());
                            }
                        }else{
                            listener.onUploadImageResult(false, -4, null);
                        }
                    }catch (Exception e){
                        listener.onUploadImageResult(false, -5, null);
                    }
                }
            }
        });
    }
}
