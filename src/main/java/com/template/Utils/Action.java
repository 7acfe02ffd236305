/*
 * Carries out one chosen action on a post's displayed photo: share it, save it to the gallery, or
 * set it as the wallpaper. A caller first picks the mode with setAction, then calls run, which
 * switches on the stored mode and casts the image object to ImageView. Until setAction is called
 * the mode is null, and switching on a null enum throws NullPointerException. The stored Context
 * is used to start the share chooser, show toasts and build the wallpaper dialog.
 */
package com.template.Utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.template.Model.Post;
import com.template.R;

import java.io.File;
import java.io.FileOutputStream;

public class Action {

    /**
     * INIT selects no work: run falls through to the default branch and returns.
     */
    public enum Actions {INIT, SHAREPHOTO, DOWNLOADPHOTO, SETWALLPAPER}

    private Context mContext;
    private Actions mAction;

    public Action(Context context){
        mContext = context;
    }

    public void setAction(Actions action) {
        mAction = action;
    }

    /**
     * For the three active modes itemImg must be an ImageView, or the cast throws
     * ClassCastException; item is read only by DOWNLOADPHOTO, for the saved image's title.
     */
    public void run(Post item, Object itemImg) {
        switch (mAction) {
            case SHAREPHOTO:
                shareAction((ImageView) itemImg);
                break;
            case DOWNLOADPHOTO:
                downloadPhotoAction(item, (ImageView) itemImg);
                break;
            case SETWALLPAPER:
                setWallpaperAction((ImageView) itemImg);
                break;
            default:
                break;
        }
    }

    private void shareAction(ImageView photoView) {
        // With the drawing cache on, getDrawingCache renders what the view currently shows into a
        // bitmap; both exit paths call destroyDrawingCache to release it.
        photoView.setDrawingCacheEnabled(true);
        Bitmap bitmap = photoView.getDrawingCache();
        File root = Environment.getExternalStorageDirectory();

        // The file name is fixed, so each share overwrites the previous file. If writing fails,
        // the exception is logged and no chooser opens.
        File cachePath = new File(root.getAbsolutePath()+"/DCIM/Camera/image.jpg");
        try {
            cachePath.createNewFile();
            FileOutputStream ostream = new FileOutputStream(cachePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (Exception e) {
            e.printStackTrace();
            photoView.destroyDrawingCache();
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        // The chooser receives a file Uri to the written JPEG, not the bitmap itself.
        Uri uri = Uri.fromFile(cachePath);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        mContext.startActivity(Intent.createChooser(share, "Share via"));

        // Cleanup runs only after the chooser has been launched.
        photoView.destroyDrawingCache();
        bitmap.recycle();
    }

    private void downloadPhotoAction(Post item, ImageView itemImg) {
        // Unlike sharing, this uses the drawable's own bitmap, so the drawable must be a
        // BitmapDrawable or the cast fails.
        Bitmap bmp = ((BitmapDrawable)itemImg.getDrawable()).getBitmap();
        // insertImage returns null when the gallery refused the image; the toast is for success only.
        if (MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bmp, item.getTitle(), null) != null) {
            Toast.makeText(mContext, mContext.getString(R.string.storeimagetoast), Toast.LENGTH_LONG).show();
        }
    }

    private void setWallpaperAction(ImageView itemImg) {
        final Bitmap bmp = ((BitmapDrawable)itemImg.getDrawable()).getBitmap();
        final WallpaperManager manager = WallpaperManager.getInstance(mContext);

        // The wallpaper changes only when the user confirms; bmp and manager are final so the
        // listener can capture them.
        new AlertDialogWrapper.Builder(mContext)
        .setTitle(R.string.setwallpaper)
        .setMessage(R.string.setwallpaperdialog)
        .setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            try {
                manager.setBitmap(bmp);
                Toast.makeText(mContext, mContext.getString(R.string.setwallpapertoast), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                // A failure in setBitmap is only logged, and the success toast is skipped.
                e.printStackTrace();
            }
            }})
        .setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }})
        .show();
    }
}
