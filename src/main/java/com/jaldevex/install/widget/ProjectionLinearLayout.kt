package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Layout of the cards that sit over a background (the feed body, the daily find pages, the comment
 * bar); its callers use only what LinearLayout does.
 */
class ProjectionLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
