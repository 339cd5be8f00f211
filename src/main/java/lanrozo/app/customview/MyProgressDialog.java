/*
 * Shows and hides a circular indeterminate spinner inside any ViewGroup. showProgress and
 * hideProgress each post a task to the app's main-thread executor. In that task,
 * findProgressDialog looks for an existing spinner, and showProgress attaches a new tagged wrapper
 * when none is found. The visibility change is then posted again as a ShowProgressRunnable or
 * HideProgressRunnable. Because lookup and attach happen in the same task, repeated shows reuse
 * the spinner already present rather than adding another.
 */
package lanrozo.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import hashtagmanager.app.R;

import lanrozo.app.App;

public class MyProgressDialog extends ProgressBar {
    /**
     * Resolved once, when the class is first loaded, through the App instance; the one-entry array
     * makes the spinner draw in that single colour.
     */
    public static int[] accentColors = {ContextCompat.getColor(App.Companion.getInstance(), R.color.color_secondary_accent)};

    /**
     * Both constructors install the circular drawable, so spinners inflated from XML look the same
     * as those created in code.
     */
    public MyProgressDialog(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initIndeterminateDrawable();
    }

    public MyProgressDialog(Context context) {
        super(context);
        initIndeterminateDrawable();
    }

    /**
     * Wraps the spinner in a tagged RelativeLayout filling the container. The
     * tag lets findProgressDialog recognise it later. The spinner itself is 40dp square.
     */
    private static MyProgressDialog createAndAttach(ViewGroup container) {
        RelativeLayout baseLayout = new RelativeLayout(container.getContext());
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.setTag("TAG_RELATIVE_LAYOUT");
        MyProgressDialog dialog = new MyProgressDialog(container.getContext());
        dialog.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(lanrozo.app.util.DisplayUtils.dpToPx(40), lanrozo.app.util.DisplayUtils.dpToPx(40));
        // Center the spinner both horizontally and vertically
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dialog.setLayoutParams(progressParams);
        baseLayout.addView(dialog);
        // addView without an index appends the wrapper as the container's last child, so in
        // layouts that stack children it is drawn over the earlier ones.
        container.addView(baseLayout);
        return dialog;
    }

    /**
     * The lookup runs inside the main-thread task, after any show queued before it has added the
     * spinner. If no spinner is found, null is posted and hideIfPresent ignores it.
     */
    public static void hideProgress(ViewGroup container) {
        App.Companion.getInstance().getAppExecutors().mainThread().execute(() -> hideDialog(findProgressDialog(container)));
    }

    public static void showProgress(ViewGroup container) {
        App.Companion.getInstance().getAppExecutors().mainThread().execute(() -> {
            MyProgressDialog dialog = findProgressDialog(container);
            if (dialog == null) {
                dialog = createAndAttach(container);
            }
            // This is needed for a reused spinner too, since an earlier hide may have left it
            // GONE.
            showDialog(dialog);
        });
    }

    private static void hideDialog(MyProgressDialog pd) {
        // pd is null when no spinner was found; the runnable passes it to hideIfPresent, which
        // then does nothing.
        App.Companion.getInstance().getAppExecutors().mainThread().execute(new HideProgressRunnable(pd));
    }

    private static void showDialog(MyProgressDialog pd) {
        App.Companion.getInstance().getAppExecutors().mainThread().execute(new ShowProgressRunnable(pd));
    }

    /**
     * GONE, unlike INVISIBLE, also releases the space the spinner takes up in its layout.
     */
    static void hideIfPresent(MyProgressDialog pd) {
        if (pd != null) {
            pd.setVisibility(View.GONE);
        }
    }

    static void showIfPresent(MyProgressDialog pd) {
        if (pd != null) {
            pd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks only at direct children and, inside a wrapper, only at its first child, so a spinner
     * nested deeper is missed; returns the first match in child order, or null when there is none.
     */
    private static MyProgressDialog findProgressDialog(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof MyProgressDialog) {
                return (MyProgressDialog) child;
            } else if (child instanceof RelativeLayout && "TAG_RELATIVE_LAYOUT".equals(child.getTag())) {
                RelativeLayout layout = (RelativeLayout) child;
                if (layout.getChildCount() > 0 && layout.getChildAt(0) instanceof MyProgressDialog) {
                    return (MyProgressDialog) layout.getChildAt(0);
                }
            }
        }
        return null;
    }

    private void initIndeterminateDrawable() {
        if (!(this.getIndeterminateDrawable() instanceof CircularProgressDrawable)) {
            CircularProgressDrawable drawable = new CircularProgressDrawable(getContext());
            drawable.setStrokeWidth(10.0f);
            // Colour 0 is fully transparent, so only the arc is drawn.
            drawable.setBackgroundColor(0);
            drawable.setColorSchemeColors(accentColors);
            // start() runs the rotation; a drawable that was never started would show a still arc.
            drawable.start();
            this.setIndeterminateDrawable(drawable);
        }
    }
}
