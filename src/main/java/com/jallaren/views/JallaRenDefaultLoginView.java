/*
 * Shows the SDK's default account login screen: a username and password form, a dropdown of
 * locally saved accounts, and a grid of third-party login buttons built from the SDK's configured
 * login types. Every path that ends in a successful login finishes the activity. Register and
 * change-password screens are opened through one result launcher, and their results refill or
 * clear the form. Google and Facebook activity results, and several permission results, are routed
 * to the matching controller by request code. The saved-account list is shared by the form, the
 * dropdown adapter and its delete buttons, and `is_clockwise` records whether the dropdown is
 * open.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.adapters.GridSpaceItemDecoration;
import com.jallaren.adapters.JallaRenLoginTypeAdapter;
import com.jallaren.controller.JallaRenFbCtrl;
import com.jallaren.controller.JallaRenGoogleLoginCtrl;
import com.jallaren.controller.JallaRenLoginController;
import com.jallaren.controller.JallaRenNaverLoginCtrl;
import com.jallaren.controller.JallaRenUserDBManager;
import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenTimeTool;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class JallaRenDefaultLoginView extends JallaRenBaseActivity {
    /**
     * Same object as `this`. Kept so anonymous listeners and controllers can be handed the
     * activity directly.
     */
    private Activity activity;
    /**
     * Saved accounts loaded from the user database and sorted. The dropdown adapter holds this
     * same list, so a delete in the adapter also changes what `onItemClick` indexes into.
     */
    private List<JallaRenUserInfo> userList;
    /**
     * Account currently shown in the form: entry 0 after loading, the tapped entry after a
     * dropdown pick, or the new entry 0 after the shown account is deleted.
     */
    private JallaRenUserInfo firstUserInfo;

    private TextView default_login_tv_change_pwd;
    private JallaRenEditText default_login_et_account;
    private JallaRenEditText default_login_et_pwd;
    private ImageView default_login_eye;
    private Button default_login_bt_register;
    private Button default_login_bt_login;
    private ImageView default_login_view_logo;
    private ImageView default_login_arrow;
    private ListView default_login_userlist;

    private RecyclerView default_login_recyclerview;

    /**
     * True while the dropdown is closed and the arrow is at 0°. It is flipped only when a rotation
     * finishes, so it describes the state after the last completed animation.
     */
    private boolean is_clockwise = true;
    private RotateAnimation animation;
    /**
     * Start and end angles for the next arrow rotation. They are set just before each
     * `buttonAnimation` call, and that method reads them.
     */
    private float fromRotate, toRotate;

    /**
     * Single launcher for the register screens and the change-password screen. Its callback tells
     * them apart by the `type` extra.
     */
    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        JallaRenStatus.instance().currentActivity = activity;
        // The layout is looked up by name at runtime, so the resource must exist under that name
        // in the host package.
        setContentView(JallaRenRes.getLayoutId(this,"jallaren_default_login_view"));

        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                Intent intent = result.getData();
                if (intent == null) return; // the system back key returns no data
                int resultCode = result.getResultCode();
                Log.d("kxd","resultCode = "+resultCode+", extra = "+intent.getStringExtra("type"));
                // The `type` extra is read without a null check, so any screen started through
                // this launcher must put `type` on a result that has data. Result code 2 is the
                // success code the code tests for.
                if(intent.getStringExtra("type").equals(JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER)){
                    if(resultCode == 2){
                        default_login_et_account.setText(intent.getStringExtra("username"));
                        default_login_et_pwd.setText(intent.getStringExtra("password"));
                        // After a successful registration the returned credentials are put into
                        // the form and a login starts immediately. Success finishes this screen,
                        // and failure only shows the message.
                        JallaRenLoginController.instance().startLogin(activity, intent.getStringExtra("username"), intent.getStringExtra("password"), new JallaRenCommonCallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                activity.finish();
                            }

                            @Override
                            public void onFailed(String code, String msg, String error) {
                                JallaRenToast.showMsg(activity, msg);
                            }
                        });
                    }
                }else if(intent.getStringExtra("type").equals(JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_CHANGEPWD)){
                    if(resultCode == 2){
                        String username = intent.getStringExtra("username");
                        // Clears the password only when the form shows the account whose password
                        // changed. Another account's typed password is left alone.
                        if(default_login_et_account.getText().toString().trim().equals(username)){
                            default_login_et_pwd.setText("");
                        }
                        // If the account is saved locally, its stored fields are reset to "0",
                        // which `initAccountInfo` reads as "no saved password". Reloading then
                        // refreshes both the form and the dropdown.
                        if(JallaRenUserDBManager.getInstance().searchUserInfoByUserName(username)!=null){
                            JallaRenUserDBManager.getInstance().updateUserInfo(username, "0", "0", "0");
                            initAccountInfo();
                        }
                    }
                }
            }
        });

        default_login_et_account = findViewById(JallaRenRes.getId(this,"default_login_et_account"));
        default_login_et_pwd = findViewById(JallaRenRes.getId(this,"default_login_et_pwd"));
        // The password starts masked, and the eye button below switches between masked and plain
        // text.
        default_login_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        default_login_view_logo = findViewById(JallaRenRes.getId(this,"default_login_view_logo"));
        // A logo bitmap set on the SDK takes priority. Otherwise the packaged `jallaren_logo`
        // drawable is used.
        if(JallaRenSDKImp.instance().getJallaRenLogoBitmap()!=null){
            default_login_view_logo.setImageBitmap(JallaRenSDKImp.instance().getJallaRenLogoBitmap());
        }else{
            default_login_view_logo.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_logo"));
        }
        default_login_eye = findViewById(JallaRenRes.getId(this,"default_login_eye"));
        default_login_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares by identity with the shared singleton, which works because the field is
                // only ever given the two `getInstance()` objects. Plain text switches back to
                // masked, and any other state switches to plain.
                if(default_login_et_pwd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()){
                    default_login_eye.setImageResource(JallaRenRes.getDrawableId(activity,"jallaren_eye_close"));
                    default_login_et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    default_login_eye.setImageResource(JallaRenRes.getDrawableId(activity,"jallaren_eye_open"));
                    default_login_et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        default_login_arrow = findViewById(JallaRenRes.getId(this,"default_login_arrow"));
        default_login_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless the database returns a list. `is_clockwise` then chooses
                // whether to open the list with a 0→180° turn or close it with a 180→0° turn.
                if(JallaRenUserDBManager.getInstance().getAllUserInfo()!=null){
                    if(is_clockwise){
                        default_login_userlist.setVisibility(View.VISIBLE);
                        fromRotate = 0;
                        toRotate = 180f;
                        // Raises the dropdown above its sibling views so it draws over the form.
                        default_login_userlist.bringToFront();
                    }else{
                        default_login_userlist.setVisibility(View.GONE);
                        fromRotate = 180f;
                        toRotate = 0;
                    }
                    buttonAnimation();
                }
            }
        });
        default_login_bt_register = findViewById(JallaRenRes.getId(this,"default_login_bt_register"));
        default_login_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration is tagged as an email-type login. The `isOpenEmailCodeAuth` flag
                // picks the email-code screen or the plain one, and both report back through
                // `launcher`.
                JallaRenStatus.instance().sdkUserLoginType = "邮箱";
                if(JallaRenStatus.instance().isOpenEmailCodeAuth){
                    Intent intent_email_register = new Intent();
                    intent_email_register.setClass(activity, JallaRenEmailRegisterView.class);
                    launcher.launch(intent_email_register);
                }else{
                    Intent intent_normal_register = new Intent();
                    intent_normal_register.setClass(activity, JallaRenNormalRegisterView.class);
                    launcher.launch(intent_normal_register);
                }
            }
        });
        default_login_bt_login = findViewById(JallaRenRes.getId(this,"default_login_bt_login"));
        default_login_bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this as a login rather than a registration. The account text is trimmed,
                // but the password is sent exactly as typed.
                JallaRenStatus.instance().isRegister = false;
                JallaRenStatus.instance().sdkUserLoginType = "邮箱";
                JallaRenLoginController.instance().startLogin(activity, default_login_et_account.getText().toString().trim(), default_login_et_pwd.getText().toString(), new JallaRenCommonCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        activity.finish();
                    }

                    @Override
                    public void onFailed(String code, String msg, String error) {
                        JallaRenToast.showMsg(activity, msg);
                    }
                });
            }
        });
        default_login_tv_change_pwd = findViewById(JallaRenRes.getId(activity, "default_login_tv_change_pwd"));
        default_login_tv_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change-password also goes through `launcher`, so its success result reaches the
                // CHANGEPWD branch above.
                Intent intent_change_pwd = new Intent();
                intent_change_pwd.setClass(activity, JallaRenChangePwd.class);
                launcher.launch(intent_change_pwd);
            }
        });

        default_login_recyclerview = findViewById(JallaRenRes.getId(activity, "default_login_recyclerview"));
        // The button list follows the SDK's configured login-type codes, ordered by
        // `getLoginTypes`.
        List<JallaRenLoginTypeItem> mList = getLoginTypes();
        JallaRenLoginTypeAdapter loginTypeAdapter = new JallaRenLoginTypeAdapter(activity, mList);
        default_login_recyclerview.setAdapter(loginTypeAdapter);
        GridSpaceItemDecoration gridSpaceItemDecoration = new GridSpaceItemDecoration(20,0, activity);
        default_login_recyclerview.addItemDecoration(gridSpaceItemDecoration);
        // One column per button puts all buttons in a single row with even spacing. `Math.max`
        // keeps the span at least 1 when no types are configured, because GridLayoutManager
        // rejects a span count below 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, Math.max(1, mList.size()));//动态改变列数，保证间距平均
        default_login_recyclerview.setLayoutManager(gridLayoutManager);
        loginTypeAdapter.setOnItemClickListener(new JallaRenOnItemClickListener() {
            @Override
            public void onClicked(int position) {
                // Branches on the `type` strings given in `getLoginTypes`. Each branch sets
                // `sdkUserLoginType` where it does so, then starts that provider's login with a
                // callback that finishes on success and shows a toast on failure.
                Log.d("kxd","position = "+position+", type = "+mList.get(position).type);
                if(mList.get(position).type.equals("google")){
                    JallaRenStatus.instance().sdkUserLoginType = "google";
                    // Google is initialised with this activity before starting. Its activity
                    // result and permission result come back through the two overrides below.
                    JallaRenGoogleLoginCtrl.instance().initGoogleLogin(activity);
                    JallaRenGoogleLoginCtrl.instance().startGoogleLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String error) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                }else if(mList.get(position).type.equals("fb")){
                    JallaRenStatus.instance().sdkUserLoginType = "facebook";
                    // Facebook is not initialised here, because `initFb` already ran at the end of
                    // `onCreate`.
                    JallaRenFbCtrl.instance().startFbLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String error) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                }else if(mList.get(position).type.equals("quick")){
                    JallaRenStatus.instance().sdkUserLoginType = "游客";
                    // Guest login needs no credentials from the form.
                    JallaRenLoginController.instance().startQuickLogin(activity, new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String error) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                }else if(mList.get(position).type.equals("huawei")){
                    JallaRenStatus.instance().sdkUserLoginType = "huawei";
                    // This type is handled by the extends API, and its permission result is
                    // forwarded under the HuaWei request code.
                    JallaRenExtendsApi.instance().doExtendsLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String error) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                }else if(mList.get(position).type.equals("naver")){
                    // Naver is initialised with this activity each time it is tapped, then
                    // started.
                    JallaRenNaverLoginCtrl.instance().initNaverLogin(activity);
                    JallaRenNaverLoginCtrl.instance().startNaverLogin(new JallaRenCommonCallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            activity.finish();
                        }

                        @Override
                        public void onFailed(String code, String msg, String error) {
                            JallaRenToast.showMsg(activity, msg);
                        }
                    });
                }else{
                    JallaRenToast.showMsg(activity, JallaRenRes.getString(activity, "jallaren_not_support"));
                }
            }
        });

        // Looked up before `initAccountInfo`, which sets its adapter. The arrow listener above
        // reads the field only when clicked, so the earlier wiring is not affected.
        default_login_userlist = findViewById(JallaRenRes.getId(this,"default_login_userlist"));
        initAccountInfo();
        // Facebook setup runs once per creation, so that a later tap on the fb button can start
        // the login directly.
        JallaRenFbCtrl.instance().initFb(this);
    }

    /**
     * Legacy result path for logins that start their own activities with request codes. Only the
     * Google and Facebook codes are forwarded, and other codes are only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("kxd","default login onActivityResult, requestCode = "+requestCode);
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_GOOGLE_LOGIN_REQUEST_CODE){
            JallaRenGoogleLoginCtrl.instance().onActivityResult(requestCode, resultCode, data);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_FB_LOGIN_REQUEST_CODE){
            JallaRenFbCtrl.instance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Routes permission results by request code to the controller that asked. Codes not listed
     * here go only to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd","defaultlogin onRequestPermissionsResult");
        if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_FB){
            JallaRenFbCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_GOOGLE){
            JallaRenGoogleLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_DEFAULTLOGIN_VIEW){
            JallaRenLoginController.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_HuaWei){
            JallaRenExtendsApi.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }else if(requestCode == JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_Naver){
            JallaRenNaverLoginCtrl.instance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reloads saved accounts, sorts them by the element type's natural order, and fills the form
     * from entry 0. It also rebuilds the dropdown adapter and its item-click handler. A null list
     * leaves the form and dropdown untouched.
     */
    private void initAccountInfo(){
        userList = JallaRenUserDBManager.getInstance().getAllUserInfo();
        if(userList!=null){
            Collections.sort(userList);
            //接口默认使用列表0号位用户的账号密码
            firstUserInfo = userList.get(0);
            default_login_et_account.setTextColor(Color.BLACK);
            default_login_et_account.setText(firstUserInfo.getUserName());
            default_login_et_pwd.setTextColor(Color.BLACK);
            // A stored password of "0" means none is saved, so the field is cleared instead of
            // showing "0".
            if(!firstUserInfo.getPassword().equals("0")){
                default_login_et_pwd.setText(firstUserInfo.getPassword());
            }else{
                default_login_et_pwd.setText("");
            }
            // The adapter receives `userList` itself, not a copy, so its deletes and this
            // activity's item clicks act on one list.
            AccountBaseAdapter adapter = new AccountBaseAdapter(JallaRenDefaultLoginView.this,userList);
            default_login_userlist.setAdapter(adapter);
            default_login_userlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // `position` indexes the same sorted list the adapter shows, so the tapped row
                    // and the filled account match.
                    firstUserInfo = userList.get(position);
                    default_login_et_account.setTextColor(Color.BLACK);
                    default_login_et_account.setText(firstUserInfo.getUserName());
                    default_login_et_pwd.setTextColor(Color.BLACK);
                    if(!firstUserInfo.getPassword().equals("0")){
                        default_login_et_pwd.setText(firstUserInfo.getPassword());
                    }else{
                        default_login_et_pwd.setText("");
                    }
                    // After a pick the dropdown is normally open, so `is_clockwise` is false and
                    // the else branch hides the list and turns the arrow back to 0°.
                    if(is_clockwise){
                        default_login_userlist.setVisibility(View.VISIBLE);
                        fromRotate = 0;
                        toRotate = 180f;
                    }else{
                        default_login_userlist.setVisibility(View.GONE);
                        fromRotate = 180f;
                        toRotate = 0;
                    }
                    buttonAnimation();
                }
            });
        }
    }

    /**
     * Rotates the arrow about its centre from `fromRotate` to `toRotate` over 500 ms. When the
     * turn ends it flips `is_clockwise`. For example, opening sets 0→180, and afterwards
     * `is_clockwise` becomes false, so the next tap closes.
     */
    private void buttonAnimation() {
        animation = new RotateAnimation(fromRotate, toRotate, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);//设置动画持续时间
        // The view's own rotation is never changed, so `fillAfter` is what keeps the arrow at 180°
        // after the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the arrow and the list during the turn blocks a second toggle that
                // could start before `is_clockwise` has flipped.
                default_login_arrow.setEnabled(false);
                default_login_userlist.setEnabled(false);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (is_clockwise) {
                    is_clockwise = false;
                } else {
                    is_clockwise = true;
                }
                default_login_arrow.setEnabled(true);
                default_login_userlist.setEnabled(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        default_login_arrow.startAnimation(animation);
    }

    /**
     * For the back key it returns false without calling the superclass, so the base class never
     * handles that key here. All other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("kxd","onKeyDown 1 ");
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
            Log.d("kxd","onKeyDown KEYCODE_BACK 2 ");
            return false;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    /**
     * Turns the SDK's comma-separated type codes into button items. Codes 1, 3, 4, 5 and 6 map to
     * google, fb, quick, huawei and naver. Any other code is dropped.
     */
    private List<JallaRenLoginTypeItem> getLoginTypes(){
        List<JallaRenLoginTypeItem> items = new ArrayList<>();
        String[] login_types = JallaRenSDKImp.instance().getLoginTypes().split(",");
        // A separate copy, so reversing or swapping `list` does not touch `login_types`.
        List<String> list = new ArrayList<>(Arrays.asList(login_types));
        Log.d("kxd", "list = "+list);
        // Buttons appear in the reverse of the configured order. For example, "1,3,4" gives the
        // order 4, 3, 1.
        Collections.reverse(list);
        // `Arrays.asList` is backed by `login_types`, so this reverse also reverses that array.
        // `reversedTypes` then supplies the iteration order for the swaps below.
        List<String> reversedTypes = Arrays.asList(login_types);
        Collections.reverse(reversedTypes);
        // 开启naver时，把google、naver、游客移到固定位置
        if(list.contains("6")){
            // Places code 1 at slot 0, code 6 at slot 1 and code 4 at slot 2, re-finding each
            // code's current index before every swap. For example, "1,3,4,6" reverses to
            // [6,4,3,1]. Then 6 goes from 0 to 1 giving [4,6,3,1], 4 goes from 0 to 2 giving
            // [3,6,4,1], and 1 goes from 3 to 0 giving [1,6,4,3].
            for(String type : reversedTypes){
                int index = list.indexOf(type);
                if(type.equals("1")){
                    Collections.swap(list, index,0);
                }else if(type.equals("4") && list.size() > 2){
                    Collections.swap(list, index,2);
                }else if(type.equals("6") && list.size() > 1){
                    Collections.swap(list, index,1);
                }
            }
        }
        Log.d("kxd", "list2 = "+list);
        // Items keep the order of `list`, and that order is the grid's left-to-right order.
        for(String type : list){
            Log.d("kxd", "item = "+type);
            if(type.equals("1")){
                JallaRenLoginTypeItem item = new JallaRenLoginTypeItem();
                item.type = "google";
                item.name = "Google";
                item.drawable_id = JallaRenRes.getDrawableId(activity,"jallaren_google_btn");
                items.add(item);
            }else if(type.equals("3")){
                JallaRenLoginTypeItem item = new JallaRenLoginTypeItem();
                item.type = "fb";
                item.name = "Facebook";
                item.drawable_id = JallaRenRes.getDrawableId(activity,"jallaren_fb_btn");
                items.add(item);
            }else if(type.equals("4")) {
                JallaRenLoginTypeItem item = new JallaRenLoginTypeItem();
                item.type = "quick";
                item.name = JallaRenRes.getString(activity, "jallaren_user_tourist");
                item.drawable_id = JallaRenRes.getDrawableId(activity, "jallaren_quicklogin_btn");
                items.add(item);
            }else if(type.equals("5")) {
                JallaRenLoginTypeItem item = new JallaRenLoginTypeItem();
                item.type = "huawei";
                item.name = JallaRenRes.getString(activity, "jallaren_user_huawei");
                item.drawable_id = JallaRenRes.getDrawableId(activity, "jallaren_huawei_btn");
                items.add(item);
            }else if(type.equals("6")){
                JallaRenLoginTypeItem item = new JallaRenLoginTypeItem();
                item.type = "naver";
                item.name = JallaRenRes.getString(activity, "jallaren_user_naver");
                item.drawable_id = JallaRenRes.getDrawableId(activity, "jallaren_naver_btn");
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Dropdown rows over the shared saved-account list. Each row shows name and last login time
     * and has a delete button that updates the database, the list and, when needed, the form.
     */
    private class AccountBaseAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Activity context;
        private List<JallaRenUserInfo> data;

        public AccountBaseAdapter(Activity context, List<JallaRenUserInfo> data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Row lookups by item or id are not supported. The activity's click handler reads
            // `userList` by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses a recycled row through its `ListItem` tag, so `findViewById` runs only when a row
         * is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // 自定义视图
            ListItem listItem = null;
            if (convertView == null) {
                convertView = inflater.inflate(JallaRenRes.getLayoutId(context, "jallaren_account_info"), null);
                listItem = new ListItem();
                listItem.name = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_user_name"));
                listItem.lasttime = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_lasttime"));
                listItem.delete = convertView.findViewById(JallaRenRes.getId(context,"default_login_list_delete_user"));
                convertView.setTag(listItem);
            } else {
                listItem = (ListItem) convertView.getTag();
            }

            JallaRenUserInfo userInfo = data.get(position);
            listItem.name.setTextColor(0xFF737373);
            // Both texts are built from format strings in resources, with the username or
            // formatted date put into the placeholder.
            listItem.name.setText(String.format(JallaRenRes.getString(context,"jallaren_userlist_name"),userInfo.getUserName()));
            listItem.lasttime.setTextColor(0xFF737373);
            // The stored login time must be a numeric epoch string, because `Long.parseLong`
            // throws on anything else.
            listItem.lasttime.setText(String.format(JallaRenRes.getString(context,"jallaren_userlist_time"),JallaRenTimeTool.timeStampToDate(Long.parseLong(userInfo.getLoginTime()),null)));
            String username = userInfo.getUserName();
            // A new listener is set on every bind, so the captured `position` and `userInfo` are
            // those of the row's current contents.
            listItem.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The database delete runs first, and then the in-memory list is updated to
                    // match.
                    JallaRenUserDBManager.getInstance().deleteUserInfo(userInfo.getUserName());
                    Log.d("kxd", "username = "+username);
                    Log.d("kxd", "et_user = "+default_login_et_account.getText().toString());
                    // Compared with the untrimmed account text. If the deleted account is the one
                    // in the form, the form moves to the new entry 0, and if none are left it is
                    // cleared.
                    if(username.equals(default_login_et_account.getText().toString())){
                        data.remove(position);
                        if (data.size() > 0) {
                            firstUserInfo = data.get(0);
                            default_login_et_account.setTextColor(Color.BLACK);
                            default_login_et_account.setText(firstUserInfo.getUserName());
                            default_login_et_pwd.setTextColor(Color.BLACK);
                            if(!firstUserInfo.getPassword().equals("0")){
                                default_login_et_pwd.setText(firstUserInfo.getPassword());
                            }else{
                                default_login_et_pwd.setText("");
                            }
                        }else{
                            default_login_et_account.setText("");
                            default_login_et_pwd.setText("");
                            // With no accounts left, the dropdown is hidden and the arrow is
                            // turned from 180° back to 0°, assuming the list was open while the
                            // delete was tapped.
                            default_login_userlist.setVisibility(View.GONE);
                            fromRotate = 180f;
                            toRotate = 0;
                            buttonAnimation();
                        }
                    }else{
                        // Deleting an account that is not shown leaves the form as it is. Only an
                        // emptied list clears it and closes the dropdown.
                        data.remove(position);
                        if(data.size()==0){
                            default_login_et_account.setText("");
                            default_login_et_pwd.setText("");
                            default_login_userlist.setVisibility(View.GONE);
                            fromRotate = 180f;
                            toRotate = 0;
                            buttonAnimation();
                        }
                    }
                    // Redraws rows so positions match the shortened list, which also rebinds each
                    // row's delete listener with its new position.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Holds a row's three views, stored as the row's tag to skip repeated lookups.
         */
        public final class ListItem {
            public TextView name;
            public TextView lasttime;
            public ImageView delete;
        }
    }
}
