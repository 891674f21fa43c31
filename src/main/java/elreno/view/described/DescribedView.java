/*
 * Base for views built from one descriptor: subclasses store it in mDescriptor and build their
 * children in init. Callers show or hide the whole view through the two visibility methods.
 */
package elreno.view.described;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical view that shows one descriptor. A sponsor ribbon may be added as its last child.
 */
public abstract class DescribedView<T> extends LinearLayout {
    protected T mDescriptor;

    public DescribedView(Context context) {
        this(context, null);
    }

    public DescribedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DescribedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    public abstract void init(T descriptor);

    /**
     * Subclasses override this to return false when no sponsor ribbon should be added.
     */
    public boolean supportsSponsorRibbon() {
        return true;
    }

    public void showDescribedView() {
        setVisibility(VISIBLE);
    }

    public void hideDescribedView() {
        // GONE rather than INVISIBLE, so a hidden view takes no space in its parent.
        setVisibility(GONE);
    }
}
