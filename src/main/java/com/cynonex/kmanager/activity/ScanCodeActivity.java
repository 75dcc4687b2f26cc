/*
 * Scans barcodes and QR codes and returns the outcome to the caller as a JSON string under the
 * bundle key "result". The camera scan view is opened and started on each resume, then stopped and
 * closed on stop. A live scan, or a code decoded from a gallery image, returns code "0" with the
 * text in data. The cancel button returns code "-1". setListeners relies on findViews having
 * already inflated the layout and filled scanView.
 */
package com.cynonex.kmanager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynonex.kmanager.R;
import com.cynonex.kmanager.base.AppEvent;
import com.cynonex.kmanager.util.GlideEngine;
import com.lanverix.commonlib.base.EvBaseActivity;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.devilsen.czxing.code.BarcodeFormat;
import me.devilsen.czxing.code.BarcodeReader;
import me.devilsen.czxing.util.BitmapUtil;
import me.devilsen.czxing.view.ScanListener;
import me.devilsen.czxing.view.ScanView;

/**
 * des: 扫码界面
 * 调用时使用startActivityForResult(Intent,(int) requestCode);
 * 扫码返回一个json字符串，主要字段为code和data
 * 返回的code分别表示: 0:扫码成功，data字段为扫码内容
 * -1:取消扫码
 */
public class ScanCodeActivity extends EvBaseActivity implements View.OnClickListener, ScanListener, ScanListener.AnalysisBrightnessListener {
  private Button btnCancel;
  private Button btnPhoto;
  private ScanView scanView;

  @Override
  public void initData() {

  }

  @Override
  public void configSkinStyles() {

  }

  @Override
  public void findViews() {
    setContentView(R.layout.activity_scan_code);
    btnCancel = getView(R.id.btn_scan_cancel);
    btnPhoto = getView(R.id.btn_scan_photo);
    scanView = getView(R.id.surface_view_scan);
    btnCancel.setOnClickListener(this);
    btnPhoto.setOnClickListener(this);
  }

  @Override
  public void setListeners() {
    scanView.setScanListener(this);
  }

  /**
   * Buttons are told apart by comparing the view with the stored fields. A click from any other
   * view does nothing.
   */
  public void onClick(View view) {
    if (view == btnCancel) {
      Map<String,String> map = new HashMap<>();
      map.put("code","-1");
      map.put("msg","用户取消扫码");
      Bundle bundle = new Bundle();
      bundle.putString("result", EvGsonUtil.toJson(map));
      setResultOk(bundle,true);
    } else if(view == btnPhoto){
      // Opens the gallery picker for a single image, with a camera entry. The choice comes back in
      // onActivityResult under AppEvent.REQUEST_CODE_PICTURE.
      PictureSelector.create(this)
              .openGallery(SelectMimeType.ofImage())
              .isDisplayCamera(true)
              .setMaxSelectNum(1)
              .setImageEngine(GlideEngine.createGlideEngine())
              .forResult(AppEvent.REQUEST_CODE_PICTURE);
    }
  }

  /**
   * The camera is opened before scanning starts because the scan reads its frames. onStop undoes
   * both steps in reverse order.
   */
  private void startCamera() {
    scanView.openCamera();
    scanView.startScan();
  }

  @Override
  protected void onStart() {
    super.onStart();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Restarting here rather than in onStart means scanning resumes whenever the screen returns to
    // the foreground, for example after the gallery picker closes.
    startCamera();
  }

  @Override
  protected void onStop() {
    scanView.stopScan();
    scanView.closeCamera();
    super.onStop();
  }

  @Override
  public void onScanSuccess(String result, BarcodeFormat format) {
    EvLog.d("onScanSuccess",result);
    // A null or empty result is not returned to the caller. Instead the camera and scan are
    // started again.
    if(result == null || result.length() == 0){
      startCamera();
    }else {
      Map<String,String> map = new HashMap<>();
      map.put("code","0");
      map.put("data",result);
      map.put("msg","扫描成功");
      Bundle bundle = new Bundle();
      bundle.putString("result", EvGsonUtil.toJson(map));
      setResultOk(bundle,true);

    }
  }

  @Override
  public void onOpenCameraError() {
    // Only a toast is shown. The screen stays open and no result is set.
    EvToastUtil.showLong(this,"摄像头开启失败");
  }

  @Override
  public void onAnalysisBrightness(boolean isDarkEnv) {
  }

  @Override
  protected void onDestroy() {
    // Releases the scan view before the parent's teardown.
    scanView.onDestroy();
    super.onDestroy();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    EvLog.i(TAG,"scanCode!!!!!!!onActivityResult结果:" + requestCode + "-" + resultCode);
    // super runs first. Cancelled pickers and results for other request codes are ignored.
    if(resultCode == RESULT_OK && requestCode == AppEvent.REQUEST_CODE_PICTURE){
      List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);

      // An empty selection leaves the screen open without setting a result.
      if(selectList == null || selectList.isEmpty()){
        return;
      }
      // Only the first selected image is decoded, by its real file path. A null or empty decode
      // shows a toast and keeps the screen open so the user can try again.
      String contents = decodeImage(selectList.get(0).getRealPath());
      if(contents != null && !contents.isEmpty()){
        Map<String,String> map = new HashMap<>();
        map.put("code","0");
        map.put("data",contents);
        map.put("msg","扫描成功");
        Bundle bundle = new Bundle();
        bundle.putString("result", EvGsonUtil.toJson(map));
        setResultOk(bundle,true);
      }else{
        EvToastUtil.showLong(this,"无法识别该二维码");
      }
    }
  }

  /**
   * 解析图片中二维码
   */
  private String decodeImage(String filePath){
    // Returns null when the file cannot be made into a bitmap. Otherwise the text read by the
    // shared BarcodeReader instance is returned as is.
    Bitmap bitmap = BitmapUtil.getDecodeAbleBitmap(filePath);
    if(bitmap == null){
      return null;
    }
    BarcodeReader barcodeReader = BarcodeReader.getInstance();
    return barcodeReader.read(bitmap).getText();
  }
}
