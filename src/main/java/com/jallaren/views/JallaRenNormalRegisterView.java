/*
 * An Android activity for account registration. It collects a username, two password entries, an
 * optional picture code and an agreement checkbox, and passes them to JallaRenLoginController. On
 * success it saves an account picture once storage permission is granted, then returns result code
 * 2 with the username and password. Back and close return code 1 instead. When storage permission
 * is missing, the flow pauses on a permission request and finishes in onRequestPermissionsResult.
 * The agreement text carries two tappable links that open web dialogs, and the picture-code row
 * appears only when JallaRenStatus.isOpenPicCodeAuth is set.
 */
package com.jallaren.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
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
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.utils.JallaRenSDKConstants;
import com.jallaren.views.zdy.JallaRenEditText;

import org.json.JSONObject;

public class JallaRenNormalRegisterView extends JallaRenBaseActivity {

    /**
     * Holds this activity so the anonymous listeners and callbacks below can reach it, since
     * inside them `this` is the listener object.
     */
    private Activity activity;

    private JallaRenEditText jallaren_normal_register_view_et_user;
    private JallaRenEditText jallaren_normal_register_view_et_pwd1;
    private JallaRenEditText jallaren_normal_register_view_et_pwd2;
    private Button jallaren_normal_register_view_back;
    private Button jallaren_normal_register_view_close;
    private Button jallaren_normal_register_view_bt_register;

    private TextView jallaren_normal_register_agree_text;
    private CheckBox jallaren_normal_register_checkbox;

    /**
     * Row holding the picture-code input, image and refresh button; onCreate hides it entirely
     * when picture-code auth is off.
     */
    private RelativeLayout jallaren_normal_register_view_rl_piccode;
    private JallaRenEditText jallaren_normal_register_view_et_piccode;
    private ImageView jallaren_normal_register_view_piccode_iv;
    private ImageView jallaren_normal_register_view_refresh_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(JallaRenRes.getLayoutId(this, "jallaren_normal_register_view"));
        activity = this;
        // This activity is published as the current one in the shared JallaRenStatus.
        JallaRenStatus.instance().currentActivity = activity;
        jallaren_normal_register_view_et_user = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_et_user"));
        jallaren_normal_register_view_et_pwd1 = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_et_pwd1"));
        jallaren_normal_register_view_et_pwd2 = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_et_pwd2"));

        jallaren_normal_register_view_back = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_back"));
        // Back and close behave identically: result code 1 with only the "type" extra, so the
        // caller can tell a cancel from a completed registration (code 2).
        jallaren_normal_register_view_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(1, intent);
                finish();
            }
        });

        jallaren_normal_register_view_close = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_close"));
        jallaren_normal_register_view_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                setResult(1, intent);
                finish();
            }
        });

        jallaren_normal_register_view_bt_register = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_bt_register"));
        jallaren_normal_register_view_bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All field values are read at tap time, not when the listener is attached. The
                // checkbox and picture-code fields are assigned further down in onCreate, which is
                // fine because no tap can arrive before onCreate returns. The username and picture
                // code are trimmed, but both passwords are passed exactly as typed.
                JallaRenLoginController.instance().startEmailRegisterCtrlWithoutCode(activity, jallaren_normal_register_view_et_user.getText().toString().trim(), jallaren_normal_register_view_et_pwd1.getText().toString(), jallaren_normal_register_view_et_pwd2.getText().toString(), jallaren_normal_register_view_et_piccode.getText().toString().trim(), jallaren_normal_register_checkbox.isChecked(), new JallaRenRegisterCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // The success work touches views, permission checks and finish(), so it is
                        // posted to the UI thread rather than run on whichever thread delivers the
                        // callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final String[] save_permissions = JallaRenUtils.getStoragePermission(activity);
                                // Only the first entry of the returned permission array is
                                // checked, but the whole array is requested below.
                                if (ContextCompat.checkSelfPermission(activity, save_permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                                    // A tips dialog is shown first, and the system request fires
                                    // only when an item in it is clicked; the outcome then arrives
                                    // in onRequestPermissionsResult under the register-view
                                    // request code.
                                    JallaRenUtils.showStorageTips(activity, new JallaRenOnItemClickListener() {
                                        @Override
                                        public void onClicked(int index) {
                                            ActivityCompat.requestPermissions(activity, save_permissions, JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW);
                                        }
                                    });

                                } else {
                                    // This save, toast and result sequence is repeated in
                                    // onRequestPermissionsResult for the granted case; both copies
                                    // must stay in step so the caller gets the same extras either
                                    // way.
                                    JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_normal_register_cl");
                                    JallaRenToast.showMsg(getApplicationContext(), JallaRenRes.getString(activity, "jallaren_register") + JallaRenRes.getString(activity, "jallaren_pic_save_success"));
                                    Intent intent = new Intent();
                                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                                    intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                                    intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                                    // Result code 2 with "username" and "password" extras is what
                                    // the caller receives for a completed registration.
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

        jallaren_normal_register_checkbox = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_checkbox"));
        jallaren_normal_register_agree_text = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_agree_text"));
        jallaren_normal_register_agree_text.setText(privacyContentHandler());
        // LinkMovementMethod is what lets the ClickableSpans receive taps, and a transparent
        // highlight stops a colored box flashing over a link while it is pressed.
        jallaren_normal_register_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        jallaren_normal_register_agree_text.setHighlightColor(Color.TRANSPARENT);

        jallaren_normal_register_view_rl_piccode = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_rl_piccode"));
        jallaren_normal_register_view_et_piccode = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_et_piccode"));

        jallaren_normal_register_view_piccode_iv = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_piccode_iv"));
        jallaren_normal_register_view_refresh_iv = findViewById(JallaRenRes.getId(this, "jallaren_normal_register_view_refresh_iv"));

        jallaren_normal_register_view_refresh_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicCode();
            }
        });
        Log.d("kxd", "JallaRenStatus.instance().isOpenPicCodeAuth = " + JallaRenStatus.instance().isOpenPicCodeAuth);
        // When picture-code auth is on, the first image is fetched right away; after that, only
        // the refresh button fetches a new one.
        if (!JallaRenStatus.instance().isOpenPicCodeAuth) {
            jallaren_normal_register_view_rl_piccode.setVisibility(View.GONE);
        } else {
            getPicCode();
        }
    }

    /**
     * Asks the controller for a picture code, decodes the "image" field from Base64 into a Bitmap
     * and shows it on the UI thread. The failure callback does nothing, so any image already shown
     * stays in place.
     */
    private void getPicCode() {
        JallaRenLoginController.instance().getPicCodeCtrl(activity, new JallaRenCommonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                String imgString = response.optString("image");
                // Skip the data URI prefix before the Base64 payload
                byte[] imageBytes = Base64.decode(imgString.substring(22), Base64.DEFAULT);
                // BitmapFactory returns null when the bytes are not a decodable image, in which
                // case setImageBitmap clears the view.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jallaren_normal_register_view_piccode_iv.setImageBitmap(bitmap);
                    }
                });

            }

            @Override
            public void onFailed(String code, String msg, String extra) {

            }
        });
    }

    /**
     * Builds the agreement text with two styled, tappable ranges. Each range is found by searching
     * the title for a link label, then gets a click handler and a color span. Returns null when
     * the title resource is absent.
     */
    private SpannableString privacyContentHandler() {
        String title = JallaRenRes.getString(this, "jallaren_policy_title");
        if (title == null) {
            return null;
        }

        final String yhxy_str = JallaRenRes.getString(this, "jallaren_user_agreement");
        final String yszc_str = JallaRenRes.getString(this, "jallaren_privacy_policy");
        int yhxy_start = title.indexOf(yhxy_str);
        int yszc_start = title.indexOf(yszc_str);
        Log.d("kxd", "yhxy_start = " + yhxy_start);
        Log.d("kxd", "yszc_start = " + yszc_start);
        SpannableString spannableString = new SpannableString(title);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed or inserted at either edge of the range from
        // joining the link.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yhxy click");

                // The document URL joins the base from JallaRenAppInfo.getXYUrl with a
                // per-document path resource.
                new JallaRenWebXieYiDialog(activity, yhxy_str, JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_yhxy_url")).show();

            }

            // super applies the default link color and underline; the underline is then switched
            // off, and the color comes from the ForegroundColorSpan set on the same range.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yhxy click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yhxy_start, yhxy_start + yhxy_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The color span covers exactly the clickable range, so the colored text and the tappable
        // area match.
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)), yhxy_start, yhxy_start + yhxy_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Log.d("kxd", "yszc click");
                // Same pattern as the first link, but it opens a different path resource under the
                // same base URL.
                new JallaRenWebXieYiDialog(activity, yszc_str, JallaRenAppInfo.getXYUrl(activity) + JallaRenRes.getString(activity, "jallaren_ysxy_url")).show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                Log.d("kxd", "yszc click updateDrawState");
                ds.setUnderlineText(false);
            }
        }, yszc_start, yszc_start + yszc_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0, 153, 204)), yszc_start, yszc_start + yszc_str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Completes the registration flow paused by the storage permission request; other request
     * codes pass through untouched. A grant saves the picture and returns code 2. A denial either
     * ends the process (when is_exit is set) or returns code 2 without saving a picture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("kxd", "registerview onRequestPermissionsResult");
        switch (requestCode) {
            case JallaRenSDKConstants.JallaRenSDK_PERMISSION_REQUEST_CODE_REGISTER_VIEW:
                // An empty grantResults array, which Android delivers when the request is
                // interrupted, falls into the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    JallaRenPicTool.saveAccountPic(activity, JallaRenRes.getString(activity, "jallaren_register"), "jallaren_normal_register_cl");
                    JallaRenToast.showMsg(getApplicationContext(), JallaRenRes.getString(activity, "jallaren_register") + JallaRenRes.getString(activity, "jallaren_pic_save_success"));
                    Intent intent = new Intent();
                    intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                    intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                    intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                    activity.setResult(2, intent);
                    activity.finish();

                } else {
                    if (JallaRenStatus.instance().is_exit) {
                        activity.finish();
                        // After finish(), the process is killed outright and System.exit follows,
                        // so nothing after this point in the app runs.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    } else {
                        // On denial, registration is still reported to the caller with the same
                        // extras, but no picture is saved and no toast is shown.
                        Intent intent = new Intent();
                        intent.putExtra("type", JallaRenSDKConstants.JallaRenSDK_RESULT_TYPE_REGISTER);
                        intent.putExtra("username", jallaren_normal_register_view_et_user.getText().toString().trim());
                        intent.putExtra("password", jallaren_normal_register_view_et_pwd1.getText().toString());
                        activity.setResult(2, intent);
                        activity.finish();
                    }
                }
                break;
        }
    }


}
