/*
 * A lazily built singleton whose showCaptcha builds a dialog with an image above a text field and
 * shows it. It then fetches the captcha picture for the given phone on an AsyncTask, and the
 * picture goes into the dialog's image once decoded. The typed text goes to the ResultCallback
 * when the positive button is pressed.
 */
package com.velnenex.ui.activity.user.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnenex.account.http.AccountEndpoint;
import com.velnenex.framework.ui.callback.ResultCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks for the picture captcha when the server answers 11000110. The text typed is the ticket
 * that goes with the repeated request; the server checks it.
 */
public class CaptchaController {
    private static CaptchaController instance;

    public static synchronized CaptchaController getInstance() {
        if (instance == null) {
            instance = new CaptchaController();
        }
        return instance;
    }

    public AlertDialog showCaptcha(Activity activity, Object extra, String phone, final ResultCallback callback) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(activity);
        final EditText input = new EditText(activity);
        input.setHint("请输入图片中的验证码");
        layout.addView(image);
        layout.addView(input);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("请输入验证码")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String ticket = input.getText().toString().trim();
                        // Empty input is dropped and the dialog still closes; cancelling never
                        // reaches the callback either.
                        if (ticket.length() > 0 && callback != null) {
                            callback.onResult(ticket);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // Shown before the fetch starts, so the dialog appears at once and the picture fills in
        // later.
        dialog.show();
        loadImage(image, phone);
        return dialog;
    }

    private void loadImage(final ImageView image, final String phone) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                HttpURLConnection conn = null;
                try {
                    // The phone is URL-encoded as a query parameter; null is sent as an empty
                    // value.
                    String url = AccountEndpoint.CAPTCHA.getUrl() + "?phone="
                            + URLEncoder.encode(phone == null ? "" : phone, "UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting gives up after 10000 ms.
                    conn.setConnectTimeout(10000);
                    InputStream in = conn.getInputStream();
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Any network or decode failure ends as null, and a null bitmap leaves the
                    // image empty.
                    return null;
                } finally {
                    // finally runs after decodeStream has read the body, so the disconnect comes
                    // only once decoding is done.
                    if (conn != null) conn.disconnect();
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) image.setImageBitmap(bitmap);
            }
        }.execute();
    }
}
