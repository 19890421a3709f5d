package font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose font is set in code through {@link FontUtils#setCustomFont}.
 */
public class SDFTextView extends TextView {

	public SDFTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
