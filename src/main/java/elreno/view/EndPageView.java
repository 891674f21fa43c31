package elreno.view;

import android.content.Context;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import elreno.view.described.DescribedView;

/**
 * The row that ends a page. Rows of this class are not animated as they appear.
 */
public class EndPageView extends DescribedView<ViewDescriptor> {
    public EndPageView(Context context) {
        super(context);
    }

    @Override
    public void init(ViewDescriptor descriptor) {
        mDescriptor = descriptor;
    }
}
