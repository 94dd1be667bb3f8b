/*
 * Lets the user type a bike number by hand and returns it to the calling screen under
 * HomeScanActivity's scan result code. Submitting trims the text, requires exactly nine
 * characters, wraps the number into a page address under the "result" key, and finishes. The
 * flashlight button uses RUtils with the camera that onResume opened. isOpen and the icon follow
 * each press, and onPause clears both along with the camera.
 */
package com.az.newelblock.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.az.newelblock.R;
import com.az.newelblock.utils.RUtils;

/**
 * 输入车编号
 */
public class InputBikeNumActivity extends Activity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_inputBikeNo)
    EditText etInputBikeNo;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.iv_flashLight)
    ImageView ivFlashLight;

    Camera mCamera;
    /**
     * isOpen records only what the last press did and picks the toggle branch. It is never read
     * back from the camera.
     */
    private boolean isOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_bike_num);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The camera is opened on each resume and released on pause (the light goes off with
            // it), so the flashlight toggle only has a camera while the screen is in front. If
            // opening fails, the exception is only printed.
            mCamera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released and nulled together, and then isOpen and the icon are reset.
        // After a resume, the first press therefore turns the light on against the newly opened
        // camera.
        RUtils.releaseCamera(mCamera);
        mCamera = null;
        isOpen = false;
        ivFlashLight.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_close));
    }

    @OnClick({R.id.iv_back, R.id.tv_submit, R.id.iv_flashLight})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.iv_back:
                finish();
                break;
            // 提交
            case R.id.tv_submit:
                String bikeNo = etInputBikeNo.getText().toString().trim();
                // Length counts characters, not digits. "123456789" or "AB1234567" passes, while
                // "12345678" or "1234567890" shows the error toast.
                if (RUtils.isEmpty(bikeNo) || bikeNo.length() != 9) {
                    Toast.makeText(InputBikeNumActivity.this, "您输入的单车编号有误，请检查", Toast.LENGTH_LONG).show();
                } else {
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // The typed number is packaged as a page address, so it travels under the
                    // "result" key just as a scanned code would.
                    bundle.putString("result", "http://www.bikeapp.example/BikeIndex.html?m=" + bikeNo);
                    resultIntent.putExtras(bundle);
                    setResult(HomeScanActivity.SCAN_RESULT_CODE, resultIntent);
                    finish();
                }
                break;
            // 闪光灯
            case R.id.iv_flashLight:
                if (isOpen) {
                    RUtils.offLight(this, mCamera);
                    ivFlashLight.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_close));
                    isOpen = false;
                } else {
                    // mCamera stays null here if opening failed in onResume.
                    RUtils.openLight(this, mCamera);
                    ivFlashLight.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_open));
                    isOpen = true;
                }
                break;
        }
    }
}
