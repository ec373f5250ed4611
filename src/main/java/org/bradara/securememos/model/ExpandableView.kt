/*
 * Builds a collapsible section: the first child is a header that stays visible, and every later
 * child stays hidden until the header region is clicked. The init block reads a text and a style
 * flag, inflates the layout, and wires the click to expand or collapse. Both of those share the
 * expanded flag and the style value, which decides whether the header swaps its image or the whole
 * view gains and loses elevation. Each added child triggers an unanimated collapse, so content
 * starts hidden. The Animations companion measures a child's natural height and grows or shrinks
 * its layout height over a duration scaled to that height.
 */
package org.bradara.securememos.model

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.bradara.securememos.R
import org.bradara.securememos.ViewIds

class ExpandableView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {

    val viewExpanded: Boolean
        get() = expanded

    /**
     * Starts false; only expand and collapse change it, and expand returns early while it is true.
     */
    private var expanded = false
    /**
     * 1 gives a rounded white card whose header image flips; any other value hides the header text
     * and image and switches elevation on expand instead.
     */
    private val style : Int

    init {
        val typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.ExpandableView,
            0, 0)
        // Attribute index 0 holds a string resource id; when it is absent, the default
        // expandable_initial_text resource is used.
        val theText = resources.getText(typedArray.getResourceId(0, R.string.expandable_initial_text))
        // Attribute index 1 is the style, defaulting to 1 when unset.
        style = typedArray.getInt(1,1)
        typedArray.recycle()
        orientation = VERTICAL
        if (style == 1) {
            clipToOutline = true
            elevation = 2f
            outlineProvider = RoundedOutline()
            setBackgroundColor(android.graphics.Color.WHITE)
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Attaching to this adds the layout's views as children, which fires onViewAdded and so
        // collapse(false); style is already assigned by then.
        inflater.inflate(R.layout.view_expandable, this, true)
        if (style == 1) {
            findViewById<TextView>(ViewIds.expandable_text).text = theText
        } else {
            findViewById<TextView>(ViewIds.expandable_text).visibility = GONE
            findViewById<ImageView>(ViewIds.expandable_image).visibility = GONE
        }
        findViewById<LinearLayout>(ViewIds.expandable_all).setOnClickListener {
            if (viewExpanded)
                collapse()
            else
                expand()
        }
    }

    fun expand(animate : Boolean = true) {
        // Repeated calls are a no-op, so an open view does not restart its animations.
        if (expanded) return
        expanded = true

        val displayMetrics = resources.displayMetrics
        val marginInDp = 10
        // 10 dp in pixels, e.g. 20 px at density 2.0, used as the left and right margin of each
        // shown child.
        val marginInPx = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, marginInDp.toFloat(), displayMetrics).toInt()

        // Show all children except the top level
        for (x in 1..childCount) {
            // Index 0 is the header and is skipped; at index childCount getChildAt returns null,
            // which the check below filters out.
            val childView = getChildAt(x)
            if (childView != null) {
                if (animate)
                    Animations.expandView(childView)
                else
                    childView.visibility = View.VISIBLE

                // The cast requires each child's layout params to support margins, which
                // LinearLayout's own params do.
                val layoutParams = childView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(marginInPx, 0, marginInPx, 0)
                childView.requestLayout()
            }
        }

        if (style == 1) {
            // Style 1 only swaps the header image; the card styling set in init stays.
            findViewById<ImageView>(ViewIds.expandable_image).setImageResource(2131230967)
        } else {
            // highlight
            clipToOutline = true
            elevation = 2f
            outlineProvider = ElevatedOutline()
            setBackgroundColor(android.graphics.Color.WHITE)
        }
    }

    fun collapse(animate: Boolean = true) {
        // Unlike expand there is no guard, so a call on an already collapsed view runs the hide
        // pass again; onViewAdded relies on this for each new child.
        expanded = false

        // Hide all children except the top level
        for (x in 1..childCount) {
            val childView = getChildAt(x)
            if (childView != null) {
                if (animate)
                    Animations.collapseView(childView)
                else
                    childView.visibility = View.GONE
            }
        }

        if (style == 1) {
            findViewById<ImageView>(ViewIds.expandable_image).setImageResource(2131230968)
        } else {
            // dehighlight
            clipToOutline = false
            elevation = 0f
            outlineProvider = null
            // Fixed opaque background for the flat collapsed look of non-1 styles.
            setBackgroundColor(0xFFEEEEEE.toInt())
        }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // Hides every non-header child at once without animation, for each child added, including
        // those from inflation.
        collapse(false)
    }

    /**
     * Rounds the view's own bounds with 8 px corners, using the current width and height each time
     * the outline is requested.
     */
    class RoundedOutline: ViewOutlineProvider() {
        private val cornerRadius = 8f
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0,0, view.width, view.height, cornerRadius)
        }
    }

    class ElevatedOutline: ViewOutlineProvider() {
        private val cornerRadius = 8f
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0,0, view.width, view.height,cornerRadius)
        }
    }

    companion object Animations {
        fun expandView(v: View) {
            val matchParentMeasureSpec =
                View.MeasureSpec.makeMeasureSpec((v.parent as View).width, View.MeasureSpec.EXACTLY)
            val wrapContentMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(matchParentMeasureSpec, wrapContentMeasureSpec)
            val targetHeight = v.measuredHeight
            // Starting at 1 px and only then making the view visible keeps the first frame small;
            // the animation grows it from there.
            v.layoutParams.height = 1
            v.visibility = View.VISIBLE
            val animation: Animation = ExpandAnimation(v, targetHeight)
            // Two ms per dp of height, e.g. 300 px at density 2.0 gives 300 ms.
            animation.setDuration(
                (targetHeight * 2 / v.context.resources.displayMetrics.density).toInt().toLong()
            )
            v.startAnimation(animation)
        }

        fun collapseView(v: View) {
            // Starts from the last measured height; a view never measured gives 0 and therefore a
            // zero-length animation.
            val initialHeight = v.measuredHeight
            val animation: Animation = CollapseAnimation(v, initialHeight)
            animation.setDuration(
                (initialHeight * 2 / v.context.resources.displayMetrics.density).toInt().toLong()
            )
            v.startAnimation(animation)
        }

        class ExpandAnimation(private val view: View, private val height: Int) : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                // The last frame sets WRAP_CONTENT rather than the measured pixel value, so later
                // content changes still resize the child; before that, e.g. t=0.5 on 200 px gives
                // 100 px.
                val newHeight: Int = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (height * interpolatedTime).toInt()
                view.layoutParams.height = newHeight
                view.requestLayout()
            }

            /**
             * Reports changing bounds, since the layout height is rewritten on every frame.
             */
            override fun willChangeBounds(): Boolean {
                return true
            }
        }

        class CollapseAnimation(private val view: View, private val height: Int) : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                if (interpolatedTime == 1f) {
                    // The final frame hides the view instead of leaving it laid out at 0 px.
                    view.visibility = View.GONE
                } else {
                    // Height shrinks linearly, e.g. 200 px at t=0.25 gives 150 px.
                    view.layoutParams.height = height - (height * interpolatedTime).toInt()
                    view.requestLayout()
                }
            }

            override fun willChangeBounds(): Boolean {
                return true
            }
        }
    }
}
