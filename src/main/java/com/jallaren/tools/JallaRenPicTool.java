/*
 * Saves images of account details to the app's external files directory and then registers them
 * with the device gallery. saveAccountPic renders an existing view, found by its resource name,
 * into a screen-sized bitmap, while createPic draws a 400 by 400 card with the game name, account
 * and password. Both methods name the file with a yyyyMMddHHmmss timestamp, write it as PNG,
 * insert a copy into MediaStore and broadcast a media-scan intent for the file.
 */
package com.jallaren.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JallaRenPicTool {
    public static void saveAccountPic(Activity activity, String picPrefix, String layoutId) {
        // 获取屏幕的宽和高
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The bitmap takes the default display's size, not the view's own size, so any part of the
        // view beyond the screen bounds is cut off.
        int windowWidth = wm.getDefaultDisplay().getWidth();
        int windowHeight = wm.getDefaultDisplay().getHeight();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = format.format(new Date(System.currentTimeMillis()));

        // For a prefix acct the name is jallaren_acct_, then the 14-digit time, then .png, so
        // saves made within the same second share one name.
        String bitName = "jallaren_"+ picPrefix + "_"   + timeStamp + ".png";
        //将图片存储在app私有目录:/sdcard/Android/data/packageName/files/
        String filepath = activity.getExternalFilesDir(null).getPath()+"/"+ bitName;
        //按名称找到需要截图的视图
        View dialog = activity.findViewById(activity.getResources().getIdentifier(layoutId,"id",activity.getPackageName()));

        //以屏幕的宽和高创建一个Bitmap
        Bitmap mBitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        // findViewById returns null when the activity has no view with that resource name, and
        // this draw call needs a real view.
        dialog.draw(canvas);

        FileOutputStream fos = null;
        File picFile = new File(filepath);
        // If the file cannot be opened, the method returns before writing, inserting into the
        // gallery or broadcasting.
        try {
            fos = new FileOutputStream(picFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        try {
            fos.close();
            // insertImage adds a separate copy to the shared image store; the file in the private
            // files directory stays where it is.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), picFile.getAbsolutePath(), bitName, null);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //通知图库更新
        Uri uri = Uri.fromFile(picFile);
        // The scan broadcast asks the media scanner to index the written file so the gallery picks
        // it up.
        Intent scannerIntent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        activity.sendBroadcast(scannerIntent);
    }
    public static void createPic(Activity activity,String gamename,String account, String password) {

        int width = 400;
        int height = 400;
        //create a bitmap object
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);

        //create a Paint
        Paint textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(20);
        textPaint.setTextSize(50);

        canvas.drawColor(Color.WHITE);

        // Text baselines sit at y 50, 150 and 250 with sizes 50, 25 and 15. Strings are not
        // wrapped, so long values can run past the 400-pixel edge.
        canvas.drawText(gamename, 50, 50, textPaint);

        textPaint.setTextSize(25);
        // The labels come from the jallaren_account and jallaren_password string resources and are
        // followed by a full-width colon.
        canvas.drawText(JallaRenRes.getString(activity,"jallaren_account") + "：" + account, 10, 150, textPaint);

        textPaint.setTextSize(15);
        canvas.drawText(JallaRenRes.getString(activity,"jallaren_password") + "："+password, 10, 250, textPaint);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = format.format(new Date(System.currentTimeMillis()));

        // Unlike saveAccountPic, this name has no jallaren_ prefix and starts directly with the
        // game name.
        String bitName = gamename + timeStamp + ".png";
        //将图片存储在app私有目录:/sdcard/Android/data/packageName/files/
        String filepath = activity.getExternalFilesDir(null).getPath()+"/"+ bitName;
        FileOutputStream fos = null;
        // A failure while opening, writing or closing the file returns before any gallery step
        // runs.
        try {
            fos = new FileOutputStream(filepath);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File picFile = new File(filepath);
        try {
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), picFile.getAbsolutePath(), bitName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //通知图库更新
        Uri uri = Uri.fromFile(picFile);
        Intent scannerIntent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        activity.sendBroadcast(scannerIntent);
    }
}
