/*
 * Runs a QR scan screen that either hands the scanned text back to its caller or uses it to verify
 * a device, an employee, an order and a consumable against a remote service. Codes come from the
 * camera through onScanResult, or from an album image that is decoded on a worker thread and
 * posted back to the main thread through decodeHandler. Both paths branch on the same flags. In
 * login mode the text is returned with RESULT_OK. With isValidateNoScreen it goes to
 * verifyEmployeeAndOrder. Otherwise a first scan is treated as a device code for
 * queryDeviceVerification, and if the reply asks for any validation, supplyScanMode routes the
 * next scan to submitPhoneVerification with the stored deviceCode.
 */
package com.dj.djmclient.zxing.activity;

import com.google.zxing.common.HybridBinarizer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.dj.djmclient.ui.choose.bean.DeviceAdminBean;
import com.dj.djmclient.ui.choose.bean.DeviceAdminRequest;
import com.dj.djmclient.ui.choose.bean.VerifyByDeviceCodeBean;
import com.dj.djmclient.ui.xdy.bean.GetMobileVericationResult;
import com.dj.djmclient.ui.xdy.bean.GetMobileVericationResult2;
import com.dj.djmclient.zxing.client.android.AutoScannerView;
import com.dj.djmclient.zxing.client.android.BaseCaptureActivity;
import com.dj.djmshare_dy.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.zhy.http.okhttp.callback.StringCallback;

import dialog.LoadingDialogUtil;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import net.ErrorCodeUtil;
import net.HttpUtil;
import net.MessageToastUtil;

import okhttp3.Call;

import order.OrderSession;

import com.google.zxing.qrcode.QRCodeReader;

import scan.BitmapLuminanceSource;
import scan.FileUtil;
import scan.YuvLuminanceSource;

import util.JsonUtil;
import util.LogUtil;
import util.PrefsStore;
import util.ToastUtil;

public class WeChatCaptureActivity extends BaseCaptureActivity {

    /**
     * Request code for the album picker; onActivityResult matches it before decoding the picked
     * image.
     */
    private final int pickRequestCode = 0;
    private ImageButton captureButton;
    private SurfaceView previewView;
    /**
     * Read from the isValidateNoScreen extra. When true, every scan goes straight to
     * verifyEmployeeAndOrder and skips the device lookup.
     */
    private boolean validateNoScreen;
    /**
     * Read from the isLogin extra. It takes priority over every other mode, so the scanned text is
     * just returned to the caller with no network call.
     */
    private boolean loginMode;
    /**
     * Set by queryDeviceVerification from the first scan and reused by submitPhoneVerification on
     * the second scan, so the second step depends on the first having run.
     */
    private String deviceCode;
    private ProgressDialog progressDialog;

    /**
     * These three flags are only ever set to true, by applyVerifyResult, from the device lookup
     * reply; none of them is cleared in this class.
     */
    boolean employeeValidation = false; //需要员工认证
    boolean orderValidation = false; //需要预约认证
    boolean consumableValidation = false;   //需要耗材认证
    /**
     * Once true, the next decoded code is sent to submitPhoneVerification instead of being looked
     * up as a device code.
     */
    private boolean supplyScanMode;   //耗材扫描模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.djm_capture);
        previewView = findViewById(R.id.preview_view);
        captureButton = findViewById(R.id.capture_imgBtn);
        captureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PackageManager pm = getPackageManager();
                // This only checks whether storage access is already granted and does not request
                // it; without it the user is sent to the app settings through the dialog below.
                boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()));
                if (permission) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    Intent chooser = Intent.createChooser(pickIntent, "选择二维码图片");
                    startActivityForResult(chooser, pickRequestCode);
                } else {
                    showStoragePermissionDialog();
                }
            }
        });
        // All extras are optional. If tip_string is missing the scanner keeps its default tip, and
        // if isValidateNoScreen or isLogin is missing the flag stays false.
        Intent intent = getIntent();
        if (intent.hasExtra("tip_string")) {
            String tip = intent.getStringExtra("tip_string");
            AutoScannerView autoScannerView = findViewById(R.id.autoscanner_view);
            autoScannerView.setTipText(tip);
        }
        if (intent.hasExtra("isValidateNoScreen")) {
            validateNoScreen = intent.getBooleanExtra("isValidateNoScreen", false);
        }
        loginMode = intent.getBooleanExtra("isLogin", false);
    }

    @Override
    public SurfaceView getPreviewView() {
        // Falls back to a fresh lookup while the field is still null, for example if this is
        // called before onCreate has assigned it.
        if (previewView == null) {
            return findViewById(R.id.preview_view);
        }
        return previewView;
    }


    @Override
    public void onScanResult(Result rawResult, Bitmap barcode, float scaleFactor) {
        updateScanState(false,false);

        // The camera path and the album path in decodeHandler use the same order of checks: login
        // mode first, then validateNoScreen, then supplyScanMode, then the device lookup.
        if (loginMode) {
            Intent intent = getIntent();
            intent.putExtra("codedContent", rawResult.getText());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (validateNoScreen) {
                verifyEmployeeAndOrder(rawResult.getText());
            } else if (supplyScanMode){
                submitPhoneVerification(rawResult.getText());
            } else {
                queryDeviceVerification(rawResult.getText());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker gives a result code other than RESULT_OK, so the method returns
        // without showing the progress dialog or pausing the scanner.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == pickRequestCode) {
            // The dialog is created before the decode thread starts, so it is never null when
            // decodeHandler dismisses it. It cannot be cancelled, which keeps the user waiting
            // until the handler answers.
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Camera scanning is paused while the picked image is decoded; decodeHandler enables
            // it again only on the two failure branches.
            setScanEnabled(false);
            // 获取选中图片的路径
            new ImageDecodeThread(data).start();
        }
    }

    /**
     * Created on the main thread along with the activity, so it runs messages from
     * ImageDecodeThread on the UI thread. A what of 1 carries the decode Result, or null if
     * nothing was found; a what of 0 means an exception was thrown while reading or decoding the
     * image.
     */
    private Handler decodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    // A null obj comes from an empty file path, an unreadable bitmap or an image
                    // with no QR code, and all of these get the same not-recognized toast.
                    if (msg.obj == null) {
                        setScanEnabled(true);
                        ToastUtil.showError(WeChatCaptureActivity.this, getString(R.string.QR_code_not_recognized));
                    } else {
                        Result result = (Result) msg.obj;
                        if (loginMode){
                            Intent intent = getIntent();
                            intent.putExtra("codedContent", result.getText());
                            setResult(RESULT_OK, intent);
                            finish();
                        }else {
                            if(validateNoScreen) {
                                verifyEmployeeAndOrder(result.getText());
                                return;
                            } else if(supplyScanMode) {
                                submitPhoneVerification(result.getText());
                                return;
                            }
                            queryDeviceVerification(result.getText());
                        }

                    }
                    break;
                case 0:
                default:
                    setScanEnabled(true);
                    ToastUtil.showError(WeChatCaptureActivity.this, getString(R.string.album_access_denied));
                    break;
            }
        }

    };

    /**
     * Second step of the device flow. It sends the consumable code together with the deviceCode
     * saved from the first scan. The employee id is "-1" unless the device reply required employee
     * validation, in which case the stored opid is sent.
     */
    private void submitPhoneVerification(String value) {
        stopScan();
        LoadingDialogUtil.show(WeChatCaptureActivity.this, "");
        String serviceEmployeeId = "-1";
        if (employeeValidation) {
            serviceEmployeeId = PrefsStore.get("opid");
        }

        // An empty deviceCode means no device lookup has succeeded, so the request is skipped and
        // scanning resumes.
        if (TextUtils.isEmpty(deviceCode)) {
            ToastUtil.showError(getApplicationContext(), getString(R.string.The_device_not_connet));
            LoadingDialogUtil.dismiss();
            restartScan();
            return;
        }

        // The language code is "0" when the system language is Chinese ("zh") and "1" for anything
        // else; for example, a device set to English sends "1".
        String lan;
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (defaultLanguage.equalsIgnoreCase("zh")) {
            lan = "0";
        } else {
            lan = "1";
        }
        DeviceAdminRequest deviceRequestParams = new DeviceAdminRequest(deviceCode, serviceEmployeeId, "1234", value, lan);
        HttpUtil.postJson("https://api.service.example/Facility/newPhoneVerification", new Gson().toJson(deviceRequestParams), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException) {
                    ErrorCodeUtil.showError(getApplicationContext(), -2);
                } else {
                    ErrorCodeUtil.showError(getApplicationContext(), -3);
                }
                LoadingDialogUtil.dismiss();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialogUtil.dismiss();
                boolean result = false;
                try {
                    DeviceAdminBean deviceAdminBean = JsonUtil.fromJson(response, DeviceAdminBean.class);
                    if (deviceAdminBean != null) {
                        if (deviceAdminBean.isSuccess()) {
                            result = true;
                            ToastUtil.showSuccess(getApplicationContext(), getString(R.string.validate_success_tip));
                            // On success the screen closes without setting a result code. result
                            // stays true, so scanning is not restarted under a finishing activity.
                            finish();
                        } else {
                            ToastUtil.showError(getApplicationContext(), deviceAdminBean.getMessages());
                        }
                    } else {
                        ErrorCodeUtil.showError(getApplicationContext(), -4);
                    }
                } catch (Exception e) {
                    ErrorCodeUtil.showError(getApplicationContext(), -5);
                    e.printStackTrace();
                }

                if (!result) {
                    restartScan();
                }
            }
        });
    }

    /**
     * Used when isValidateNoScreen is set. It sends the scanned code with the stored device_id,
     * and stored flags decide the other fields: employeevalidation "0" sends employee id "-1",
     * otherwise the stored opid; ordervalidation "0" sends "-1" in place of "1234".
     */
    private void verifyEmployeeAndOrder(String value) {
        stopScan();
        LoadingDialogUtil.show(WeChatCaptureActivity.this, "");
        String employeeId;
        String employeeVal;
        if ("0".equalsIgnoreCase(PrefsStore.get("employeevalidation"))) {
            employeeId = "-1";
        } else {
            employeeId = PrefsStore.get("opid");
        }

        if ("0".equalsIgnoreCase(PrefsStore.get("ordervalidation"))) {
            employeeVal = "-1";
        } else {
            employeeVal = "1234";
        }

        String deviceId = PrefsStore.get("device_id");
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.showError(getApplicationContext(), getString(R.string.The_device_not_connet));
            LoadingDialogUtil.dismiss();
            restartScan();
            return;
        }
        String lan;
        String defaultLanguage = Locale.getDefault().getLanguage();
        if (defaultLanguage.equalsIgnoreCase("zh")) {
            lan = "0";
        } else {
            lan = "1";
        }
        DeviceAdminRequest deviceRequestParams = new DeviceAdminRequest(deviceId, employeeId, employeeVal, value, lan);
        HttpUtil.postJson("https://api.service.example/Facility/newPhoneVerification", new Gson().toJson(deviceRequestParams), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException) {
                    ErrorCodeUtil.showError(getApplicationContext(), -2);
                } else {
                    ErrorCodeUtil.showError(getApplicationContext(), -3);
                }
                LoadingDialogUtil.dismiss();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialogUtil.dismiss();
                boolean result = false;
                try {
                    // A response that fails to parse, or a reply with null data, throws inside
                    // this try. That lands in the catch below with error -5, and then scanning
                    // restarts.
                    GetMobileVericationResult verificationResult = new Gson().fromJson(response,
                            GetMobileVericationResult.class);
                    if (verificationResult.isSuccess()) {
                        verificationResult.getData().getEmployeeMap();
                        // When the reply has order data, its remaining time and verification are
                        // stored for later use; when it has none, the cached order is cleared so
                        // an earlier order's values are not reused.
                        if (verificationResult.getData().getOrderMap() != null) {
                            PrefsStore.put("remaining_time", verificationResult.getData().getOrderMap().getRemaintime());
                            PrefsStore.put("verification", verificationResult.getData().getOrderMap().getVerification());
                        } else {
                            try {
                                OrderSession.clearOrderCache(getApplicationContext());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (verificationResult.getData().getConsumableMap() != null) {
                            try {
                                if (verificationResult.getData().getConsumableMap().getConsumablenumber() != null) {
                                    PrefsStore.put("consumable_number", verificationResult.getData().getConsumableMap().getConsumablenumber());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            try {
                                // The same response is parsed a second time into another bean
                                // type, which exposes the consumable type number that the first
                                // type does not. A failure here is caught locally and does not
                                // stop the success path.
                                GetMobileVericationResult2 verificationResult2 = new Gson().fromJson(response,
                                        GetMobileVericationResult2.class);
                                if (verificationResult2.getData().getConsumableMap() != null) {
                                    PrefsStore.put("consumable_number_code", verificationResult2.getData().getConsumableMap().getConsumabletypeNum());
                                }
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                        }

                        // Set once the order and consumable data are stored. If a step above
                        // throws, neither is set and scanning restarts.
                        result = true;
                        OrderSession.active = true;

                        // Custom result code 17 tells the caller that verification passed;
                        // finishing here means result is true and the scanner is not restarted.
                        setResult(17);
                        finish();

                    } else {
                        result = false;
                        ToastUtil.showError(getApplicationContext(), verificationResult.getMessages());
                    }

                } catch (Exception e) {
                    ErrorCodeUtil.showError(getApplicationContext(), -5);
                    e.printStackTrace();
                }

                if (!result) {
                    restartScan();
                }
            }
        });
    }


    /**
     * Turns the device lookup reply into the next step. Each validation field equal to "1",
     * compared without regard to case, sets its flag. If any flag is set, the screen stays open in
     * consumable-scan mode; if none is set, the device can be used directly and the screen closes.
     */
    private void applyVerifyResult(VerifyByDeviceCodeBean verifyByDeviceCodeBean) {
        VerifyByDeviceCodeBean.VerifyByDeviceCodeData data = verifyByDeviceCodeBean.getData();
        if ("1".equalsIgnoreCase(data.getEmployeevalidation())) {
            employeeValidation = true;
        }

        if ("1".equalsIgnoreCase(data.getOrdervalidation())) {
            orderValidation = true;
        }

        if ("1".equalsIgnoreCase(data.getConsumablevalidation())) {
            consumableValidation = true;
        }

        if (employeeValidation || orderValidation || consumableValidation) {
            //扫描耗材二维码
            AutoScannerView autoScannerView = findViewById(R.id.autoscanner_view);
            autoScannerView.setTipText(getString(R.string.please_scan_supplies_QR_code));
            // Setting this before restartScan makes sure the next decoded code goes to
            // submitPhoneVerification and is not looked up again as a device code.
            supplyScanMode = true;

            restartScan();
        } else {
            //直接使用
            ToastUtil.showSuccess(getApplicationContext(), getString(R.string.the_instrument_can_be_used_directly));
            finish();
        }
    }

    /**
     * 根据二维码查询设备情况
     *
     * @param deviceCodeValue 设备码
     */
    private void queryDeviceVerification(String deviceCodeValue) {
        // Stored before the empty check, so an empty scan also overwrites any earlier device code.
        deviceCode = deviceCodeValue;

        stopScan();
        LoadingDialogUtil.show(WeChatCaptureActivity.this, "");

        if (TextUtils.isEmpty(deviceCode)) {
            ToastUtil.showError(getApplicationContext(), getString(R.string.The_device_not_connet));
            LoadingDialogUtil.dismiss();
            restartScan();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("deviceCode", deviceCode);
        HttpUtil.get("https://api.service.example/record/queryVerifyByDeviceCode", params, new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (e instanceof SocketTimeoutException) {
                    ErrorCodeUtil.showError(getApplicationContext(), -2);
                } else {
                    ErrorCodeUtil.showError(getApplicationContext(), -3);
                }

                LoadingDialogUtil.dismiss();
                restartScan();
            }

            @Override
            public void onResponse(String response, int id) {
                LoadingDialogUtil.dismiss();
                LogUtil.d("VERIFICATION_DEVICE_ID", "response:" + response);

                boolean result = false;
                try {
                    VerifyByDeviceCodeBean verifyByDeviceCodeBean = JsonUtil.fromJson(response, VerifyByDeviceCodeBean.class);
                    if (verifyByDeviceCodeBean != null) {
                        // Both success and non-null data are required; a success reply without
                        // data is treated as a failure and scanning restarts. If the reply has no
                        // messages, nothing is shown.
                        if (verifyByDeviceCodeBean.isSuccess() && verifyByDeviceCodeBean.getData() != null) {
                            result = true;
                            // result is set before applyVerifyResult, so the restartScan below is
                            // skipped even when applyVerifyResult restarts scanning itself for the
                            // consumable step.
                            applyVerifyResult(verifyByDeviceCodeBean);
                        } else {
                            if (verifyByDeviceCodeBean.getMessages() != null)
                                MessageToastUtil.showMessage(WeChatCaptureActivity.this.getApplicationContext(), verifyByDeviceCodeBean.getMessages());
                        }
                    } else {
                        ErrorCodeUtil.showError(getApplicationContext(), -4);
                    }

                } catch (Exception e) {
                    ErrorCodeUtil.showError(getApplicationContext(), -5);
                    e.printStackTrace();
                }
                if (!result) {
                    restartScan();
                }
            }
        });
    }


    /**
     * Closes the screen without calling setResult, so the caller receives the default cancelled
     * result.
     */
    public void onBack(View view) {
        finish();
    }

    private void showStoragePermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title uses the app_name string from the takephoto library's resources, not from this
        // app's R class.
        builder.setTitle(getResources().getString(com.jph.takephoto.R.string.app_name));
        builder.setMessage(getString(R.string.storage_permissions_not_opened));
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppDetails(getApplicationContext(), getPackageName());
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 异步线程解析图片得到二维码
     */
    class ImageDecodeThread extends Thread {
        /**
         * The picker's result Intent; its data URI points to the chosen image.
         */
        private Intent sourceIntent;
        private String filePath;

        public ImageDecodeThread(Intent sourceIntent) {
            this.sourceIntent = sourceIntent;
        }


        @Override
        public void run() {
            super.run();
            try {
                // 获取选中图片的路径
                String[] projection = {MediaStore.Images.Media.DATA};
                // The DATA column gives a file path. A null cursor, an empty cursor or any
                // exception ends in the outer catch or leaves filePath null: the first case posts
                // what 0, the second reaches the handler as a null result.
                Cursor cursor = getContentResolver().query(sourceIntent.getData(), projection, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        if (filePath == null) {
                            // Used when the media store returns no path for the URI; FileUtil
                            // resolves it another way.
                            filePath = FileUtil.getPath(getApplicationContext(), sourceIntent.getData());
                        }
                    }
                } finally {
                    cursor.close();
                }
                // 解析二维码
                Result result = decodeQrCode(filePath);
                // 回传数据
                Message message = new Message();
                message.what = 1;
                message.obj = result;
                decodeHandler.sendMessage(message);
            } catch (Exception e) {
                decodeHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Converts only the luminance (Y) plane. Each pixel's low, middle and high bytes are weighted
     * 66, 129 and 25, then the value is rounded, shifted and offset by 16. For example, a white
     * pixel gives (66*255 + 129*255 + 25*255 + 128) >> 8 = 219, plus 16 = 235, and a black pixel
     * gives 16. The array is sized width*height*3/2, but only the first width*height bytes are
     * written.
     */
    public byte[] bitmapToYuv420(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] pixels = new int[size];
        int rr, rg, rb, y;

        byte[] yuv420sp = new byte[size * 3 / 2];

        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < size; i++) {
            rr = pixels[i] & 0xff;
            rg = (pixels[i] >> 8) & 0xff;
            rb = (pixels[i] >> 16) & 0xff;

            // rgb to y
            y = (66 * rr + 129 * rg + 25 * rb + 128 >> 8) + 16;

            // clip y
            yuv420sp[i] = (byte) ((y < 16) ? 16 : ((y > 255) ? 255 : y));
        }
        return yuv420sp;
    }

    /**
     * 解析二维码
     *
     * @param filePath 二维码图片路径
     */
    protected Result decodeQrCode(String filePath) {
        // Returns null for an empty path, an undecodable file, or an image where the QR reader
        // finds nothing or fails a checksum or format check; the caller treats every null the same
        // way.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels, so the sample
        // size can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        // The sample size scales the image down to about 200 pixels high. For example, a
        // 1000-pixel-tall image gives 5, while one 150 pixels tall gives 0, which is raised to 1
        // so the image is decoded at full size.
        int sampleSize = (int) (options.outHeight / 200f);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        Bitmap resultImage = BitmapFactory.decodeFile(filePath, options);
        if (resultImage == null) {
            return null;
        }

        byte[] data = bitmapToYuv420(resultImage);

        YuvLuminanceSource yuvSource = new YuvLuminanceSource(data, resultImage.getWidth(), resultImage.getHeight(),
                0, 0, resultImage.getWidth(), resultImage.getHeight());
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(yuvSource));
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        try {
            Result result = multiFormatReader.decode(binaryBitmap);
            LogUtil.d("123content", result.getText());
        } catch (NotFoundException e) {
            e.printStackTrace();
        }

        // The same bitmap is decoded again through a bitmap luminance source with the QR-only
        // reader and the UTF-8 hint. This result is the one returned.
        BitmapLuminanceSource source = new BitmapLuminanceSource(resultImage);
        BinaryBitmap qrBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            return reader.decode(qrBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return null;
    }

}
