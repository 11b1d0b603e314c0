package transition

import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.TransitionSet

/**
 * The move of the shared elements between the feed and RecommendScrollDetailActivity: their
 * bounds, transforms, clips and image matrices change together.
 */
class SharedElementTransition : TransitionSet() {
    init {
        // All four run at once over the same span rather than one after another.
        ordering = ORDERING_TOGETHER
        addTransition(ChangeBounds())
        addTransition(ChangeTransform())
        addTransition(ChangeClipBounds())
        addTransition(ChangeImageTransform())
    }
}
