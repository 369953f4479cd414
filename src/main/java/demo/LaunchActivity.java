/*
 * Makes sure four runtime permissions are held before it opens MainActivity. onCreate shows the
 * layout and hides btn_shouquan. On Android 6.0 and later it either requests the permissions or
 * goes straight to checkUpdateGame. The result callback passes to permissionSuccess, which
 * launches only once all four are held, or to permissionFail, which shows btn_shouquan so the user
 * can ask again. checkUpdateGame sets a status message and hands off to startGame, which starts
 * MainActivity one second later.
 */
package demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.xq.MainActivity;
import com.xykj.swordwar.R;

public class LaunchActivity extends Activity {
	
	/**
	 * Assigned in onCreate so other code can reach the running activity statically; nothing in
	 * this class clears it.
	 */
	public static LaunchActivity instance = null;
	private final String TAG = "LaunchActivity";
    private TextView txt_msg;
    private int _Examine ;
    private String _GameVersion ;
    private String _zipUrl ;
    private boolean _clearCache = false;

    private Button btn_shouquan;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    instance = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setContentView(R.layout.activity_launch);
        this.txt_msg = findViewById(R.id.txt_msg);
        this.txt_msg.setText("");

        btn_shouquan = findViewById(R.id.btn_shouquan);
        btn_shouquan.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Asks again while any of the four is still denied.
                    if (LaunchActivity.lacksPermissions(LaunchActivity.this, LaunchActivity.requiredPermissions)) {
                        requestPermissions(LaunchActivity.requiredPermissions, REQUEST_CODE_PERMISSION);
                    }
                }
            }
        });
        // Stays hidden until a request is refused; permissionFail makes it visible.
        btn_shouquan.setVisibility(View.INVISIBLE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Only the first entry, WRITE_EXTERNAL_STORAGE, is checked here, so if it is already
            // granted the game starts even when the other three are missing. Below Android 6.0
            // this whole check is skipped and the game starts at once.
            int permission = this.checkSelfPermission(requiredPermissions[0]);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(requiredPermissions, REQUEST_CODE_PERMISSION);
            } else {
                this.checkUpdateGame();
            }
        } else {
            this.checkUpdateGame();
        }
	}

    private static final int UN_ZIPFILE = 4;
    private static final int DOWN_FILE_PROGRESS = 3;
    /**
     * Must match the code tested in onRequestPermissionsResult; results arriving with any other
     * code are ignored.
     */
    private int REQUEST_CODE_PERMISSION = 111;//请求码
    private static String[] requiredPermissions = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.ACCESS_FINE_LOCATION
            };
    /**
     * Returns true only when no entry is refused, so an empty results array also gives true;
     * permissionSuccess therefore checks the permissions again itself.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private int permissCount = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Check if all requested permissions have been granted
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);

            } else {
               permissionFail(REQUEST_CODE_PERMISSION);
            }
        }
    }

    public void permissionSuccess(int _code){
        this.btn_shouquan.setVisibility(View.INVISIBLE);

        // Checks all four again, so a result array that is empty or covers only some of them does
        // not launch the game.
        if (!LaunchActivity.lacksPermissions(this,LaunchActivity.requiredPermissions)){
            this.checkUpdateGame();
        }
    }

    /**
     * Stops at the first denied permission and returns true; an empty array gives false.
     */
    public static boolean lacksPermissions(Context context, String[] permissions) {
        boolean res = false;
        for(String permission: permissions){
            if(lacksPermission(context, permission)){
                res = true;
                break;
            }
        }
        return res;
    }

    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }


    public void permissionFail(int _code){
        Log.e(TAG,"获取权限失败="+_code);
        Toast.makeText(getApplicationContext(), "获取SD卡写权限失败，请授权！", Toast.LENGTH_SHORT).show();
        // Showing the button lets the user send the request again without restarting the activity.
        this.btn_shouquan.setVisibility(View.VISIBLE);
    }

    public void checkUpdateGame() {
        Log.d(TAG,"===========开始检测版本更新==============");
        this.txt_msg.setText("正在下载配置文件...");
        startGame(true);

    }

    /**
     * With _delay true, a Handler created on the calling thread runs the launch 1000 ms later;
     * otherwise it launches at once. Both branches send the same two extras and turn off the
     * transition animation, and this activity is not finished.
     */
    private void startGame(boolean _delay){
        if(_delay==true){
            new Handler().postDelayed(new Runnable(){
                public void run(){
                    //execute the task
                    Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                    intent.putExtra("Examine",_Examine);
                    intent.putExtra("clearCache",_clearCache);
                    LaunchActivity.this.startActivity(intent);
                    LaunchActivity.this.overridePendingTransition(0,0);
                }
            }, 1000);
        }else{
            Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
            intent.putExtra("Examine",_Examine);
            intent.putExtra("clearCache",_clearCache);
            LaunchActivity.this.startActivity(intent);
            LaunchActivity.this.overridePendingTransition(0,0);
        }
    }
}
