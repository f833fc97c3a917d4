package interpro.production.hibeacon.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

/*
 * 3秒間表示した後にスキャン結果画面へ遷移するスプラッシュ画面
 *
 * */

public class SplashActivity extends Activity {
    private Handler hdl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        hdl = new Handler();
        // After 3000 ms the main screen opens, and finish() removes the splash so Back does not
        // return to it. A splash closed before then (Back) cancels it in onDestroy.
        hdl.postDelayed(new splashHandler(), 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hdl.removeCallbacksAndMessages(null);
    }

    class splashHandler implements Runnable {
        public void run() {
            Intent intent = new Intent(getApplication(), MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
