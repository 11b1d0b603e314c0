package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Layout of the cards that sit over a background (the feed body, the daily find pages, the comment
 * bar); its callers use only what ConstraintLayout does.
 */
class ProjectionConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr)
