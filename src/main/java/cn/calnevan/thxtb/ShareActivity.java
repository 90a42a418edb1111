/*
 * Shows a share screen for the app's download link: the link from Data.shareApp is drawn as a
 * 150×150 QR code, and tapping the text copies a prompt plus that link to the clipboard, then
 * tries to hand it to the com.tencent.mm share screen. onCreate builds the content string once and
 * draws the code; onClick only reuses the stored content.
 */
package cn.calnevan.thxtb;

import Util.CommonUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import beans.Data;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    TextView sharetext;
    ImageView shareimage;
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        sharetext = findViewById(R.id.share_text);
        shareimage = findViewById(R.id.share_image);

        sharetext.setOnClickListener(this);
        // content is a fixed prompt, a newline and the link; both the clipboard copy and the
        // outgoing intent read it, so it is set here before any click can happen.
        content = "打开链接下载查一查APP \n"+ Data.shareApp(this);
        // The QR code carries only the link, not the prompt text.
        zxing(Data.shareApp(ShareActivity.this));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.share_text:
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("查一查APP分享", content);
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                sharetext.setText("复制成功，到微信或QQ粘贴分享，多谢");
                // The clipboard copy above happens whether or not the package is installed; only
                // the intent depends on this check, and otherwise a long toast is shown.
                if (CommonUtil.isInstallApp(this,"com.tencent.mm")){
                    Intent intent=new Intent();
                    // The target activity is named explicitly, and content goes both as EXTRA_TEXT
                    // and under the "Kdescription" key; content always holds the prompt here, so
                    // the empty-string branch is not taken.
                    ComponentName cop=new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
                    intent.setComponent(cop);
                    intent.setAction(Intent.ACTION_SEND);intent.putExtra(Intent.EXTRA_TEXT,content);
                    intent.putExtra("Kdescription",(TextUtils.isEmpty(content)) ? "" : content);
                    // FLAG_ACTIVITY_NEW_TASK starts the other app's activity in its own task
                    // instead of on this activity's back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    Toast.makeText(ShareActivity.this,"您需要安装微信客户端",Toast.LENGTH_LONG).show();
                }
              break;
        }
    }


    private void initData() {
        zxing(Data.shareApp(ShareActivity.this));
    }

    /**
     * Asks QRCodeWriter for a 150×150 matrix and turns it into an ARGB bitmap shown in shareimage;
     * a WriterException is caught and leaves the image as it was.
     */
    public void zxing(String content) {
        Bitmap bitmap = null;

        try {


            QRCodeWriter writer = new QRCodeWriter();


            BitMatrix bitMatrix = writer.encode(content,
                    BarcodeFormat.QR_CODE, 150, 150);


            int[] pixels = new int[bitMatrix.getWidth() * bitMatrix.getHeight()];
            for (int m = 0; m < bitMatrix.getHeight(); m++) {
                for (int n = 0; n < bitMatrix.getWidth(); n++) {
                    if (bitMatrix.get(n, m)) {
                        // Cells are stored row by row: with width 150, cell n=3 in row m=2 lands
                        // at 2*150+3 = 303, and set cells become black, the rest white.
                        pixels[m * bitMatrix.getWidth() + n] = Color.BLACK;
                    } else {
                        pixels[m * bitMatrix.getWidth() + n] = Color.WHITE;

                    }
                }
            }

            bitmap = Bitmap.createBitmap(pixels, bitMatrix.getWidth(),
                    bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            shareimage.setImageBitmap(bitmap);
        } catch (WriterException e) {
        }
    }

}
