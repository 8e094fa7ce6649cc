package hr.rendatec.bitartizvjesce;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps a displayed index past the last child, which
 * Android wraps to 0; with no methods of its own this one lets Android's code run, so the
 * ViewFlipper that postaviView fills starts on the venue list as on a device.
 */
@Implements(ViewAnimator.class)
public class AndroidViewAnimator extends ShadowViewGroup {
}
