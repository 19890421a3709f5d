package font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.telterel.app.utils.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonts loaded from the assets. Each font file is read once and kept.
 */
public class FontUtils {

	private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

	private static Typeface getTypeface(Context context, String fontAssetPath) {
		synchronized (sTypefaces) {
			Typeface typeface = sTypefaces.get(fontAssetPath);
			if (typeface == null) {
				typeface = Typeface.createFromAsset(context.getAssets(), fontAssetPath);
				sTypefaces.put(fontAssetPath, typeface);
			}
			return typeface;
		}
	}

	/**
	 * Replaces one of the Typeface statics (e.g. "DEFAULT", "DEFAULT_BOLD") with the font in the
	 * assets, so views that use that typeface show it. A failure is only logged: the platform
	 * font stays.
	 */
	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetPath) {
		try {
			Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			field.setAccessible(true);
			field.set(null, getTypeface(context, fontAssetPath));
		} catch (Exception ex) {
			Log.w(FontUtils.class.getSimpleName(), "setDefaultFont " + staticTypefaceFieldName + " " + fontAssetPath + ": " + ex);
		}
	}

	public static void setCustomFont(TextView textView, Context context, String fontAssetPath) {
		try {
			textView.setTypeface(getTypeface(context, fontAssetPath));
		} catch (Exception ex) {
			Log.w(FontUtils.class.getSimpleName(), "setCustomFont " + fontAssetPath + ": " + ex);
		}
	}
}
