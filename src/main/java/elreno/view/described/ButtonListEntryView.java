/*
 * Builds its row in code: a square icon at the start and a name that takes the rest of the width.
 * init stores the button, sets the localized name and its colour, picks and tints the icon, and
 * installs the navigation click handler. getButtonDescriptor returns null until init has run.
 */
package elreno.view.described;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sportinginnovations.elreno.core.R;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ButtonDescriptor;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigationType;

import elreno.util.LocalizedStringUtil;
import elreno.util.ViewDescriptorUtils;

/**
 * One button of a card: its icon and its localized name in a row; a tap follows the button's
 * navigation.
 */
public class ButtonListEntryView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mName;
    private ButtonDescriptor mButtonDescriptor;

    public ButtonListEntryView(Context context) {
        this(context, null);
    }

    public ButtonListEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonListEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The same dimension is used for width and height, so the icon is square.
        int iconSize = getResources().getDimensionPixelSize(R.dimen.button_entry_icon_size);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(iconSize, iconSize));

        mName = new TextView(context);
        // A width of 0 with weight 1 lets the name fill whatever space the icon and its margin
        // leave.
        LayoutParams nameParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.button_entry_spacing));
        addView(mName, nameParams);
    }

    public void init(ButtonDescriptor button, int color) {
        mButtonDescriptor = button;
        mName.setText(LocalizedStringUtil.getString(getContext(), button.name));
        mName.setTextColor(color);
        // The tint set here stays on the ImageView, so a drawable passed later to
        // setDrawable(Drawable) is tinted in the same colour.
        setDrawable(button, color);
        // The click handler is replaced on every init, so a reused row follows only its newest
        // button.
        setOnClickListener(ViewDescriptorUtils.generateNavigation(getContext(), button));
    }

    public ButtonDescriptor getButtonDescriptor() {
        return mButtonDescriptor;
    }

    /**
     * Shows the static icon of the button's navigation type in the colour.
     */
    public void setDrawable(ButtonDescriptor button, int color) {
        // PLAY_EPISODE gets the play icon; every other navigation type, null included, gets the
        // link icon.
        int icon = button.navigationType == NavigationType.PLAY_EPISODE ? R.drawable.ic_button_play : R.drawable.ic_button_link;
        mIcon.setImageTintList(ColorStateList.valueOf(color));
        setDrawable(ContextCompat.getDrawable(getContext(), icon));
    }

    public Drawable getDrawable() {
        return mIcon.getDrawable();
    }

    /**
     * Shows the drawable in place of the icon, tinted like it.
     */
    public void setDrawable(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }
}
