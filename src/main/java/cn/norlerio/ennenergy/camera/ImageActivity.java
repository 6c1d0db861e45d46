/*
 * Shows a picture read from the public Pictures/nbinpic folder in a crop view, then scales the
 * user's crop to a fixed 1024 by 400 bitmap and writes it as a PNG into the same folder before
 * closing. onCreate decodes the bitmap once and shares it, through final locals, with two
 * handlers. A one-shot layout listener sizes the picture to the view. A button handler crops,
 * scales and saves it. readpic and createFileIfNeed build the folder paths that both steps use.
 */
package cn.norlerio.ennenergy.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

import com.edmodo.cropper.CropImageView;
import com.norlerio.ui.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageActivity extends BaseActivity {
    private static final String TAG = "ImageActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the base screen's detail area, so super.onCreate must have run
        // first to look that container up.
        this.setDetaileView(LayoutInflater.from(this).inflate(R.layout.activity_image, null));
        this.setTitleView("裁剪");
        this.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final CropImageView cropImageView = (CropImageView) this.findViewById(R.id.CropImageView);
        final ViewTreeObserver vto = cropImageView.getViewTreeObserver();
        // Decoded once and shared by both handlers below; it is null when the file is missing or
        // cannot be decoded, and both handlers check for that.
        final Bitmap bit = readpic("hello.png");
        // The view has no size until layout, so sizing waits for this callback instead of reading
        // getWidth directly in onCreate.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistered at once, so later layout passes do not rescale the picture and
                // reset the crop.
                cropImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float width;
                CustomToast.showShort("请按住边框线裁剪图片");
                // Narrow views, or a picture that could not be read, get the bitmap as is. Wider
                // views get it stretched to the view size.
                if (bit == null || cropImageView.getWidth() < 1024) {
                    // set the Bitmap
                    cropImageView.setImageBitmap(bit);
                } else {
                    int bmpWidth = bit.getWidth();
                    int bmpHeight = bit.getHeight();
                    width = cropImageView.getWidth();
                    float ypic = cropImageView.getHeight();
                    // Separate x and y factors make the copy exactly fill the view, so the aspect
                    // ratio is not kept. For a 1024 by 768 picture, a 2048 by 1536 view gives 2.0
                    // and 2.0, but a 1200 by 1600 view gives about 1.17 and 2.08.
                    float scaleWidth = width / bmpWidth;
                    float scaleHeight = ypic / bmpHeight;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    // The true flag filters while scaling, for a smoother result.
                    Bitmap b = Bitmap.createBitmap(bit, 0, 0, bmpWidth, bmpHeight, matrix, true);
                    // set the Bitmap
                    cropImageView.setImageBitmap(b);
                }
            }
        });

        this.findViewById(R.id.image_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a picture there is nothing to crop.
                if (bit == null) {
                    return;
                }
                float xpic;
                float ypic;
                // Cropped from what the view currently shows, which on wide views is the stretched
                // copy rather than the file's own pixels.
                Bitmap bitmap0 = cropImageView.getCroppedImage();
                int bmpWidth = bitmap0.getWidth();
                int bmpHeight = bitmap0.getHeight();
                // 定義预转换成的图片的宽度和高度
                xpic = 1024;
                ypic = 400;
                // Whatever the crop's shape, the output is always 1024 by 400. A 512 by 200 crop
                // scales by 2.0 both ways, while a 300 by 300 crop scales by about 3.41 and 1.33
                // and is distorted.
                float scaleWidth = xpic / bmpWidth;
                float scaleHeight = ypic / bmpHeight;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap b = Bitmap.createBitmap(bitmap0, 0, 0, bmpWidth, bmpHeight, matrix, true);
                Log.i(TAG, "bitmap0.getWidth" + b.getWidth() + "::bitmap0.getHeight" + b.getHeight());
                File file;
                try {
                    // Overwrites slue.png in the same folder the source picture is read from.
                    file = createFileIfNeed("slue.png");
                    FileOutputStream foutput = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    b.compress(Bitmap.CompressFormat.PNG, 100, foutput);
                    foutput.close();
                    // The screen closes only after a successful write; on failure it stays open
                    // and shows a toast.
                    finish();
                } catch (IOException e) {
                    e.printStackTrace();
                    CustomToast.showShort("图片保存失败");
                }
            }
        });

    }


    // get and read the picture
    private Bitmap readpic(String cameraPicName) {
        // get path from SD card, read picture
        File absoluteFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Resolves Pictures/nbinpic/<name> under public external storage.
        return BitmapFactory.decodeFile(absoluteFile.getAbsolutePath() + "/nbinpic/" + cameraPicName);
    }

    /**
     * Returns Pictures/nbinpic/<fileName>, creating the folder and an empty file when absent. The
     * result of mkdirs is not checked.
     */
    private File createFileIfNeed(String fileName) throws IOException {

        File pictureFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String photoDir = pictureFileDir.getAbsolutePath() + "/nbinpic";
        File dirFile = new File(photoDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(photoDir, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        Log.i(TAG, photoDir);
        return file;
    }

}
