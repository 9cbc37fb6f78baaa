/*
 * Gives text views one of three bundled font files and loads each file at most once. The loaded
 * faces sit in a static cache that every instance reads under a lock. The public methods only pick
 * a file and a style; apply and face do the loading and the setting.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Sets the app's Roboto faces from assets/fonts on text views: titles in RobotoCondensed-Bold,
 * labels and values in RobotoCondensed-Regular, other text in Roboto-Regular. A null view is
 * skipped. Faces are loaded once per process.
 */
public class TextFontApplier {
    /**
     * Keyed by file name; it holds typefaces, not contexts, so it can outlive any one instance.
     */
    private static final HashMap<String, Typeface> FACES = new HashMap<String, Typeface>();
    private final Context context;

    public TextFontApplier(Context context) {
        this.context = context;
    }

    private Typeface face(String file) {
        synchronized (FACES) {
            Typeface typeface = FACES.get(file);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
                FACES.put(file, typeface);
            }
            return typeface;
        }
    }

    private void apply(TextView view, String file, int style) {
        // setTypeface with a style synthesises bold or italic when the face itself lacks it.
        if (view != null) view.setTypeface(face(file), style);
    }

    /** Titles, headers and emphasised text: RobotoCondensed-Bold. */
    public void applyTitleFont(TextView view) {
        apply(view, "RobotoCondensed-Bold.ttf", Typeface.NORMAL);
    }

    /** Labels, actions and numbers: RobotoCondensed-Regular. */
    public void applyLabelFont(TextView view) {
        apply(view, "RobotoCondensed-Regular.ttf", Typeface.NORMAL);
    }

    /** Body text: Roboto-Regular. */
    public void applyFont(TextView view) {
        apply(view, "Roboto-Regular.ttf", Typeface.NORMAL);
    }

    /** Roboto-Regular in a Typeface style (Typeface.BOLD, ITALIC, ...). */
    public void applyFont(TextView view, int style) {
        apply(view, "Roboto-Regular.ttf", style);
    }
}
