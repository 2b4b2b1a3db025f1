/*
 * Lets a user reset a password by email: the user enters an address, requests a code, and submits
 * the code with the new password twice to JallaRenLoginController. Requesting a code locks the
 * address field and the send button and starts a one-second Timer. Its task counts curTime down
 * and posts the value to handler, which updates the button label on the main thread and unlocks
 * both views at zero. Back and close finish with result code 1, success with code 2 plus the
 * trimmed username. Each result carries the CHANGEPWD type so the caller can tell it from a
 * registration result.
 */
package com.jallaren.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class JallaRenChangePwd extends JallaRenBaseActivity {

    private JallaRenEditText jallaren_change_pwd_et_user;
    private JallaRenEditText jallaren_change_pwd_et_code;
    private JallaRenEditText jallaren_change_pwd_et_newpwd1;
    private JallaRenEditText jallaren_change_pwd_et_newpwd2;
    private Button jallaren_change_pwd_bt_back;
    private Button jallaren_change_pwd_bt_close;

    private TextView jallaren_change_pwd_tv_send_code;
    private Button jallaren_change_pwd_bt_submit;

    private Activity activity;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Remaining countdown in milliseconds, shared by the timer task and handler; MAX_TIME is the
     * full 60-second period it resets to.
     */
    private int curTime=60 * 1000;
    private int MAX_TIME= 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this,"jallaren_change_pwd_view"));

        activity =this;
        // Registers this screen as the SDK's current activity in the shared status.
        JallaRenStatus.instance().currentActivity=activity;

        jallaren_change_pwd_et_user=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_et_user"));

        jallaren_change_pwd_et_code=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_et_code"));

        jallaren_change_pwd_et_newpwd1=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_et_newpwd1"));

        jallaren_change_pwd_et_newpwd2=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_et_newpwd2"));

        jallaren_change_pwd_bt_back=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_bt_back"));
        jallaren_change_pwd_bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("type",JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                // Result code 1 means the user left without changing the password; the close
                // button below does the same.
                JallaRenChangePwd.this.setResult(1,intent);
                JallaRenChangePwd.this.finish();
            }
        });

        jallaren_change_pwd_bt_close=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_bt_close"));
        jallaren_change_pwd_bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.putExtra("type",JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                JallaRenChangePwd.this.setResult(1,intent);
                JallaRenChangePwd.this.finish();
            }
        });

        jallaren_change_pwd_tv_send_code=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_tv_send_code"));
        jallaren_change_pwd_tv_send_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("kxd","send code click");
                // An empty address stops here with a toast, before any view is locked or the timer
                // is started.
                if(jallaren_change_pwd_et_user.getText().toString().length()==0){
                    JallaRenToast.showMsg(activity,JallaRenRes.getString(activity,"jallaren_no_email"));
                    return;
                }
                // Locking the address field and the send button during the countdown keeps the
                // address from changing after a code is sent and blocks repeat requests until the
                // handler unlocks them.
                jallaren_change_pwd_et_user.setEnabled(false);
                jallaren_change_pwd_tv_send_code.setEnabled(false);
                // Any earlier timer is cancelled first, so two tasks never tick at once.
                destroyTimer();
                startTimer();
                //执行发送验证code请求

                JallaRenLoginController.instance().sendEmailRegisterCodeCtrl(activity, jallaren_change_pwd_et_user.getText().toString(), "4", new JallaRenStrCallBack() {  //发送邮箱验证码
                    @Override
                    public void onSuccess(String success) {
                        // 显示发送成功
                        JallaRenToast.showMsg(activity,JallaRenRes.getString(activity,"jallaren_code_email_tips"));
                    }

                    @Override
                    public void onFailed(String code, String msg, String detail) {
                        // 显示错误信息
                        JallaRenToast.showMsg(activity,msg);
                    }
                });
            }
        });

        jallaren_change_pwd_bt_submit=findViewById(JallaRenRes.getId(this,"jallaren_change_pwd_bt_submit"));
        jallaren_change_pwd_bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //开始修改密码

                JallaRenLoginController.instance().startChangePwdByEmailCtrl(activity, jallaren_change_pwd_et_user.getText().toString().trim(), jallaren_change_pwd_et_code.getText().toString(), jallaren_change_pwd_et_newpwd1.getText().toString(), jallaren_change_pwd_et_newpwd2.getText().toString(), new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject success) {
                        //显示修改成功
                        JallaRenToast.showMsg(JallaRenChangePwd.this,JallaRenRes.getString(activity,"jallaren_change_pwd_success"));
                        Intent intent=new Intent();
                        intent.putExtra("type",JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD);
                        intent.putExtra("username",jallaren_change_pwd_et_user.getText().toString().trim());
                        // Result code 2 marks a successful change, and the username extra tells
                        // the caller which account was just updated.
                        JallaRenChangePwd.this.setResult(2,intent);
                        JallaRenChangePwd.this.finish();

                    }

                    @Override
                    public void onFailed(String code, String msg, String detail) {
                        //显示错误信息
                        JallaRenToast.showMsg(JallaRenChangePwd.this,msg);
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer before the activity is torn down stops further ticks from reaching
        // its views.
        destroyTimer();
        super.onDestroy();
    }

    private void startTimer() {
        //创建定时器
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // A count already at zero is reset to MAX_TIME, so after a finished countdown the
                // next start shows 60 first. Otherwise each tick takes a second off, so a fresh
                // 60000 shows 59 first.
                if (curTime <= 0) {
                    curTime = MAX_TIME;
                } else {
                    curTime = curTime - 1000;
                }
                Message msg = new Message();
                msg.what = 1;
                // The count travels in the message so that the main-thread handler, not the timer
                // thread, touches the views.
                msg.obj = curTime;
                handler.sendMessage(msg);
            }
        };
        timer = new Timer();
        // Zero delay and a 1000 ms period: the first tick comes at once, so the label changes
        // right after the tap.
        timer.schedule(timerTask, 0, 1000);
    }


    private void destroyTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                int remaining = (int) msg.obj;
                // Messages posted before destroyTimer ran are ignored once both fields are
                // cleared.
                if (timer == null) return;
                if (timerTask == null) return;
                // At zero the countdown ends, on the 60th tick, one minute after the tap. The
                // timer is cancelled, curTime is pinned to 0 so the next start resets it, and the
                // address field and send button are unlocked.
                if (remaining <= 0) {
                    timer.cancel();
                    curTime = 0;
                    jallaren_change_pwd_et_user.setEnabled(true);
                    jallaren_change_pwd_tv_send_code.setEnabled(true);
                    jallaren_change_pwd_tv_send_code.setText(JallaRenRes.getString(activity,"jallaren_send_code"));
                } else {
                    // Shows whole seconds left; for example, 45000 ms becomes 45 in the
                    // jallaren_second_count format.
                    jallaren_change_pwd_tv_send_code.setText(String.format(JallaRenRes.getString(activity,"jallaren_second_count"), remaining / 1000));
                }
            }
        }
    };

}
