/*
 * Shows the home screen: on creation it adds a HomeFragment, given a boolean and the main title as
 * arguments, to the layout's frame. Leaving needs two back presses within 1.5 seconds unless the
 * fragment consumes the press.
 */
package com.ralrivia.cctool.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrivia.danke.R;

import app.core.common.StringDecoder;
import app.core.common.fragment.base.BaseFragment;
import app.home.ui.HomeFragment;
import app.util.log.LogUtil;

public class InitActivity extends BaseActivity {
    private static final String TAG = InitActivity.class.getSimpleName();
    /**
     * Time in milliseconds of the last press that showed the exit toast; zero until then.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        if (fragment != null) {
            if (fragment.onBackPressed()) {
                return;
            }
        }

        // Example: a first press compares against zero, so the toast shows and t is stored; a
        // press 1000 ms later finishes, while one 2000 ms later shows the toast again.
        long currentTime = System.currentTimeMillis();
        long timeSinceLastBackPressed = currentTime
                - lastBackPressTime;
        if (timeSinceLastBackPressed > 1500) {
            lastBackPressTime = currentTime;
            Toast.makeText(
                    this,
                    R.string.toast_exit_one_more_time,
                    Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Below API 26, BaseActivity's override passes this request straight to the framework.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Lock to portrait below Android 8.0
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout must contain layout_frame, which hosts the fragment added below.
        setContentView(R.layout.layout_frame);

        LogUtil.logArgs(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle b = new Bundle();
        // Assigning the inherited field lets BaseActivity forward back presses, results and new
        // intents to the home fragment.
        fragment = new HomeFragment();
        b.putBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}), false);
        b.putString(StringDecoder.decode(new byte[]{}, new byte[]{}), getString(R.string.text_main_title));
        fragment.setArguments(b);
        fragment.initFragment();
        fragmentTransaction.add(R.id.layout_frame, fragment);
        BaseFragment.commitTransaction(fragmentTransaction);
    }
}
