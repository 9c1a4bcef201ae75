/*
 * Robolectric tests that drive MainActivity by sending it battery-change broadcasts and checking
 * what it shows and plays. Each test calls launch first, which sets the shared controller; send
 * and text both depend on it. Sounds the activity may open must be registered with
 * ShadowMediaPlayer before launch, and any unregistered sound fails to open. The player field is
 * filled only when a test installs a create listener.
 */
package com.ts.batteryalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The phone's part, a ringtone and the battery's broadcasts, is played here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ActivityController<MainActivity> controller;
  private MediaPlayer player;

  /**
   * The four extras are read back as the level, status, temperature and health; start expects 315
   * to show as "31℃".
   */
  private static Intent battery(int level, int status, int temperature, int health) {
    return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
        .putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
        .putExtra(BatteryManager.EXTRA_HEALTH, health);
  }

  /** Launches MainActivity as the launcher would, on a phone that can open these sounds. */
  private void launch(Uri... sounds) {
    // Each sound is given a 30000 ms duration and zero preparation delay, so a player opening it
    // can start at once.
    for (Uri sound : sounds) {
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound),
          new ShadowMediaPlayer.MediaInfo(30000, 0));
    }
    Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup() runs the activity through create, start and resume, so its broadcast receiver is
    // registered before any send.
    controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
  }

  private void send(Intent battery) {
    app.sendBroadcast(battery);
    // Idling the main looper delivers the broadcast to receivers before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String text(int id) {
    return ((TextView) controller.get().findViewById(id)).getText().toString();
  }

  /** The start. */
  @Test
  public void start() {
    // A sticky broadcast sent before launch is delivered as soon as the activity registers, with
    // no send needed.
    app.sendStickyBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING, 315, 2));
    launch(Settings.System.DEFAULT_RINGTONE_URI);
    AudioManager audio = app.getSystemService(AudioManager.class);
    int music = AudioManager.STREAM_MUSIC;
    assertEquals(audio.getStreamMaxVolume(music), audio.getStreamVolume(music));
    assertEquals("57%", text(R.id.text1));
    assertEquals("Status : Charging", text(R.id.text5));
    assertEquals("Temperature : 31\u2103", text(R.id.text2));
    assertEquals("Battery Health : Good", text(R.id.text3));
  }

  @Test
  public void missingStatusTakesTheDischargingBranch() {
    // No media is registered, so these tests check text only.
    launch(); // and no sound opens
    // A full-charge broadcast comes first, so the later "DisCharging" is shown even after a
    // "Charged" state.
    send(battery(100, BatteryManager.BATTERY_STATUS_FULL, 300, 2));
    Intent battery = battery(43, BatteryManager.BATTERY_STATUS_CHARGING, 300, 2);
    battery.removeExtra(BatteryManager.EXTRA_STATUS);
    send(battery);
    assertEquals("43%", text(R.id.text1));
    assertEquals("Status : DisCharging", text(R.id.text5));
  }

  @Test
  public void namesEachHealthAndKeepsTheTextForAnUnnamedOne() {
    launch();
    String[] names = {"Unknown", "Good", "OverHeat", "Dead", "Over voltage", "Unspecified Failure",
        "Cold"};
    // Health codes 1 to 7 map to names[health - 1]; code 1 gives "Unknown".
    for (int health = 1; health <= 7; health++) {
      send(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 300, health));
      assertEquals("Battery Health : " + names[health - 1], text(R.id.text3));
    }
    // Code 9 has no name, so the text from the previous code, 7 ("Cold"), must remain.
    send(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, 300, 9));
    assertEquals("Battery Health : Cold", text(R.id.text3));
  }

  @Test
  public void fullChargeLoopsTheRingtoneUntilUnplugged() {
    // The listener runs on every MediaPlayer creation, so player always holds the newest one.
    ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    launch(Settings.System.DEFAULT_RINGTONE_URI, Settings.System.DEFAULT_ALARM_ALERT_URI);
    Intent full = battery(100, BatteryManager.BATTERY_STATUS_FULL, 300, 2);
    send(full);
    assertEquals("Status : Charged", text(R.id.text5));
    assertTrue(player.isPlaying() && player.isLooping());
    // Advancing the clock by one second moves playback to at least 1000 ms before the repeated
    // full broadcast.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    send(full);
    assertTrue(player.getCurrentPosition() >= 1000); // a restart would rewind it
    MediaPlayer looping = player;
    // From now on, opening the ringtone throws an IOException, so the recreated activity must fall
    // back to the alarm sound.
    ShadowMediaPlayer.addException(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
        new IOException());
    controller.recreate(); // turned while it loops, and the ringtone no longer opens
    // The player created before recreate must have been released.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(looping).getState());
    send(full); // plays the alarm's sound
    // A discharging broadcast must stop the sound and finish the activity.
    send(battery(99, BatteryManager.BATTERY_STATUS_DISCHARGING, 300, 2));
    assertFalse(player.isPlaying());
    assertTrue(controller.get().isFinishing());
    controller.destroy();
    // After destroy, no receiver may remain for battery-change intents.
    assertTrue(shadowOf(app).getReceiversForIntent(full).isEmpty());
  }

  @Test
  public void supportButtonThanksTheUser() {
    launch();
    ArrayList<View> found = new ArrayList<>();
    // The first view whose text contains "Support" is taken to be the button.
    controller.get().getWindow().getDecorView().findViewsWithText(found, "Support",
        View.FIND_VIEWS_WITH_TEXT);
    found.get(0).performClick();
    assertEquals("Thanks For Your Support", ShadowToast.getTextOfLatestToast());
  }
}
