/*
 * Draws an on/off toggle made of an image and a label; tapping the region flips toggledOn. The
 * toggledOn setter picks the image and its tint and records that tint in currentColor.
 * setEnabledState either reapplies currentColor and the label's original text color, or greys both
 * with disabledColor and stops clicks. Because disabling leaves currentColor alone, re-enabling
 * restores whichever on or off tint was last set.
 */
package org.bradara.securememos.model

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.bradara.securememos.R
import org.bradara.securememos.ViewIds

class ToggleView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val onColor : Int
    private val offColor : Int
    private val disabledColor : Int

    /**
     * Tint shown while enabled; follows the last on/off choice.
     */
    private var currentColor: Int
    /**
     * Label color read from the inflated layout, restored on re-enable.
     */
    private var textColor : Int = 0

    var toggledOn : Boolean = false
        set(value) {
            // The setter does not run for the initial false, so before the first assignment the
            // image comes from the layout and its tint from setEnabledState.
            field = value
            val image = findViewById<ImageView>(ViewIds.toggle_image)
            if (value) {
                currentColor = onColor
                image.setImageResource(2131230996)
            }
            else {
                currentColor = offColor
                image.setImageResource(2131230995)
            }

            image.setColorFilter(if (value) { onColor } else { offColor }, android.graphics.PorterDuff.Mode.SRC_ATOP)
        }

    init {
        onColor = ContextCompat.getColor(context, R.color.toggleOn)
        offColor = ContextCompat.getColor(context, R.color.toggleOff)
        disabledColor = ContextCompat.getColor(context, R.color.toggleDisabled)

        // Gives the field a value before inflation; it is replaced by offColor once the layout
        // exists.
        currentColor = disabledColor
        val typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.ToggleView,
            0, 0)
        val theText = resources.getText(typedArray.getResourceId(0, R.string.toggle_initial_text))
        typedArray.recycle()
        orientation = VERTICAL

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_toggle, this, true)
        findViewById<TextView>(ViewIds.toggle_text).text = theText
        // Read after inflation so that re-enabling restores the layout's own text color.
        textColor = findViewById<TextView>(ViewIds.toggle_text).currentTextColor
        currentColor = offColor
        // Paints the image with offColor and makes the click region enabled, focusable and
        // clickable.
        setEnabledState(true)
        findViewById<LinearLayout>(ViewIds.toggle_all).setOnClickListener {
            toggledOn = !toggledOn
        }
    }

    fun setEnabledState(enable: Boolean) {
        if (enable) {
            val all = findViewById<LinearLayout>(ViewIds.toggle_all)
            all.isEnabled = true
            all.isFocusable = true
            all.isClickable = true
            findViewById<ImageView>(ViewIds.toggle_image).setColorFilter(currentColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
            findViewById<TextView>(ViewIds.toggle_text).setTextColor(textColor)
        }
        else {
            findViewById<ImageView>(ViewIds.toggle_image).setColorFilter(disabledColor, android.graphics.PorterDuff.Mode.SRC_ATOP)
            findViewById<TextView>(ViewIds.toggle_text).setTextColor(disabledColor)
            val all = findViewById<LinearLayout>(ViewIds.toggle_all)
            all.isEnabled = false
            all.isFocusable = false
            all.isClickable = false
        }
    }
}
