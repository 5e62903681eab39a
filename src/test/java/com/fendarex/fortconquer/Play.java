/*
 * Runs the game as an interactive command loop under Robolectric. main runs this class through
 * JUnit, with the activity to launch held in a system property, and play reads lines from standard
 * input until "quit" or the end of input. run turns each line into touches, keys, dialog input,
 * preference writes, broadcasts, alarms or starts. After each command, 0.05 s passes and
 * followStarts builds the activities the app started. The activities list is the shared stack: its
 * last entry is the top, which receives touches and keys and is what screen prints, together with
 * dialogs, overlay windows, notifications and alarms.
 */
package com.fendarex.fortconquer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.AnimatedSprite;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.fendarex.andplugin.PlistComposedTextureRegion;
import com.fendarex.andplugin.PlistTextureRegion;
import com.fendarex.fortconquer.kits.NumberSprite;

/**
 * The start command: launches the game under Robolectric as a device would, then reads commands
 * from standard input and prints what the screen shows (see README). Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	public static void main(String[] args) {
		// With no argument the splash screen is launched; a class name given as the first argument
		// takes its place.
		System.setProperty("play.launch", args.length > 0 ? args[0] : SplashScreen.class.getName());
		// JUnitCore runs play as a test so that Robolectric supplies the Android environment, and
		// each failure is printed as a stack trace.
		for (org.junit.runner.notification.Failure f : JUnitCore.runClasses(Play.class).getFailures())
			System.out.println(f.getTrace());
		System.exit(0);
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Controllers of the open activities in the order they were started; the last one is the top.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();

	@Test
	public void play() throws Exception {
		// Resets the cached preferences, the start-menu scene, the wall clock and media playback,
		// as on a new install.
		GameHarness.prepare();
		Intent launch = new Intent();
		launch.setClassName(app, System.getProperty("play.launch"));
		start(launch);
		followStarts();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Each line is trimmed and split on whitespace. A failing command prints its exception,
		// and the loop goes on with the next line.
		for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
			String[] w = line.trim().split("\\s+");
			try {
				run(w, line.trim());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			GameHarness.pass(0.05);
			followStarts();
		}
	}

	private Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	private void run(String[] w, String line) throws Exception {
		String c = w[0];
		if (c.equals("tap") || c.equals("drag")) {
			// Every word after the command must be a number: tap takes x y, and drag takes x1 y1
			// x2 y2, so "drag 0 0 100 50" moves in ten steps of 10,5. With fewer than two numbers
			// this throws, and the loop reports it.
			float[] p = new float[w.length - 1];
			for (int i = 0; i < p.length; i++)
				p[i] = Float.parseFloat(w[i + 1]);
			touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
			if (c.equals("drag"))
				for (int i = 1; i <= 10; i++) {
					touch(MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10);
					GameHarness.pass(0.02);
				}
			// The last two numbers end the gesture: the tap point for tap, the end point for drag.
			touch(MotionEvent.ACTION_UP, p[p.length - 2], p[p.length - 1]);
		} else if (c.equals("key")) {
			Activity a = top();
			// The command sends Back, down then up, to the top activity whatever words follow it.
			// If that makes the activity finish, it is closed at once.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			if (a.isFinishing())
				close();
		} else if (c.equals("wait")) {
			// What the system starts meanwhile comes up as it would on a device.
			for (double t = Double.parseDouble(w[1]); t > 0; t -= 0.1) {
				// The wait is taken in slices of at most 0.1 s: "wait 0.25" passes 0.1, 0.1 and
				// then about 0.05.
				GameHarness.pass(Math.min(t, 0.1));
				followStarts();
			}
		} else if (c.equals("screen")) {
			screen();
		} else if (c.equals("type")) {
			// Everything after "type " goes into the first EditText of the showing dialog. With no
			// dialog showing, dialog() returns null and this throws.
			EditText field = find(dialog().getWindow().getDecorView(), EditText.class);
			field.setText(line.length() > 5 ? line.substring(5) : "");
		} else if (c.equals("press")) {
			((AlertDialog) dialog()).getButton(w[1].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		} else if (c.equals("pref")) {
			// This key is never written, so the full game is unlocked only by a paid purchase.
			if (w[2].equals("actfeegame")) {
				System.out.println("refused: only a paid purchase unlocks the full game");
				return;
			}
			// "default" selects the app's default preferences; any other name selects the
			// preferences file of that name.
			SharedPreferences p = w[1].equals("default") ? PreferenceManager.getDefaultSharedPreferences(app) : app.getSharedPreferences(w[1], 0);
			String value = line.substring(line.indexOf(w[2], 5 + w[1].length()) + w[2].length()).trim();
			String type = w[w.length - 1];
			Object old = p.getAll().get(w[2]);
			// A trailing int, long, bool or string is taken as the type and cut off the value, but
			// only when the line has more than four words. Otherwise the type follows the stored
			// value's class, then "true" or "false" as bool, else string.
			if (w.length > 4 && type.matches("int|long|bool|string"))
				value = value.substring(0, value.length() - type.length()).trim();
			else
				type = old instanceof Integer ? "int" : old instanceof Long ? "long" : old instanceof Boolean || value.equals("true") || value.equals("false") ? "bool" : "string";
			SharedPreferences.Editor e = p.edit();
			if (type.equals("int")) e.putInt(w[2], Integer.parseInt(value));
			else if (type.equals("long")) e.putLong(w[2], Long.parseLong(value));
			else if (type.equals("bool")) e.putBoolean(w[2], Boolean.parseBoolean(value));
			else e.putString(w[2], value);
			// commit writes synchronously, so the next command already sees the new value.
			e.commit();
		} else if (c.equals("sim")) {
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(w[1]);
		} else if (c.equals("broadcast")) {
			// Sends the action with the "key=value" extras given from the third word on.
			app.sendBroadcast(extras(new Intent(w[1]), w));
		} else if (c.equals("alarm")) {
			// Fires only the next scheduled alarm, by sending its PendingIntent. Anything it
			// starts comes up when the loop next calls followStarts.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
			if (alarm == null)
				System.out.println("no alarm");
			else
				alarm.operation.send();
		} else if (c.equals("start")) {
			Intent intent = new Intent();
			intent.setClassName(app, w[1]);
			// "start <class> k=v ..." starts an activity or a service of this app by class name.
			start(extras(intent, w));
		} else if (c.equals("finish")) {
			top().finish();
			close();
		} else {
			System.out.println("unknown command: " + c);
		}
	}

	/**
	 * Each word from index 2 must contain "=": "a=1" adds the string extra a = "1", and the split
	 * limit of 2 keeps any later "=" in the value. A word without "=" throws.
	 */
	private Intent extras(Intent intent, String[] w) {
		for (int i = 2; i < w.length; i++) {
			String[] kv = w[i].split("=", 2);
			intent.putExtra(kv[0], kv[1]);
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		Class<?> cls = Class.forName(intent.getComponent().getClassName());
		if (Service.class.isAssignableFrom(cls)) {
			// A service is created and given one start command, and it is not put on the activity
			// stack.
			Robolectric.buildService((Class<Service>) cls, intent).create().startCommand(0, 1);
			return;
		}
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity((Class<Activity>) cls, intent).setup();
		activities.add(ctl);
		// A GameActivity becomes GameHarness's game, so GameHarness's touch and pass act on it.
		if (ctl.get() instanceof GameActivity) {
			GameHarness.controller = (ActivityController<GameActivity>) ctl;
			GameHarness.game = (GameActivity) ctl.get();
		}
	}

	private void close() {
		// Pops the top activity and runs pause, stop and destroy in that order.
		ActivityController<? extends Activity> ctl = activities.remove(activities.size() - 1);
		ctl.pause().stop().destroy();
	}

	private void followStarts() throws Exception {
		// Drains every activity start that Robolectric recorded. Starts inside this package are
		// built; the others are only printed.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			if (i.getComponent() != null && i.getComponent().getPackageName().equals(app.getPackageName()))
				start(i);
			else
				System.out.println("started outside the app: " + i);
		}
		// The loop walks from the top down, so a removal does not shift the indexes still to be
		// checked.
		for (int i = activities.size() - 1; i >= 0; i--)
			if (activities.get(i).get().isFinishing())
				activities.remove(i).pause().stop().destroy();
	}

	private void touch(int action, float x, float y) {
		Activity a = top();
		List<View> windows = windows();
		// On the game with no overlay window, the touch goes through GameHarness, which scales
		// 800x480 game coordinates to the view. Otherwise it goes unscaled, in pixels, to the
		// topmost overlay window or to the top activity's decor view.
		if (a instanceof GameActivity && windows.isEmpty()) {
			GameHarness.touch(action, x, y);
			return;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		(windows.isEmpty() ? a.getWindow().getDecorView() : windows.get(windows.size() - 1)).dispatchTouchEvent(ev);
	}

	/** Windows the app adds through WindowManager above the activities and dialogs. */
	private List<View> windows() {
		List<View> windows = new ArrayList<View>();
		// Only views whose window type is at least FIRST_SYSTEM_WINDOW are kept, so application
		// windows such as dialogs are left out.
		for (View v : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews())
			if (((WindowManager.LayoutParams) v.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW)
				windows.add(v);
		return windows;
	}

	private Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is still showing, so a dismissed dialog is never the
		// target.
		return d != null && d.isShowing() ? d : null;
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(View v, Class<T> cls) {
		// Searches depth-first and returns the first match in child order, or null.
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	private void screen() throws Exception {
		Activity a = top();
		System.out.println("activity: " + (a == null ? "none" : a.getClass().getName()));
		if (a instanceof GameActivity) {
			GameActivity g = (GameActivity) a;
			Scene scene = g.getEngine().getScene();
			Camera camera = g.getEngine().getCamera();
			// Scene positions are printed shifted by minus the camera's left edge: with the camera
			// at 400, an entity at scene x 600 prints at 200. HUD entities are not shifted.
			System.out.println("scene: " + (scene == null ? "none" : scene.getClass().getSimpleName()) + " camera x " + camera.getMinX());
			if (scene != null) {
				dump(scene, "  ", -camera.getMinX());
				for (Scene.ITouchArea area : scene.getTouchAreas())
					System.out.println("  touch area: " + describe(area, -camera.getMinX()));
			}
			if (camera.getHUD() != null)
				dump(camera.getHUD(), "  hud ", 0);
			// The activity's own views beside the scene: the ad area.
			ViewGroup content = (ViewGroup) g.findViewById(android.R.id.content);
			// Child 0 of the content view is the engine view, so the loop starts at index 1.
			for (int i = 1; i < content.getChildCount(); i++)
				System.out.println("view: " + content.getChildAt(i).getClass().getSimpleName() + (content.getChildAt(i).getVisibility() == View.VISIBLE ? " shown" : " hidden"));
		} else if (a != null) {
			views(a.getWindow().getDecorView(), "  ");
		}
		Dialog d = dialog();
		if (d != null) {
			System.out.println("dialog: " + d.getClass().getSimpleName());
			views(d.getWindow().getDecorView(), "  ");
		}
		for (View w : windows()) {
			System.out.println("window: " + w.getClass().getSimpleName());
			views(w, "  ");
		}
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Each alarm's interval is printed in whole minutes, so 90000 ms prints 1.
		for (ShadowAlarmManager.ScheduledAlarm al : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			System.out.println("alarm: at " + new java.util.Date(al.getTriggerAtMs()) + " every " + al.getIntervalMs() / 60000 + " min");
	}

	private void views(View v, String indent) {
		// A hidden view is skipped together with its children. Groups print only their children,
		// and text views print their text.
		if (v.getVisibility() != View.VISIBLE)
			return;
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v instanceof TextView)
			System.out.println(indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\" at " + at[0] + "," + at[1]);
		else if (!(v instanceof ViewGroup))
			System.out.println(indent + v.getClass().getSimpleName() + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1]);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), indent);
	}

	private void dump(IEntity e, String indent, float dx) throws Exception {
		for (int i = 0; i < e.getChildCount(); i++) {
			IEntity child = e.getChild(i);
			if (!child.isVisible())
				continue;
			System.out.println(indent + describe(child, dx));
			// The digits of a NumberSprite are not listed one by one, because describe already
			// prints the number they make.
			if (!(child instanceof NumberSprite))
				dump(child, indent + "  ", dx);
		}
	}

	private String describe(Object o, float dx) throws Exception {
		// An anonymous class has an empty simple name, so its superclass name is printed instead.
		StringBuilder sb = new StringBuilder(o.getClass().getSimpleName().length() > 0 ? o.getClass().getSimpleName() : o.getClass().getSuperclass().getSimpleName());
		if (o instanceof Text)
			sb.append(" \"").append(((Text) o).getText()).append('"');
		if (o instanceof NumberSprite) {
			// One sprite a digit; leading zeros are hidden.
			IEntity digits = (IEntity) o;
			int n = 0;
			// Each visible child's tile index counts as one digit, in child order, so visible
			// tiles 1, 2, 0 read as 120.
			for (int i = 0; i < digits.getChildCount(); i++)
				if (digits.getChild(i).isVisible())
					n = n * 10 + ((AnimatedSprite) digits.getChild(i)).getCurrentTileIndex();
			float[] p = digits.convertLocalToSceneCoordinates(0, 0);
			sb.append(String.format(" %d at %.0f,%.0f", n, p[0] + dx, p[1]));
		}
		if (o instanceof BaseSprite) {
			// The texture region is read from BaseSprite's private field so that the region's name
			// can be printed.
			Field f = BaseSprite.class.getDeclaredField("mTextureRegion");
			f.setAccessible(true);
			Object region = f.get(o);
			if (region instanceof PlistTextureRegion)
				sb.append(" [").append(((PlistTextureRegion) region).getName()).append(']');
			else if (region instanceof PlistComposedTextureRegion)
				sb.append(" [").append(((PlistComposedTextureRegion) region).getCurrentInfo().itemName).append(']');
		}
		// Prints the local origin in scene coordinates, shifted by dx, and the size with scaling
		// applied.
		if (o instanceof IShape && o instanceof IEntity) {
			float[] p = ((IEntity) o).convertLocalToSceneCoordinates(0, 0);
			sb.append(String.format(" at %.0f,%.0f size %.0fx%.0f", p[0] + dx, p[1], ((IShape) o).getWidthScaled(), ((IShape) o).getHeightScaled()));
		}
		return sb.toString();
	}
}
