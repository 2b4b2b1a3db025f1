/*
 * A Dialog used as an overlay. onCreate builds an ImageView from the custom float bitmap held by
 * JallaRenSDKImp, or from the packaged drawable if there is none, and then places the window. The
 * token is read when the ball is tapped, so setAccessToken can be called after show and the newest
 * value is used.
 */
package com.jallaren.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.tools.JallaRenRes;

/**
 * The float ball over the game: x pixels from the left, at yRatio of the screen height. A tap
 * opens the user center with the current token. Touches and keys outside it reach the game.
 */
public class JallaRenFloatDialog extends Dialog {
    private final Activity activity;
    private final int x;
    private final float yRatio;
    /**
     * Null until setAccessToken is called, so a tap before then starts the user center with a null
     * extra.
     */
    private String accessToken;

    public JallaRenFloatDialog(Activity activity, int x, float yRatio) {
        super(activity, JallaRenRes.getStyleId(activity, "JallaRen_Activity_Dialog"));
        this.activity = activity;
        this.x = x;
        this.yRatio = yRatio;
        // A tap outside the ball must not close it, because the ball stays on screen while the
        // game is played.
        setCanceledOnTouchOutside(false);
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView ball = new ImageView(activity);
        // Read in onCreate, which runs once per dialog instance, on its first show.
        Bitmap bitmap = JallaRenSDKImp.instance().getJallaRenNormalFloat();
        if (bitmap != null) {
            ball.setImageBitmap(bitmap);
        } else {
            ball.setImageResource(JallaRenRes.getDrawableId(activity, "jallaren_float_ball"));
        }
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, JallaRenUserCenter.class);
                intent.putExtra("accessToken", accessToken);
                activity.startActivity(intent);
            }
        });
        setContentView(ball);

        Window window = getWindow();
        // NOT_TOUCH_MODAL passes touches outside the ball to the activity below, and NOT_FOCUSABLE
        // leaves key input with the game.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Without clearing DIM_BEHIND, the game would be darkened behind the ball.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = window.getAttributes();
        // LEFT|TOP makes x and y offsets from the top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = x;
        // y is worked out from the current screen height, e.g. yRatio 0.3 on a screen 2000 pixels
        // high gives y 600.
        params.y = (int) (activity.getResources().getDisplayMetrics().heightPixels * yRatio);
        window.setAttributes(params);
    }
}
