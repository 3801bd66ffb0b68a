/*
 * Does all its work in the constructor: it renders two text lines onto a white 600×240 ARGB
 * bitmap, picks a folder and writes the bitmap there as account_<name>.png. No state is kept, so
 * creating the object is the same as saving the picture.
 */
package com.bradara.sdk.view.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Draws the new account ("mUserName") and password ("mPassword") on a picture and saves it as a
 * PNG in the app's pictures folder.
 */
public class SaveAccountView {

    public SaveAccountView(Context context, Map<String, String> account) {
        String user = account.get("mUserName");
        Bitmap bitmap = Bitmap.createBitmap(600, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        // Baselines at y=100 and y=180 with 40 px text keep both lines inside the 240 px height.
        canvas.drawText("账号: " + user, 30, 100, paint);
        canvas.drawText("密码: " + account.get("mPassword"), 30, 180, paint);
        // getExternalFilesDir returns null when shared storage is unavailable, and the internal
        // files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // try-with-resources closes the stream even when compress fails. A name of "player1" gives
        // account_player1.png, and a missing name gives account_null.png. A write error is only
        // logged, so the caller gets no signal.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "account_" + user + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("SaveAccountView", "save failed", e);
        }
    }
}
