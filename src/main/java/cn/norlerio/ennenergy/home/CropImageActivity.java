/*
 * Lets the user crop the image whose Uri arrives as the launching intent's data, then returns the
 * saved crop to the caller. onCreate reads the source, sets the layout, builds the toolbar,
 * prepares a save Uri under the app's external pictures directory and then loads the image into
 * the crop view. Tapping the right toolbar text crops and saves to that Uri. On save success the
 * output Uri is returned with RESULT_OK; every other exit sets no result.
 */
package cn.norlerio.ennenergy.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import cn.norlerio.ennenergy.R;
import cn.norlerio.ennenergy.core.BaseActivity;

import com.norlerio.ui.CustomToast;
import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.File;
import java.util.UUID;

public class CropImageActivity extends BaseActivity
{
    private CropImageView cropImageView;
    private Uri sourceUri;
    private Uri saveUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sourceUri = getIntent().getData();
        // The layout must be attached before initView looks up the crop view.
        setDetaileView(View.inflate(this, R.layout.activity_crop_image, null));
        initToolbar();
        // A finish() inside initFolder does not stop onCreate, so initView still runs and saveUri
        // stays null on those paths.
        initFolder();
        initView();
    }

    private void initToolbar()
    {
        setTitleView("自助拍照");
        getLeftButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        setRightTv("确认");
        getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The crop callback only reports. Returning the result is left to the save
                // callback, which receives the Uri that was written.
                cropImageView.startCrop(saveUri, new CropCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        CustomToast.showShort("截图成功");

                    }

                    @Override
                    public void onError() {
                        CustomToast.showShort("截图失败");
                    }
                }, new SaveCallback() {
                    @Override
                    public void onSuccess(Uri outputUri) {
                       CustomToast.showShort("保存成功");
                        Intent intent = new Intent();
                        intent.setData(outputUri);
                        // The caller reads the saved file's Uri from the result intent's data.
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError() {
                        CustomToast.showShort("保存失败");
                        // Closing without setResult leaves the caller with the default canceled
                        // result.
                        finish();
                    }
                });
            }
        });
    }
    private void initFolder()
    {
        // Only the fully mounted state passes, so a read-only mount is refused as well.
        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
        {
            CustomToast.showShort("未安装SD卡，无法截图");
            finish();
            return;
        }

        // A fresh UUID file name, with no extension, gives each crop its own file.
        File targetFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), UUID.randomUUID().toString());

        // mkdirs runs only when the directory is missing. If it cannot be created, the screen
        // closes.
        if (!targetFile.getParentFile().exists() && !targetFile.getParentFile().mkdirs())
        {
            CustomToast.showShort("图片创建失败");
            finish();
            return;
        }
        saveUri = Uri.fromFile(targetFile);
    }
    private void initView()
    {
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        // A load failure only shows a message, and the screen stays open.
        cropImageView.startLoad(sourceUri, new LoadCallback() {
            @Override
            public void onSuccess() {
               CustomToast.showShort("图片加载成功");
            }

            @Override
            public void onError() {
                CustomToast.showShort("图片加载失败");
            }
        });
    }
}
