/*
 * Shows the battery's charge level, status, temperature and health on screen, and loops a default
 * sound once the battery reports full. It also loads a banner ad and an interstitial ad. A
 * battery-change receiver registered in onCreate drives every update and shares the player field
 * with onDestroy, which unregisters the receiver and releases the player. If the device starts
 * discharging while the sound plays, the sound stops and the activity finishes.
 */
package com.ts.batteryalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends AppCompatActivity {
  private TextView batteryLevelText;
  private TextView temperatureText;
  private TextView healthText;
  private TextView statusText;
  private MediaPlayer player;
  private BroadcastReceiver batteryReceiver;
  private AdView mAdView;
  private InterstitialAd mInterstitialAd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    AdRequest adRequest1 = new AdRequest.Builder().build();
    // Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded runs, and it is set
    // back to null on failure; supp relies on that null check.
    InterstitialAd.load(this,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest1,
        new InterstitialAdLoadCallback() {
          @Override
          public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
            mInterstitialAd = interstitialAd;

          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            mInterstitialAd = null;
          }
        });
    
    
    mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    mAdView.loadAd(adRequest);
    
    
    // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current battery
    // state soon after registration, not just later changes.
    IntentFilter batteryFilter = new IntentFilter();
    batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    batteryLevelText = findViewById(R.id.text1);
    temperatureText = findViewById(R.id.text2);
    healthText = findViewById(R.id.text3);
    statusText = findViewById(R.id.text5);
   
    
    // MediaPlayer.create returns null when a sound cannot be prepared, so this falls back from
    // ringtone to alarm to notification, and player may still end up null.
    player = MediaPlayer.create(this,Settings.System.DEFAULT_RINGTONE_URI);
    if(player == null){
    	player = MediaPlayer.create(this,Settings.System.DEFAULT_ALARM_ALERT_URI);
    	if(player == null){
    		player = MediaPlayer.create(this,Settings.System.DEFAULT_NOTIFICATION_URI);
    	}
    }

    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    // Flag 0 raises the music stream to its maximum without showing the volume UI.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);

    batteryReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Missing extras default to -1, which would be shown as "-1%" and treated as discharging.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharged = status == BatteryManager.BATTERY_STATUS_FULL;
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        
        
        // Any status other than charging or full, including an absent one, falls into the
        // discharging branch; the full branch leaves the level text unchanged.
        if (isCharging) {
          batteryLevelText.setText(String.valueOf(level) + "%");
          statusText.setText("Status : Charging");
        } else if (isCharged) {
        	statusText.setText("Status : Charged");
        	// The isPlaying check keeps later broadcasts from restarting the looping sound while
        	// it plays.
        	if(player != null && !player.isPlaying()){
            	player.setLooping(true);
            	player.start();
          
          }

        } else {
        	batteryLevelText.setText(String.valueOf(level) + "%");
            statusText.setText("Status : DisCharging");
            // Unplugging while the sound plays stops it and closes the activity, and onDestroy
            // then releases the player.
            if (player != null && player.isPlaying()) {
            	player.stop();
            	finish();
            }
        }

        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division truncates, so
        // 287 shows as 28.
        temperatureText.setText("Temperature : " + String.valueOf(temp / 10) + "\u2103");

        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        // Any health value not named here
        // leaves the previous text unchanged.
        if(health == BatteryManager.BATTERY_HEALTH_COLD){
        	healthText.setText("Battery Health : Cold");
        }
        if(health == BatteryManager.BATTERY_HEALTH_DEAD){
        	healthText.setText("Battery Health : Dead");
        }
        if(health == BatteryManager.BATTERY_HEALTH_GOOD){
        	healthText.setText("Battery Health : Good");
        }
        if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT){
        	healthText.setText("Battery Health : OverHeat");
        }
        if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
        	healthText.setText("Battery Health : Over voltage");
        }
        if(health == BatteryManager.BATTERY_HEALTH_UNKNOWN){
        	healthText.setText("Battery Health : Unknown");
        }
        if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
        	healthText.setText("Battery Health : Unspecified Failure");
        }
        
      }
    };
    
    registerReceiver(batteryReceiver, batteryFilter);
  }

  @Override
  public void onDestroy() {
    // Pairs with registerReceiver in onCreate, so the receiver cannot update views after the
    // activity is gone.
    unregisterReceiver(batteryReceiver);
    if (player != null) {
      player.release();
    }
    super.onDestroy();
  }

  /**
   * The toast appears whether or not an interstitial was ready to show.
   */
  public void supp(View v){
    if (mInterstitialAd != null) {
      mInterstitialAd.show(this);
    }
    Toast.makeText(this, "Thanks For Your Support", Toast.LENGTH_SHORT).show();
  }
}
