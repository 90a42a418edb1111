/*
 * Builds a product share card from a ReturnData passed in the launching intent: platform logo,
 * shortened title, freight-insurance label, prices with or without a coupon, the main picture
 * loaded by Glide and a 250×250 QR code for the product's detail address. One button copies the
 * product's goodsTkl text to the clipboard; the other draws the imageslayout container onto a
 * white bitmap, writes it as a JPEG under external storage and broadcasts a media scan. onCreate
 * must run initView before initdata, because initdata writes into the views that initView looks
 * up.
 */
package cn.calnevan.thxtb;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import beans.Data;
import beans.ReturnData;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ShareGoodsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the intent extras and read by initdata and by the copy button.
     */
    ReturnData result;
    private ImageView terrace;
    private ImageView goods;
    private ImageView dealQRCode;
    private TextView commodityTitle;
    private TextView currentPrice;
    private TextView discountCoupon;
    private TextView couponPrice;
    private TextView isPostage;
    private TextView ifCoupon;
    private LinearLayout ifHaveCoupon;
    private Button create;
    private Button copykl;
    private LinearLayout imageslayout;
    /**
     * Holds the last QR bitmap that zxing produced.
     */
    Bitmap bitmap;
    /**
     * Request code used by saveImageToGallery and by the first request in
     * verifyStoragePermissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goodsdetail);
        // The activity expects extras carrying a Serializable ReturnData under this key; initdata
        // dereferences result without a null check.
        result = (ReturnData) getIntent().getExtras().getSerializable(DetailActivity.RESULT_DATA);
        initView();
        initdata();
    }

    private void initdata() {
        // Any shop type containing "taobao" gets R.drawable.taobao; every other value, including
        // an empty one, gets R.drawable.tmall.
        if (result.getShopType().contains("taobao")) {
            terrace.setImageResource(R.drawable.taobao);
        } else {
            terrace.setImageResource(R.drawable.tmall);
        }
        // Titles of 30 or more characters are cut to their first 30; a title of exactly 30 gives
        // the same text in either branch.
        if (result.getTitle().length() < 30) {
            commodityTitle.setText(result.getTitle());
        } else {
            commodityTitle.setText(result.getTitle().substring(0, 30));
        }

        // Only the value 1 shows the has-insurance label; any other number shows the no-insurance
        // one.
        if (result.getYunfeixian() == 1) {
            isPostage.setText("有运费险");
        } else {
            isPostage.setText("无运费险");
        }
        // A coupon counts only when couponPrice is non-null, non-empty and not the literal string
        // "0".
        if (result.getCouponPrice() != null && !result.getCouponPrice().isEmpty() && !"0".equals(result.getCouponPrice())) {
            ifHaveCoupon.setVisibility(View.VISIBLE);
            // The pre-coupon price is rebuilt as actual plus coupon: "89.9" and "10" give 99.9,
            // shown as "99.90"; with pattern ".00" a sum below 1 loses its leading zero, so 0.5
            // shows as ".50". Both strings must parse as floats or parseFloat throws
            // NumberFormatException.
            float add = Float.parseFloat(result.getActualPrice()) + Float.parseFloat(result.getCouponPrice());
            // setFlags replaces every existing paint flag with just strike-through and
            // anti-aliasing.
            currentPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            DecimalFormat mDecimalFormat = new DecimalFormat(".00");
            String p = mDecimalFormat.format(add);
            currentPrice.setText(p);


            // With a coupon, discountCoupon shows its amount and couponPrice the price after it;
            // without one, only couponPrice is set and the ifCoupon label is relabelled.
            discountCoupon.setText(result.getCouponPrice());
            couponPrice.setText(result.getActualPrice());
        } else {
            ifHaveCoupon.setVisibility(View.GONE);
            couponPrice.setText(result.getActualPrice());
            ifCoupon.setText("现价");
        }

        Glide.with(this).load(result.getMainPic()).into(goods);
        // The QR code encodes Data.HostUrl followed directly by "detail?goodsid=" and the goods
        // id.
        zxing(Data.HostUrl + "detail?goodsid=" + result.getGoodsid());
    }


    /**
     * Same rendering as in ShareActivity, but at 250x250. The result is kept in the field bitmap.
     */
    public void zxing(String content) {

        try {

            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix bitMatrix = writer.encode(content,
                    BarcodeFormat.QR_CODE, 250, 250);


            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int m = 0; m < bitMatrix.getHeight(); m++) {
                for (int n = 0; n < bitMatrix.getWidth(); n++) {
                    if (bitMatrix.get(n, m)) {
                        pixels[m * bitMatrix.getWidth() + n] = Color.BLACK;
                    } else {
                        pixels[m * bitMatrix.getWidth() + n] = Color.WHITE;

                    }
                }
            }

            this.bitmap = Bitmap.createBitmap(pixels, bitMatrix.getWidth(),
                    bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            dealQRCode.setImageBitmap(this.bitmap);

        } catch (WriterException e) {
        }
    }

    private void initView() {
        terrace = findViewById(R.id.terrace);

        goods = findViewById(R.id.goods);
        dealQRCode = findViewById(R.id.deal_QR_code);
        commodityTitle = findViewById(R.id.commodity_title);
        currentPrice = findViewById(R.id.current_price);
        discountCoupon = findViewById(R.id.discount_coupon);
        couponPrice = findViewById(R.id.coupon_price);
        ifCoupon = findViewById(R.id.if_coupon);
        isPostage = findViewById(R.id.is_postage);
        ifHaveCoupon = findViewById(R.id.if_have_coupon);
        create = findViewById(R.id.create);
        copykl = findViewById(R.id.copykl);
        imageslayout = findViewById(R.id.images_layout);
        // This drawing cache is destroyed again after each save in onClick; the saved image itself
        // comes from viewConversionBitmap.
        imageslayout.setDrawingCacheEnabled(true);
        imageslayout.buildDrawingCache();
        create.setOnClickListener(this);
        copykl.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.copykl:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(result.getTitle(), result.getGoodsTkl());
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                break;
            case R.id.create:
                Bitmap bp = imageslayout.getDrawingCache();
                // The container is redrawn onto a fresh bitmap at its current size before saving.
                save2Album(viewConversionBitmap(imageslayout));
                imageslayout.destroyDrawingCache();
                break;
        }
    }


    /**
     * 保存图片到图库
     *
     * @param bmp
     */
    public void saveImageToGallery(Bitmap bmp) {
        // requestPermissions only shows the prompt and returns at once, so the writing below runs
        // in this same call whatever the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
        // The name is the current time in milliseconds, so two saves in the same millisecond share
        // one file name.
        String fileName = System.currentTimeMillis() + ".jpg";
        File appDir = new File(Environment.getExternalStorageDirectory(), getPackageName());
        File imagesDir = new File(appDir, "images");
        File file;
        // mkdirs returns false when the folder already exists, so isDirectory tells "already
        // there" apart from "could not create"; only in the latter case does file stay null.
        if (!imagesDir.mkdirs() && !imagesDir.isDirectory()) {
            file = null;
        } else {
            file = new File(imagesDir, fileName);
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // insertImage adds a separate MediaStore image entry titled fileName, made from the
            // saved file.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            ShareGoodsActivity.this.
                                    sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            String relationDir = file.getParent();
            File file1 = new File(relationDir);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file1.getAbsoluteFile())));
        }

        Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the bitmap at JPEG quality 100 into an images folder directly under the external
     * storage root, unlike saveImageToGallery, which nests it under the package name.
     * FileNotFoundException is an IOException, so an unwritable path also reaches the failure
     * toast.
     */
    private void save2Album(Bitmap bitmap) {
        verifyStoragePermissions(this);
        File sdCardDir = Environment.getExternalStorageDirectory();
        File imagesDir = new File(sdCardDir, "images");
        if (!imagesDir.exists())
            imagesDir.mkdirs();
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(imagesDir, fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            onSaveSuccess(file);
        } catch (IOException e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ShareGoodsActivity.this, "保存失败", Toast.LENGTH_LONG).show();
                }
            });
            e.printStackTrace();
        }
    }


    /**
     * Broadcasts a scan request for the file so media apps can list it, then shows a long toast;
     * runOnUiThread runs the block at once when the caller is already on the UI thread, as onClick
     * is.
     */
    private void onSaveSuccess(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                Toast.makeText(ShareGoodsActivity.this, "保存成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Uses the view's current size, so it must be laid out first: a width or height of 0 makes
     * createBitmap throw IllegalArgumentException.
     */
    public Bitmap viewConversionBitmap(View v) {
        int w = v.getWidth();
        int h = v.getHeight();

        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);

        //如果不设置canvas画布为白色，则生成透明
        c.drawColor(Color.WHITE);
        // Places the view at the origin with its own size so draw() paints from the canvas's
        // top-left corner.
        v.layout(0, 0, w, h);
        v.draw(c);


        return bmp;
    }

    /**
     * Checks only the write permission; if it is missing, two requests follow, the storage pair
     * with code 1 and then write, read and camera with code 0. Any exception is printed rather
     * than thrown.
     */
    public static void verifyStoragePermissions(Activity activity) {
        try {
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
