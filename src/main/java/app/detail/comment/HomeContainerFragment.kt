/*
 * Wraps the home layout and delegates to its first child fragment. That child is found lazily in
 * childFragmentManager and cached. The child gets onInitFinished when the view is created and each
 * time the container is shown again. Touch interception is offered to the child first.
 */
package app.detail.comment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.ui.base.TouchFragment
import app.ui.binding.GameHomeBinding
import app.ui.base.LateInitFragment as BaseHomeLateInitFragment

class HomeContainerFragment : TouchFragment() {

    /**
     * Inflated once on first access, so every onCreateView call returns the same root.
     */
    private val binding: GameHomeBinding by lazy {
        GameHomeBinding.inflate(layoutInflater)
    }

    private var childFragment: BaseHomeLateInitFragment? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshChild()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) refreshChild()
    }

    override fun onTouchIntercept(event: MotionEvent): Boolean {
        // The child decides first. super is consulted only when the child is missing or returns
        // false.
        return getChildFragment()?.onTouchIntercept(event) == true
                || super.onTouchIntercept(event)
    }

    private fun initViews() {}

    private fun refreshChild() {
        // Does nothing when no child fragment has been added yet.
        getChildFragment()?.onInitFinished()
    }

    // The first child fragment is cached once it has been found
    private fun getChildFragment(): BaseHomeLateInitFragment? {
        // An empty list returns null and caches nothing, so a later call looks again.
        return childFragment ?: childFragmentManager.fragments
            .takeIf { it.isNotEmpty() }
            ?.let { it[0] as BaseHomeLateInitFragment }
            ?.also { childFragment = it }
    }

    companion object
}
