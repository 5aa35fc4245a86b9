package jp.co.calvotor.noah.unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays Unity's part. It builds the game's activity, constructs the plug-in with it and
 * calls its public methods by name, one line of the file named by -Dcalls a call (by default
 * src/test/resources/unity-calls.txt): the method's name, then its arguments, separated by spaces;
 * "" is the empty string. What Unity receives shows as the lines of the tag Unity.
 * 
 * mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {

	@Test
	public void run() throws Exception {
		// Sends every log line to stdout, so the lines of the tag Unity show while the calls run.
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NoahUnityPlugin plugin = new NoahUnityPlugin(activity);
		// Counts the toasts already reported, so that each call prints only a new one.
		int toasts = 0;

		String calls = System.getProperty("calls", "src/test/resources/unity-calls.txt");
		for (String line : Files.readAllLines(Paths.get(calls))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// Splitting on whitespace means an argument can never contain a space.
			String[] words = line.split("\\s+");
			Method method = null;
			// Methods are matched on name and argument count only; parameter types play no part in
			// the choice.
			for (Method m : NoahUnityPlugin.class.getMethods()) {
				if (m.getName().equals(words[0]) && m.getParameterCount() == words.length - 1) {
					method = m;
				}
			}
			if (method == null) {
				System.out.println("> " + line + "  (no such method)");
				continue;
			}
			Object[] args = new Object[words.length - 1];
			Class<?>[] types = method.getParameterTypes();
			for (int i = 0; i < args.length; i++) {
				String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
				if (types[i] == int.class) {
					// A word that is not a number throws NumberFormatException and stops the run.
					args[i] = Integer.parseInt(word);
				} else if (types[i] == boolean.class) {
					// Any word other than "true", in any case, gives false.
					args[i] = Boolean.parseBoolean(word);
				} else {
					args[i] = word;
				}
			}
			System.out.println("> " + line);
			Object result = method.invoke(plugin, args);
			// Runs the work posted to the main thread, so that its results show before they are
			// printed.
			shadowOf(Looper.getMainLooper()).idle();
			// Byte arrays are shown by their length only.
			if (result instanceof byte[]) {
				System.out.println("  = byte[" + ((byte[]) result).length + "]");
			} else if (method.getReturnType() != void.class) {
				System.out.println("  = " + result);
			}

			// what the game's screen got
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				// When one call shows several toasts, only the latest one's text is printed.
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
			Intent started;
			// Drains every activity that the call started.
			while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
				System.out.println("  started: " + started + " " + started.getExtras());
			}
		}

		View screen = activity.getWindow().getDecorView();
		// createBitmap throws when the decor view has a zero width or height. NATIVE graphics mode
		// is what makes the drawn pixels real.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/unity-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/unity-screen.png");
	}
}
