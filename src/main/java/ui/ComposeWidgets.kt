package ui

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.tortafen.naviking.std.R

/** The plain building blocks of the Compose screens: spacings, a theme and texts and a button. */
object ComposeWidgets {

    val spacing: Dp = 16.dp
    val smallSpacing: Dp = 8.dp
    val horizontalSpacing: Dp = 32.dp

    @Composable
    fun dpToSp(size: Dp): TextUnit = with(LocalDensity.current) { size.toSp() }

    @Composable
    fun Theme(content: @Composable () -> Unit) {
        Box(Modifier.fillMaxSize().background(Color.White)) {
            content()
        }
    }

    @Composable
    fun ImportanceTitle(@StringRes textRes: Int) {
        BasicText(
            stringResource(textRes),
            style = TextStyle(
                color = colorResource(R.color.text_wranning),
                fontSize = dpToSp(dimensionResource(R.dimen.font_text_size_l)),
                fontWeight = FontWeight.Bold
            )
        )
    }

    @Composable
    fun TipText(text: String, color: Color = colorResource(R.color.text_context), top: Dp = 0.dp) {
        BasicText(
            text,
            modifier = Modifier.padding(top = top),
            style = TextStyle(color = color, fontSize = dpToSp(dimensionResource(R.dimen.font_text_size_s)))
        )
    }

    @Composable
    fun StepText(text: String) {
        BasicText(
            text,
            modifier = Modifier.padding(top = smallSpacing),
            style = TextStyle(color = colorResource(R.color.text_context), fontSize = dpToSp(dimensionResource(R.dimen.font_text_size_m)))
        )
    }

    @Composable
    fun ActionButton(text: String, modifier: Modifier, onClick: () -> Unit) {
        Box(
            modifier.background(colorResource(R.color.text_highlight)).clickable(onClick = onClick).padding(smallSpacing),
            contentAlignment = Alignment.Center
        ) {
            BasicText(text, style = TextStyle(color = Color.White, fontSize = dpToSp(dimensionResource(R.dimen.font_text_size_m))))
        }
    }
}
