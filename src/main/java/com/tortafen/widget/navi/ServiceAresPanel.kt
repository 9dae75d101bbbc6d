/*
 * Shows a service-area suggestion in a panel whose layout is inflated into itself at construction,
 * so binding is ready before any other call. Callers wire the two buttons through
 * setClickListeners and pass data to bindSuggestion, which keeps the info's url and builds the
 * shown text with TextHighlighter.
 */
package com.tortafen.widget.navi

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.tortafen.naviking.std.R
import com.tortafen.naviking3d.databinding.MapGroupServiceAreasBinding
import com.tortafen.data.navi.model.ServiceAreaInfo

class ServiceAresPanel(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    var url: String? = null

    private lateinit var binding: MapGroupServiceAreasBinding

    init {
        inflateBinding(context)
    }

    private fun inflateBinding(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this with true makes the inflated layout a child of the panel; the other methods
        // read binding without checks, so it must be set here.
        binding = DataBindingUtil.inflate(inflater, R.layout.map_group_service_areas, this, true)
    }

    fun setClickListeners(onBtnLayoutClick: View.OnClickListener, onBtnCloseClick: View.OnClickListener) {
        binding.btnLayout.setOnClickListener(onBtnLayoutClick)
        binding.btnClose.setOnClickListener(onBtnCloseClick)
    }

    fun bindSuggestion(ctx: Context, info: ServiceAreaInfo?, enabled: Boolean) {

        // A null info leaves the previous url and text in place.
        if (info == null) return

        url = info.url
        // Both suggestHint and replaceText must be non-null, or the !! throws.
        binding.textView.text = TextHighlighter().highlight(ctx, info.suggestHint!!, info.replaceText!!)
    }

    inner class TextHighlighter {

        private val placeholder = "{0}"

        // Puts line breaks at full-width commas and colours the text substituted for the placeholder.
        fun highlight(ctx: Context, suggestHint: String, replaceText: String): SpannableString {

            val br = suggestHint.replace("\uff0c", "\n\r")

            if (replaceText.isEmpty()) {
                return SpannableString(br)
            }

            // The placeholder match ignores case; with hint "Rest at {0}" and "Alpha" the text
            // becomes "Rest at Alpha".
            val target = br.replace(placeholder, replaceText, true)
            val result = SpannableString(target)

            // Only the first occurrence is coloured, so in the example start is 8 and end is 13.
            val start = target.indexOf(replaceText)
            if (start < 0) {
                return result
            }
            val end = start + replaceText.length

            result.setSpan(
                ForegroundColorSpan(ctx.resources.getColor(R.color.service_area_panel_highlight_text_color)),
                start,
                end,
                0
            )

            return result
        }
    }
}
