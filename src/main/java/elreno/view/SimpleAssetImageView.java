/*
 * A concrete AbstractAssetImageView that adds nothing of its own; each constructor passes its
 * arguments to the matching superclass constructor, so it can be built from code or from layout
 * XML.
 */
package elreno.view;

import android.content.Context;
import android.util.AttributeSet;

public class SimpleAssetImageView extends AbstractAssetImageView {
    public SimpleAssetImageView(Context context) {
        super(context);
    }

    public SimpleAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleAssetImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
