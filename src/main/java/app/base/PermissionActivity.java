package app.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.util.PrefsEditor;

public class PermissionActivity extends AppCompatActivity {
    public final String[] 权限列表 = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public PermissionActivity 活动;
    public Handler handler = new Handler();

    public int maxAttempts = 10;

    public int 设备宽度 = 900;

    static {
        new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        活动 = this;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        设备宽度 = displayMetrics.widthPixels;
    }

    public final boolean 检查所有权限() {
        for (String 权限 : 权限列表) {
            if (ContextCompat.checkSelfPermission(this, 权限) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public final int findMissingPermission() {
        for (int i = 0; i < 权限列表.length; i++) {
            String permission = 权限列表[i];
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return i;
            }
        }
        return -1;
    }

    public final void saveDiagResult() {
        PrefsEditor pref = new PrefsEditor(活动);
        pref.put("DIAGRESULT", 0);
    }

    public final void clearReplaceKey() {
        String replaceKey = "";
        if("".equals(replaceKey)){
            replaceKey = "";
        }
        PrefsEditor pref = new PrefsEditor(活动);
        pref.put("replace_key", replaceKey);
    }
}
