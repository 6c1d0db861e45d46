/*
 * Lets a user pick one of their card numbers, shows that card's last reading and contract details,
 * and submits a new meter reading that is either typed in or filled from a photo. onCreate runs
 * initData, initView and initListener in that order. setSpinner, called from initView, fills the
 * spinner, and each spinner selection calls getReportData; a successful load clears the message
 * field that gates the submit button. The camera button captures to nbinpic/hello.png,
 * onActivityResult then opens ImageActivity, and on its return sends nbinpic/slue.png to image
 * recognition, which fills the reading field and imageMeter. submit compares the typed reading
 * with imageMeter to choose the way flag sent with the upload.
 */
package cn.norlerio.ennenergy.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.camera.ImageActivity;
import cn.norlerio.ennenergy.core.API;
import cn.norlerio.ennenergy.core.BaseActivity;
import cn.norlerio.ennenergy.core.DBHelper;
import cn.norlerio.ennenergy.main.MainActivity;
import cn.norlerio.ennenergy.model.RecognitionItem;
import cn.norlerio.ennenergy.model.ReportItem;
import cn.norlerio.ennenergy.widget.AnnounceDialog;
import cn.norlerio.ennenergy.widget.AnnounceTwoDialog;

import com.android.volley.VolleyError;
import com.norlerio.net.JSONObjectResponseHandler;
import com.norlerio.net.ResponseHandler;
import com.norlerio.ui.CustomToast;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史申报activity
 */
public class HisReportActivity extends BaseActivity {

    /**
     * Filled by setSpinner with card numbers; its selection sets cardId and loads that card's
     * details.
     */
    private Spinner his_card_tv;                     //编号
    private Button hisButton;                   //提交按钮
    private TextView his_name_tv;                    //姓名
    private TextView his_add_tv;                     //地址
    private TextView his_contact_tv;                 //联系方式
    private TextView his_agreement01_tv;             //合同日期
    private TextView his_agreement02_tv;             //抄表日
    private TextView his_number_tv;                  //上次表数
    private TextView his_month_tv;                   //上次抄表月份
    private TextView his_instructions_tv;            //说明
    /**
     * Editable by the user; recognition writes its result here, and submit reads the trimmed text.
     */
    private EditText his_meter;                 //当前表数
    private ImageView his_camera;                    //相机

    private static final String TAG = "HisReportActivity";               //TAG日志
    private ArrayList<String> data_list;                                        //下拉列表数据集
    /**
     * Null until a recognition response arrives; submit compares the typed reading with it.
     */
    private String imageMeter;                                                  //图片识别的表数
    /**
     * Set on each spinner selection and sent by submit together with the reading.
     */
    private String cardId;                                                      //编号
    private AnnounceDialog successDialog;                                       //上传成功
    private AnnounceTwoDialog errorDialog;                                      //上传失败
    private DBHelper dbHelper;                                                  //数据库
    private Uri cameraUri;                                                      //相机imageUri
    /**
     * Non-null until getReportData succeeds; while set, the submit button only shows this text.
     * Loading errors replace it with their message.
     */
    private String message = "加载中...";
    /**
     * 校验码（1-与识别表数一致，2-不一致）
     */
    private String way;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens over the
        // reading field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_PAN);
        // initData must run first because initView calls setSpinner, which uses dbHelper and
        // data_list; initView must come before initListener, which attaches listeners to the
        // spinner and camera views that initView looks up.
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the capture started from the camera button. Any result other than a
        // cancel moves on to ImageActivity, but only while external storage is mounted; otherwise
        // nothing happens.
        if (requestCode == 1 && resultCode != RESULT_CANCELED) {       //调用相机
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return;
            } else {
                /**
                 * 裁剪图片
                 */
                Intent intent = new Intent(this, ImageActivity.class);
                // Its return arrives here as request code 2.
                startActivityForResult(intent, 2);
            }
        } else if (requestCode == 2) {

            /**
             * 识别图片
             */
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/nbinpic/slue.png");
            // Request code 2 is handled whatever the result code is, and the picture sent is
            // slue.png in the nbinpic folder of public Pictures, not the hello.png the camera
            // wrote. On success the recognized reading both fills the field and is kept in
            // imageMeter.
            API.recognizeImage(file, new JSONObjectResponseHandler<RecognitionItem>(RecognitionItem.class) {
                @Override
                public void onResponse(int code, String message, RecognitionItem item) {
                    imageMeter = item.meter;
                    his_meter.setText(imageMeter);
                    setProgressVisibility(false);
                }

                @Override
                public void onErrorResponse(int code, String message, Throwable e) {
                    // On failure the field keeps whatever it held and imageMeter is unchanged.
                    CustomToast.showShort(message);
                    setProgressVisibility(false);
                }
            });
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // data_list must exist before setSpinner appends to it, and the dialogs must exist before
        // initListener gives them actions.
        dbHelper = DBHelper.getInstance();
        data_list = new ArrayList<String>();
        successDialog = new AnnounceDialog(this);
        successDialog.setMessage("恭喜，您已提报成功！");
        errorDialog = new AnnounceTwoDialog(this);
        errorDialog.setMessage("很遗憾，您本次提报失败!");
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        // After a successful upload, the only way on is to leave the screen.
        successDialog.setAction("返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Retry only closes the dialog; the user then taps submit again, which rechecks the field
        // and sends the reading again.
        errorDialog.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();
            }
        }, "返回", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String action = getIntent().getAction();
        // When the screen is launched with the action "message", back just closes it; any other
        // launch opens MainActivity first and then finishes.
        if ("message".equals(action)) {
            getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(HisReportActivity.this, MainActivity.class));
                    finish();
                }
            });
        }

        hisButton = (Button) findViewById(R.id.his_button);
        hisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While message is set (still loading, or a load error), a tap only shows that
                // text, so no upload goes out before a card's details have loaded.
                if (HisReportActivity.this.message != null){
                    CustomToast.showShort(HisReportActivity.this.message);
                }else {
                    submit();
                }
            }
        });

        /**
         * 下拉列表输出cardid
         */
        his_card_tv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected card number becomes the one submit uploads; each selection reloads
                // that card's details and turns the progress indicator on.
                cardId = parent.getItemAtPosition(position).toString();
                getReportData(cardId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        /**
         * 相机
         */
        his_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above API 22 runtime permissions apply. Without CAMERA, it requests CAMERA and
                // WRITE_EXTERNAL_STORAGE under code 1 and then builds and starts the capture
                // straight away, without waiting for the grant result; the other branches run the
                // same capture without a request.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ContextCompat.checkSelfPermission(HisReportActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(HisReportActivity.this
                                , new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = null;
                        try {
                            // Throws while storage is not allowed or not there: no capture then.
                            file = createFileIfNeed("hello.png");

                        } catch (IOException e) {
                            e.printStackTrace();
                            CustomToast.showShort("图片创建失败");
                            return;
                        }
                        // EXTRA_OUTPUT makes the camera write the full picture into hello.png
                        // rather than return a thumbnail.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = null;
                        try {
                            file = createFileIfNeed("hello.png");

                        } catch (IOException e) {
                            e.printStackTrace();
                            CustomToast.showShort("图片创建失败");
                            return;
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = null;
                    try {
                        file = createFileIfNeed("hello.png");

                    } catch (IOException e) {
                        e.printStackTrace();
                        CustomToast.showShort("图片创建失败");
                        return;
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }


    /**
     * 初始化适配
     */
    private void initView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_his_report, null);
        setDetaileView(view);
        setTitleView(R.string.home_fragment_state_number);

        his_card_tv = (Spinner) findViewById(R.id.his_card_tv);
        his_name_tv = (TextView) findViewById(R.id.his_name_tv);
        his_add_tv = (TextView) findViewById(R.id.his_add_tv);
        his_contact_tv = (TextView) findViewById(R.id.his_contact_tv);
        his_agreement01_tv = (TextView) findViewById(R.id.his_agreement01_tv);
        his_agreement02_tv = (TextView) findViewById(R.id.his_agreement02_tv);
        his_number_tv = (TextView) findViewById(R.id.his_number_tv);
        his_month_tv = (TextView) findViewById(R.id.his_month_tv);
        his_instructions_tv = (TextView) findViewById(R.id.his_instructions_tv);
        his_meter = (EditText) findViewById(R.id.his_meter);
        his_camera = (ImageView) findViewById(R.id.his_camera);

        // setSpinner starts the first load, so it runs only after every view that it and
        // getReportData write to has been looked up.
        setSpinner();
    }

    /**
     * 抄表设置
     */
    private void setSpinner() {
        // The indicator stays on until the card-list response or error arrives; in the other
        // branch, getReportData's callbacks turn it off.
        setProgressVisibility(true);
        // A user id of exactly 11 characters fetches the user's card list from the server; any
        // other id uses only the locally stored card number.
        if (dbHelper.getUserId(this).length() == 11) {
            /**
             * 获取用户的编号
             */
            API.getCardByAuser(dbHelper.getUserId(this), new ResponseHandler() {
                @Override
                public void onResponse(String response) {
                    setProgressVisibility(false);
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A code other than 200, or a JSON error, leaves the spinner without
                        // items. Nothing is then selected, no details load, and message keeps its
                        // loading text.
                        if (obj.getInt("code") == 200) {
                            JSONArray jsonArray = obj.getJSONArray("data");
                            // The stored card number, if any, goes first so the spinner selects it
                            // at position 0, and server entries equal to it are skipped. Example:
                            // stored A with server [B, A, C] gives [A, B, C]; with no stored card,
                            // the server order is kept as is.
                            String mCardId = dbHelper.getCardId(HisReportActivity.this);
                            if (!StringUtil.isEmpty(mCardId)){
                                data_list.add(mCardId);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (StringUtil.isEmpty(mCardId)){
                                    data_list.add(jsonArray.getJSONObject(i).getString("cardno"));
                                }else if (!mCardId.equals(jsonArray.getJSONObject(i).getString("cardno"))){
                                    data_list.add(jsonArray.getJSONObject(i).getString("cardno"));
                                }
                            }
                            ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(HisReportActivity.this, R.layout.drop_down_item, data_list);
                            arr_adapter.setDropDownViewResource(R.layout.drop_down_item);
                            his_card_tv.setAdapter(arr_adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setProgressVisibility(false);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    setProgressVisibility(false);
                    // A network error blocks submitting and shows the error text instead.
                    HisReportActivity.this.message = error.toString();
                    CustomToast.showLong(HisReportActivity.this.message);
                }
            });
        } else {
            // Only the stored card is listed, and its details are loaded directly here.
            data_list.add(dbHelper.getCardId(this));
            ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, R.layout.drop_down_item, data_list);
            arr_adapter.setDropDownViewResource(R.layout.drop_down_item);
            his_card_tv.setAdapter(arr_adapter);
            getReportData(dbHelper.getCardId(this));
        }
    }

    /**
     * 提交上传抄表
     */
    private void submit() {

        // This is the same gate as the button listener, so no caller can upload before the details
        // load.
        if (message !=null){
            CustomToast.showShort(message);
            return;
        }

        final String meter = his_meter.getText().toString().trim();
        if (TextUtils.isEmpty(meter)) {
            CustomToast.showShort("您还未输入当前表数");
            return;
        }
        // way is 1 only when the typed reading equals the recognized one exactly, e.g. recognized
        // 01234 and typed 01234. Editing it to 01235, or typing with no recognition (imageMeter
        // null), gives 2.
        if (meter.equals(imageMeter)) {
            way = "1";
        } else {
            way = "2";
        }
        API.uploadMeter2(DBHelper.getInstance().getUserId(this), cardId, meter, way, new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    int code = obj.getInt("code");
                    // This local message shadows the field, so a rejected upload only changes the
                    // dialog text and does not block later submits.
                    String message = obj.getString("message");
                    if (code == 200) {
                        successDialog.show();
                    } else {
                        errorDialog.setMessage(message);
                        errorDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorDialog.setMessage("数据解析异常");
                    errorDialog.show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure shows the same text as a parse failure.
                errorDialog.setMessage("数据解析异常");
                errorDialog.show();
            }
        });
    }


    /**
     * 上页输出数据(取值)
     */
    public void getReportData(String cardId) {
        // Either callback turns the indicator off again.
        setProgressVisibility(true);
        API.uploadMeter1(dbHelper.getUserId(HisReportActivity.this), cardId, new JSONObjectResponseHandler<ReportItem>(ReportItem.class) {
            @Override
            public void onResponse(int code, String message, ReportItem item) {
                setProgressVisibility(false);
                his_name_tv.setText(item.getCardname());     //Cardname
                his_add_tv.setText(item.getAddress());       //地址
                his_contact_tv.setText(item.getTelephone());
                // Appending "" turns each value into a String for setText; a null value would show
                // as the text null.
                his_agreement01_tv.setText(item.getContract_date() + "");          //合同日期
                his_agreement02_tv.setText(item.getMeter_read_month() + "");          //抄表日

                his_number_tv.setText(item.getMeter());                  //上次表数
                his_month_tv.setText(item.getLast_meter_read_month());   //上次抄表月份
                his_instructions_tv.setText(item.getRemark() + "");  //说明
                // Clearing message is what enables submitting, and it happens only here, after a
                // card's details have loaded.
                HisReportActivity.this.message = null;
            }

            @Override
            public void onErrorResponse(int code, String message, Throwable e) {
                setProgressVisibility(false);
                // The error text becomes what the submit button shows until a later selection
                // loads successfully.
                HisReportActivity.this.message = message;
                CustomToast.showLong(message);
            }
        });
    }


    /**
     * Returns nbinpic/fileName under the public Pictures directory, creating the folder and an
     * empty file when they are absent. An existing file is returned as is, so each capture writes
     * over the same hello.png. createNewFile throws IOException when the file cannot be made, and
     * the camera handler turns that into a toast with no capture.
     */
    private File createFileIfNeed(String fileName) throws IOException {
        String PATH = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath()
                + "/nbinpic";
        File dirFile = new File(PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File file = new File(PATH, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        return file;
    }
}
