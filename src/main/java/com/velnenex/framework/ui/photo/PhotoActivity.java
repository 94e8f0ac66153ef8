package com.velnenex.framework.ui.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.velnenex.framework.ui.photo.listener.PhotoSelectListener;
import com.velnenex.framework.ui.photo.model.PhotoModel;
import com.velnenex.framework.ui.photo.model.PhotoSelectOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo picker: asks the system gallery for an image, stores a compressed JPEG copy in the cache
 * folder and reports it to the listener given to enterActivity().
 */
public class PhotoActivity extends Activity {
    static final int REQUEST_PICK = 1001;
    private static final String KEY_OPTIONS = "options";
    private static PhotoSelectListener pendingListener;

    public static void enterActivity(Context context, List selected, PhotoSelectOptions options,
                                     PhotoSelectListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, PhotoActivity.class);
        intent.putExtra(KEY_OPTIONS, options);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, REQUEST_PICK);
            } catch (Exception e) {
                deliverCancel();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = compress(data.getData());
        }
        if (path == null) {
            deliverCancel();
            return;
        }
        PhotoSelectListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            List<PhotoModel> models = new ArrayList<PhotoModel>();
            models.add(new PhotoModel(data.getData().toString(), path));
            List<String> paths = new ArrayList<String>();
            paths.add(path);
            listener.onResultSelect(models);
            listener.onResultSelectCompressPath(paths);
        }
        finish();
    }

    private void deliverCancel() {
        PhotoSelectListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) {
            listener.onCancel();
        }
        finish();
    }

    /** JPEG copy (quality 80) in cache/photo; null when the image cannot be read. */
    private String compress(Uri uri) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            File dir = new File(getCacheDir(), "photo");
            dir.mkdirs();
            File file = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
