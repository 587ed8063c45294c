/*
 * Splash screen that fades in an intro image and then opens the main tab screen. On the first run
 * it first broadcasts a launcher request to add a home-screen shortcut back to this activity, and
 * records in preferences that the first run is done. It then shows a version toast and starts a
 * two-second fade-in. When the fade ends, the animation listener posts launchMain on the handler,
 * and launchMain starts MainTabNew.
 */
package com.belneTra;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.FileNetUtils;

public class IntroActivity extends AppCompatActivity {

    class IntroTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Nothing to prepare in the background.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    private ImageView introImage = null;
    protected boolean animationDone = false;
    private Handler handler;
    /**
     * Finishing right after starting MainTabNew removes the splash from the back stack, so Back
     * from the main screen does not return here.
     */
    private Runnable launchMain = new Runnable() {
        public void run() {
            Intent mainTabIntent;
            mainTabIntent =
                    new Intent(IntroActivity.this, MainTabNew.class);

            IntroActivity.this.startActivity(mainTabIntent);
            IntroActivity.this.finish();
        }
    };
    private AlphaAnimation fadeIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        // Runs only while preferences report a first run; setFirstRun afterwards keeps later
        // launches from sending the shortcut request again.
        if (NetFileApp.prefs.getFirstRun() == true) {
            // 바로가기 생성.
            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.setClassName(IntroActivity.this,
                    getClass().getName());
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent(
                    "com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "넷파일 Lite");
            Parcelable iconResource = Intent.ShortcutIconResource
                    .fromContext(IntroActivity.this, R.drawable.icon_72x72);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            sendBroadcast(intent);
            NetFileApp.prefs.setFirstRun();
        }

        handler = new Handler();

        introImage = (ImageView) findViewById(R.id.imgintro);

        // App버전 표시
        if (NetFileApp.testBuild == true) {
            String info = "2.2.2"
                    + "\n" + "테스트 버젼입니다";

            FileNetUtils.showCustomToast(NetFileApp.appContext, info, 0, 0, 320);
        } else {
            FileNetUtils.showCustomToast(NetFileApp.appContext, "2.2.2", 0, 0, 320);
        }

        // Alpha goes from 0 (transparent) to 1 (opaque) over 2000 ms, so the main screen opens
        // about two seconds after onCreate.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(2000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                animationDone = true;
                // Removing any queued launchMain before posting leaves at most one pending, so a
                // repeated end callback still starts MainTabNew only once.
                handler.removeCallbacks(launchMain);
                handler.post(launchMain);
            }

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });

        introImage.setAnimation(fadeIn);
        introImage.startAnimation(fadeIn);

        new IntroTask().execute();
    }

}
