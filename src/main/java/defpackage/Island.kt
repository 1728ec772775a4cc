/*
 * Compose pieces for the island: a full-size container that pins its content to the top centre,
 * and a fixed 120 by 36 dp black pill. The pill computes its own pixel bounds from the available
 * size passed in and reports them to the caller. The report runs again only when those bounds
 * change.
 */
package defpackage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/** The island's bounds in its view, in pixels. */
data class IslandPosition(val x: Int, val y: Int, val width: Int, val height: Int)

@Composable
fun IslandContainer(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        content()
    }
}

/** A black pill at the top centre of [size]; reports its bounds whenever they change. */
@Composable
fun IslandView(size: IntSize, onPositionChanged: (IslandPosition) -> Unit) {
    val width = 120.dp
    val height = 36.dp
    val position = with(LocalDensity.current) {
        val widthPx = width.roundToPx()
        // The x value centres the pill. With a 400 px width and a 120 px pill at density 1, x =
        // (400 - 120) / 2 = 140; integer division drops the half pixel when the difference is odd.
        IslandPosition((size.width - widthPx) / 2, 0, widthPx, height.roundToPx())
    }
    // The effect is keyed on the IslandPosition value, so an equal data-class value after
    // recomposition does not report again.
    LaunchedEffect(position) {
        onPositionChanged(position)
    }
    Box(Modifier.size(width, height).background(Color.Black, RoundedCornerShape(percent = 50)))
}
