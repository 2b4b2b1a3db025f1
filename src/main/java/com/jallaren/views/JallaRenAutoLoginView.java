/*
 * Shows a thin dialog at the top of the screen with a spinning loader and the first stored
 * account's name, then logs that account in silently with its saved name and password. onCreate
 * loads and sorts the stored users into userList and firstUserInfo and starts the login for a
 * usable account. show() resizes the window and repeats the same check, sending the user to
 * JallaRenDefaultLoginView when there is no list or the password is "0". A failed login also falls
 * back to that screen, and a successful one just dismisses the dialog.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JallaRenAutoLoginView extends Dialog {
    private Activity activity;
    private View view;
    private TextView jallaren_auto_login_account;
    private ImageView jallaren_auto_login_iv_loading;
    private WindowManager.LayoutParams params;
    private List<JallaRenUserInfo> userList;
    private JallaRenUserInfo firstUserInfo;
    public JallaRenAutoLoginView(Activity activity){
        super(activity, JallaRenRes.getStyleId(activity,"JallaRen_Activity_Dialog"));
        this.activity=activity;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);

        view = LayoutInflater.from(activity).inflate(JallaRenRes.getLayoutId(activity,"jallaren_auto_login_view"), null);
        setContentView(view);

        jallaren_auto_login_account=view.findViewById(JallaRenRes.getId(activity,"jallaren_auto_login_account"));
        jallaren_auto_login_iv_loading=view.findViewById(JallaRenRes.getId(activity,"jallaren_auto_login_iv_loading"));

        //创建相对于自己转动一周的动画
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setInterpolator(new LinearInterpolator());//设置插值器,LinearInterpolator为线性插值器,目标以恒定速率移动
        animation.setDuration(2000);//设置动画的持续时间
        animation.setRepeatCount(Animation.INFINITE);//设置循环
        animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        animation.setStartOffset(10);//执行前的等待时间

        jallaren_auto_login_iv_loading.setAnimation(animation);

        // The list is sorted in place by JallaRenUserInfo's own ordering, and its first entry is
        // the account used. A null list means there is no stored account.
        userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if(userList!=null){
            Collections.sort(userList);
            firstUserInfo=userList.get(0);
            jallaren_auto_login_account.setText(String.format(JallaRenRes.getString(activity,"jallaren_auto_login_account"),firstUserInfo.getUserName()));
            // A password of "0" marks a third-party account (see startAutoLogin). Returning here
            // skips the window setup and the login, and show() then sends the user to the default
            // login screen.
            if(firstUserInfo.getPassword().equals("0")){
                return;
            }
        }else{
            return;
        }

        // Not cancelable, so the back key cannot close the dialog during the login attempt.
        this.setCancelable(false);
        Window window = getWindow();
        //把窗口放在顶部
        params = window.getAttributes();
        params.format=PixelFormat.RGBA_8888;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Plain assignment replaces any flags the theme set, leaving only FLAG_LOCAL_FOCUS_MODE.
        params.flags = WindowManager.LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        params.gravity = Gravity.TOP;

        window.setAttributes(params);

        // Dialog.show() calls onCreate on first display, so the login starts from inside
        // super.show(), before show() applies the width and height.
        startAutoLogin();
    }

    @Override
    public void show() {
        super.show();
        //设置大小
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.TOP;
        // For example, a 2400-pixel-tall display gives a 240-pixel-high dialog that spans the full
        // width.
        p.height = (int) (dm.heightPixels * 0.1);   //高度设置为屏幕的0.1
        p.width = dm.widthPixels;    //宽度设置为屏幕宽度
        this.getWindow().setAttributes(p);     //设置生效

        // Repeats onCreate's check because onCreate only returns early in these cases. The
        // redirect to the default login happens here, after the window is showing.
        if(userList!=null){
            Collections.sort(userList);
            firstUserInfo=userList.get(0);
            jallaren_auto_login_account.setText(String.format(JallaRenRes.getString(activity,"jallaren_auto_login_account"),firstUserInfo.getUserName()));
            if(firstUserInfo.getPassword().equals("0")){
                goToDefaultLogin();
            }
        }else{
            goToDefaultLogin();
        }
    }

    /**
     * Opens the default login screen with no transition animation and closes this dialog. It is
     * used for third-party accounts, missing accounts and failed logins.
     */
    private void goToDefaultLogin(){
        Intent intent=new Intent();
        intent.setClass(activity, JallaRenDefaultLoginView.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
        this.dismiss();
    }

    private void startAutoLogin(){
        if(firstUserInfo.getPassword().equals("0")){ //0表示第三方登陆 不需要自动登陆
            goToDefaultLogin();
        }else{
            // Records an email-type, non-registration login in the shared status before the
            // request starts.
            JallaRenStatus.instance().sdkUserLoginType="邮箱";
            JallaRenStatus.instance().isRegister=false;
            JallaRenLoginController.instance().startLogin(activity, firstUserInfo.getUserName(), firstUserInfo.getPassword(), new JallaRenCommonCallBack() {
                @Override
                public void onSuccess(JSONObject obj) {
                    JallaRenAutoLoginView.this.dismiss();
                }

                @Override
                public void onFailed(String code, String msg, String detail) {
                    JallaRenToast.showMsg(activity,msg);
                    // On failure the server message is shown, and the user can log in by hand on
                    // the default screen.
                    goToDefaultLogin();
                }
            });
        }
    }

}
