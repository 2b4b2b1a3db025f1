// Stand-in for the Facebook SDK's ShareDialog: starts the share page for result and reads its answer through the CallbackManager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {

    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;
    private int requestCode = 0xface + 1;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(requestCode, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra(EXTRA_POST_ID) == null) {
                callback.onError(new FacebookException("share result without post id"));
            } else {
                callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
            }
        });
    }

    public static boolean canShow(Class<?> contentType) {
        // True for link content alone, with no check that a dialog can open. The SDK also checks
        // that.
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent("com.facebook.SHARE");
        intent.putExtra(EXTRA_CONTENT_URL, String.valueOf(content.getContentUrl()));
        intent.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
