/*
 * Hosts the island composable in a view that needs no activity: it runs its own Recomposer on the
 * current thread's UI dispatcher and gives the view tree its own lifecycle, saved-state and
 * ViewModel owners, moved straight to resumed. Each layout change writes the view's size into a
 * Compose state that IslandView reads, so the island recomposes on resize. Positions that
 * IslandView reports go to the listener set with setOnSizeChanged. The composition is built when
 * the view is attached, and detaching cancels the recomposer.
 */
package com.zalnelia.android.ios.dynamic.island.island_view

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.compositionContext
import androidx.compose.ui.unit.IntSize
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import defpackage.IslandContainer
import defpackage.IslandPosition
import defpackage.IslandView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewCompositionStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class IslandViewComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AbstractComposeView(context, attrs, defStyleAttr) {

    /**
     * Set only by setContent, so attaching builds a composition only once content exists.
     */
    private var shouldCreateComposition: Boolean = false
    private val content = mutableStateOf<(@Composable () -> Unit)?>(null)
    private var sizeListener: ((IslandPosition) -> Unit)? = null

    private val lifecycleOwner = ComposeLifecycleOwner()
    private val recomposer: Recomposer

    /**
     * Initialized before the init block runs and before any layout, so it starts at the current
     * width and height, which are zero until the first layout pass.
     */
    private val sizeState = mutableStateOf(getPackedSize())

    init {
        clipChildren = false
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)

        // Runs in the constructor while the view is not attached, so this only stores the content
        // and marks the composition for creation on attach.
        setContent {
            IslandContainer {
                IslandView(
                    sizeState.value,
                    { position ->
                        sizeListener?.invoke(position)
                    },
                )
            }
        }

        // The view drives its own recomposer instead of relying on a window recomposer.
        val dispatcherContext = AndroidUiDispatcher.CurrentThread
        val coroutineScope = CoroutineScope(dispatcherContext)
        recomposer = Recomposer(dispatcherContext)
        // Made the parent context before attach, so the composition uses this recomposer rather
        // than a window recomposer.
        compositionContext = recomposer
        coroutineScope.launch {
            recomposer.runRecomposeAndApplyChanges()
        }
        // Restores with no saved state while the lifecycle is still INITIALIZED; the saved-state
        // registry expects restore before the owner is started.
        lifecycleOwner.performRestore(null)
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_START)
        lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

        val viewModelStore = ViewModelStore()
        ViewTreeLifecycleOwner.set(this, lifecycleOwner)
        setViewTreeSavedStateRegistryOwner(lifecycleOwner)
        ViewTreeViewModelStoreOwner.set(this) { viewModelStore }

        addOnLayoutChangeListener(::updateSize)
    }

    private fun getPackedSize(): IntSize = IntSize(
        width = width,
        height = height,
    )

    private fun updateSize(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Worked example: left 10, right 110, top 0, bottom 40 gives IntSize(100, 40). An equal
        // size leaves the state unchanged and causes no recomposition.
        sizeState.value = IntSize(
            width = right - left,
            height = bottom - top,
        )
    }

    private fun setContent(content: @Composable () -> Unit) {
        shouldCreateComposition = true
        this.content.value = content
        // Already attached means no attach callback is coming, so the composition is built now.
        if (isAttachedToWindow) createComposition()
    }

    @Composable
    override fun Content() {
        content.value?.invoke()
    }

    override fun getAccessibilityClassName(): CharSequence {
        return javaClass.name
    }

    override val shouldCreateCompositionOnAttachedToWindow: Boolean
        get() = shouldCreateComposition

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    // Detached, the view is discarded, so its recomposer and the coroutine running it end.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recomposer.cancel()
    }

    /**
     * Touches the composed content does not consume are not handled here and go back to the
     * parent.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        Log.d("jm/debug", "IslandViewComposeView.onTouchEvent | ")
        return false
    }

    fun reattach() {
        // Reruns the attach path, so the superclass can build the composition again.
        onAttachedToWindow()
    }

    // Lifecycle and saved state that the composition finds in the view tree.
    private class ComposeLifecycleOwner : SavedStateRegistryOwner {

        /**
         * Starts in INITIALIZED and moves only through the events sent by the enclosing view's
         * init block.
         */
        private val lifecycleRegistry = LifecycleRegistry(this)
        private val savedStateController = SavedStateRegistryController.create(this)

        override fun getLifecycle(): Lifecycle = lifecycleRegistry

        fun handleLifecycleEvent(event: Lifecycle.Event) {
            lifecycleRegistry.handleLifecycleEvent(event)
        }

        fun performRestore(savedState: Bundle?) {
            savedStateController.performRestore(savedState)
        }

        override val savedStateRegistry: SavedStateRegistry
            get() = savedStateController.savedStateRegistry
    }

    fun setOnSizeChanged(onSizeChanged: (IslandPosition) -> Unit) {
        // Replaces any earlier listener; only one is kept.
        this.sizeListener = onSizeChanged
    }
}
