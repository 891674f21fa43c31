package elreno.view.described;

import android.content.Context;

import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;

/**
 * A plain data row. Rows of this class are not animated as they appear.
 */
public class SimpleDataRowView extends DescribedView<ViewDescriptor> {
    public SimpleDataRowView(Context context) {
        super(context);
    }

    @Override
    public void init(ViewDescriptor descriptor) {
        mDescriptor = descriptor;
    }
}
