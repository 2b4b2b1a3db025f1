/*
 * Runs the email registration screen: it collects an email, an emailed code, two passwords, an
 * optional picture captcha and agreement consent, and hands them to JallaRenLoginController.
 * Tapping send-code starts a one-second Timer; each tick, on a background thread, posts the
 * remaining milliseconds to a main-thread Handler, which updates the label and re-enables it at
 * zero. After a successful registration, the account screenshot is saved right away if storage
 * permission is already granted. Otherwise it is saved only after permission is granted in
 * onRequestPermissionsResult. destroyTimer must run on every exit path so no tick outlives the
 * screen. Back and close return result code 1; a finished registration returns 2 with the username
 * and password.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JallaRenEmailRegisterView extends JallaRenBaseActivity {

    /**
     * Always this activity; the anonymous listeners and callbacks use it as their context.
     */
    private Activity activity;
    private JallaRenEditText jallaren_email_register_view_et_user;
    private JallaRenEditText jallaren_email_register_view_et_code;
    private JallaRenEditText jallaren_email_register_view_et_pwd1;
    private JallaRenEditText jallaren_email_register_view_et_pwd2;
    private TextView jallaren_email_register_tv_send_code;
    private Button jallaren_email_register_view_back;
    private Button jallaren_email_register_view_close;
    private Button jallaren_email_register_view_bt_register;

    private TextView jallaren_email_register_agree_text;
    private CheckBox jallaren_email_register_checkbox;

    //计时器
    private Timer timer;
    private TimerTask timerTask;
    //当前剩余时间
    private int curTime = 60*1000;
    private int MAX_TIME = 60*1000;

    private RelativeLayout jallaren_email_register_view_rl_piccode;
    private JallaRenEditText jallaren_email_register_view_et_piccode;
    private ImageView jallaren_email_register_view_piccode_iv;
    private ImageView jallaren_email_register_view_refresh_iv;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread and may touch views that the Timer thread must not.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==1){
                int remaining = (int) msg.obj;
                // Both fields being null means destroyTimer already ran, so ticks still queued
                // from a cancelled timer are dropped here instead of rewriting the button text.
                if (timer!=null&&timerTask!=null){
                    // Example: a tick carrying 59000 sets the label to 59 seconds; a tick carrying
                    // 0 stops the timer and restores the send-code text and clickability.
                    if (remaining<=0){
                        timer.cancel();
                        curTime = 0;
                        jallaren_email_register_tv_send_code.setEnabled(true);
                        jallaren_email_register_tv_send_code.setText(JallaRenRes.getString(activity, "jallaren_send_code"));
                    }else {
                        jallaren_email_register_tv_send_code.setText(String.format(JallaRenRes.getString(activity, "jallaren_second_count"),remaining/1000));
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_email_register_view"));
        this.activity = this;
        // Publishes this screen in shared status so other parts of the program can find the
        // current activity.
        JallaRenStatus.instance().currentActivity = activity;

        jallaren_email_register_view_et_user = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_user"));
        jallaren_email_register_view_et_code = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_code"));
        jallaren_email_register_view_et_pwd1 = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_pwd1"));
        jallaren_email_register_view_et_pwd2 = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_pwd2"));

        jallaren_email_register_tv_send_code = findViewById(JallaRenRes.getId(this, "jallaren_email_register_tv_send_code"));
        jallaren_email_register_tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("kxd", "send code click");
                // Only an empty field is rejected here; the text is not trimmed, so spaces alone
                // pass and further checks are left to the controller.
                if (jallaren_email_register_view_et_user.getText().toString().length()==0){
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(JallaRenEmailRegisterView.this.activity, "jallaren_no_email"));
                    return;
                }
                // The countdown starts before the send request answers and is not stopped on
                // failure, so the label stays disabled until the countdown reaches zero.
                // destroyTimer first ensures only one Timer ever posts ticks.
                jallaren_email_register_tv_send_code.setEnabled(false);//设置按钮不可用
                destroyTimer();
                startTimer();
                JallaRenLoginController.instance().sendEmailRegisterCodeCtrl(activity, jallaren_email_register_view_et_user.getText().toString(), "3", new JallaRenStrCallBack() {
                    @Override
                    public void onSuccess(String msg) {
                        //请检查邮箱，查看验证码
                        JallaRenToast.showMsg(activity, JallaRenRes.getString(JallaRenEmailRegisterView.this.activity, "jallaren_code_email_tips"));
                    }

                    @Override
                    public void onFailed(String code, String msg, String extra) {
                        JallaRenToast.showMsg(activity, msg);
                    }
                });
            }
        });

        jallaren_email_register_view_back = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_back"));
        // Back and close act the same: stop the countdown, then return result code 1 with only the
        // register type extra.
        jallaren_email_register_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyTimer();
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(1, intent);
                finish();
            }
        });

        jallaren_email_register_view_close = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_close"));
        jallaren_email_register_view_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                destroyTimer();
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(1, intent);
                finish();
            }
        });

        jallaren_email_register_view_bt_register = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_bt_register"));
        // The checkbox and captcha field used here are assigned later in onCreate; this works
        // because they are read only when the button is tapped.
        jallaren_email_register_view_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email, code and captcha are trimmed but both passwords are passed exactly as
                // typed; validation and the agreement check are done by the controller.
                JallaRenLoginController.instance().startEmailRegisterCtrl(activity,
                        jallaren_email_register_view_et_user.getText().toString().trim(),
                        jallaren_email_register_view_et_code.getText().toString().trim(),
                        jallaren_email_register_view_et_pwd1.getText().toString(),
                        jallaren_email_register_view_et_pwd2.getText().toString(),
                        jallaren_email_register_view_et_piccode.getText().toString().trim(),
                        jallaren_email_register_checkbox.isChecked(), new JallaRenRegisterCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        //注册成功
                        //进行账号信息的截屏
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String[] save_permissions = JallaRenUtils.getStoragePermission(activity);
                                // Only the first entry of the storage permission array decides
                                // whether to save now or ask first.
                                if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED){
                                    JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                        @Override
                                        public void onClicked(int id) {
                                            //申请权限
                                            ActivityCompat.requestPermissions(activity, save_permissions,JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW);

                                        }
                                    });
                                }else {
                                    // Passes the name of the layout to capture as a resource name,
                                    // together with the register label.
                                    JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_email_register_cl");
                                    JallaRenToast.showMsg(getApplicationContext(), JallaRenRes.getString(activity, "jallaren_register")+JallaRenRes.getString(activity, "jallaren_pic_save_success"));
                                    destroyTimer();
                                    Intent intent = new Intent();
                                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                                    intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                                    intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());

                                    // Result code 2 tells the caller registration succeeded; the
                                    // username is trimmed the same way it was sent for
                                    // registration.
                                    activity.setResult(2, intent);
                                    activity.finish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String code, String msg, String extra) {
                        JallaRenToast.showMsg(activity, msg);
                    }
                });
            }
        });

        jallaren_email_register_checkbox = findViewById(JallaRenRes.getId(this, "jallaren_email_register_checkbox"));
        jallaren_email_register_agree_text = findViewById(JallaRenRes.getId(this, "jallaren_email_register_agree_text"));
        jallaren_email_register_agree_text.setText(privacyContentHandler());
        // A LinkMovementMethod is needed for the ClickableSpans to receive taps; the transparent
        // highlight hides the pressed-link background.
        jallaren_email_register_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        jallaren_email_register_agree_text.setHighlightColor(Color.TRANSPARENT);

        jallaren_email_register_view_rl_piccode = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_rl_piccode"));
        jallaren_email_register_view_et_piccode = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_et_piccode"));
        jallaren_email_register_view_piccode_iv = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_piccode_iv"));
        jallaren_email_register_view_refresh_iv = findViewById(JallaRenRes.getId(this, "jallaren_email_register_view_refresh_iv"));
        jallaren_email_register_view_refresh_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicCode();
            }
        });

        // When captcha checks are off, the row is hidden but the field still exists, so the
        // register call still reads its text.
        if (!JallaRenStatus.instance().isOpenPicCodeAuth){
            jallaren_email_register_view_rl_piccode.setVisibility(View.GONE);
        }else {
            getPicCode();
        }
    }

    /**
     * Fetches a new captcha image; it is called once at startup when captcha checks are on, and
     * again on each tap of the refresh icon.
     */
    private void getPicCode(){
        JallaRenLoginController.instance().getPicCodeCtrl(activity, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                String imageBase64 = data.optString("image");
                //转成byte[]
                byte[] imageBytes = android.util.Base64.decode(imageBase64.substring(22), android.util.Base64.DEFAULT);
                // Decoding runs on the callback thread; only setImageBitmap is moved to the UI
                // thread.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jallaren_email_register_view_piccode_iv.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailed(String code, String msg, String extra) {

            }
        });
    }

    /**
     * Builds the agreement sentence with two tappable, colored phrases. It returns null when the
     * title string is missing, which leaves the TextView empty.
     */
    private SpannableString privacyContentHandler() {
        String title_str = JallaRenRes.getString(this, "jallaren_policy_title");
        if (title_str == null) {
            return null;
        }
        final String yhxy = JallaRenRes.getString(this, "jallaren_user_agreement");//《用户协议》
        final String yszc = JallaRenRes.getString(this, "jallaren_privacy_policy");//《隐私政策》
        // 获取特定字符串的下标，即开始点和结束点
        int yhxy_start = title_str.indexOf(yhxy);
        int yszc_start = title_str.indexOf(yszc);
        Log.d("kxd", "yhxy_start = "+yhxy_start);
        Log.d("kxd", "yszc_start = "+yszc_start);

        // 创建一个 SpannableString对象
        SpannableString spannable = new SpannableString(title_str);

        // 设置点击事件
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yhxy click");
                //跳转到用户协议界面
                JallaRenWebXieYiDialog dialog = new JallaRenWebXieYiDialog(activity, yhxy, JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_yhxy_url"));
                dialog.show();
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yhxy click updateDrawState");
                // Keeps the link look to color only by turning off the default underline.
                ds.setUnderlineText(false);
            }
        }, yhxy_start, yhxy_start + yhxy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置特定区域文字颜色
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)),
                yhxy_start, yhxy_start + yhxy.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置另一个特定区域的点击事件
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yszc click");
                //跳转到隐私政策界面
                JallaRenWebXieYiDialog dialog = new JallaRenWebXieYiDialog(activity, yszc, JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_ysxy_url"));
                dialog.show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yszc_start, yszc_start + yszc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置另一个特定区域文字颜色
        spannable.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)),
                yszc_start, yszc_start + yszc.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd", "registerview onRequestPermissionsResult");
        // Other request codes are ignored; only the storage request made after a successful
        // registration is handled here.
        if (requestCode==JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW){
            // An empty grantResults array counts as denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被允许，保存账号截图并返回
                JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_email_register_cl");
                JallaRenToast.showMsg(getApplicationContext(), JallaRenRes.getString(activity, "jallaren_register")+JallaRenRes.getString(activity, "jallaren_pic_save_success"));
                destroyTimer();
                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());

                activity.setResult(2, intent);
                activity.finish();
            }else {
                Log.d("kxd", "is_exit = "+JallaRenStatus.instance().is_exit);
                // With the shared exit flag set, a denial ends the activity and kills the whole
                // process instead of returning a result.
                if (JallaRenStatus.instance().is_exit){
                    //没有权限直接退出app
                    activity.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit( 0 );  //正常退出程序
                }else {
                    // Without the exit flag, denial still reports success with the credentials,
                    // just without saving the screenshot.
                    destroyTimer();
                    Intent intent = new Intent();
                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                    intent.putExtra("username", jallaren_email_register_view_et_user.getText().toString().trim());
                    intent.putExtra("password", jallaren_email_register_view_et_pwd1.getText().toString());

                    activity.setResult(2, intent);
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown before teardown so no later tick reaches this screen's views.
        destroyTimer();
        super.onDestroy();
    }

    /**
     * Callers run destroyTimer first; calling this alone would replace the fields while the old
     * Timer kept running.
     */
    private void startTimer(){
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Example: in the first run curTime is 60000, so the first tick sends 59000. After
                // a finished run curTime is 0, so the first tick resets it and sends 60000.
                if (curTime<=0){
                    curTime = MAX_TIME;
                }else {
                    curTime = curTime - 1000;
                }
                Message message = new Message();
                message.what = 1;
                message.obj = curTime;
                handler.sendMessage(message);
            }
        };
        timer = new Timer();
        // A zero delay sends the first tick immediately, then one every 1000 ms on the Timer's own
        // thread.
        timer.schedule(timerTask,0,1000);

    }

    /**
     * Safe to call repeatedly; nulling both fields makes the Handler drop ticks already queued.
     * curTime is left as it was.
     */
    private void destroyTimer(){
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
        if (timerTask!=null){
            timerTask.cancel();
            timerTask = null;
        }
    }

}
